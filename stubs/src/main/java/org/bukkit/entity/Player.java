// Stand-in for the Bukkit API (not the real one): an online player with an inventory view and a
// cursor; the stand-in console's click, drag and cursor lines act through it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final boolean op;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private InventoryView view;
    private ItemStack cursor;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    // An op has every permission; another player those that plugin.yml gives by default.
    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().isDefaultPermission(permission);
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    public InventoryView openInventory(Inventory top) {
        // No open event is fired here; Bukkit fires one a handler may cancel.
        closeInventory();
        view = new InventoryView(top, inventory, top.getTitle());
        top.getViewers().add(this);
        return view;
    }

    public void closeInventory() {
        InventoryView closed = view;
        if (closed != null) {
            view = null;
            closed.getTopInventory().getViewers().remove(this);
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    // With no menu open this is the player's own inventory under the crafting grid.
    public InventoryView getOpenInventory() {
        return view != null ? view : new InventoryView(new Inventory(5, "Crafting"), inventory, "Crafting");
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    // Unless a handler cancels the click, the cursor and the slot trade what each held before it;
    // a right click with an empty cursor takes half a stack (rounded up) and leaves the rest.
    public void click(int rawSlot, boolean shift, boolean right) {
        InventoryView clickedView = getOpenInventory();
        Inventory clicked = clickedView.getInventory(rawSlot);
        int slot = clickedView.convertSlot(rawSlot);
        ItemStack current = clicked == null ? null : clicked.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(clickedView, this, clicked, slot, rawSlot, current, cursor, shift);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || clicked == null) {
            return;
        }
        // Shift only sets the event flag; it moves no items across, as the game would.
        if (right && cursor == null && current != null && current.getAmount() > 1) {
            cursor = current.clone();
            cursor.setAmount((current.getAmount() + 1) / 2);
            current.setAmount(current.getAmount() / 2);
            clicked.setItem(slot, current);
        } else {
            clicked.setItem(slot, cursor);
            cursor = current;
        }
    }

    public void drag(Material material, List<Integer> rawSlots) {
        InventoryView draggedView = getOpenInventory();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        // Each slot gets a single new item and the cursor empties, whatever it held.
        rawSlots.forEach(rawSlot -> newItems.put(rawSlot, new ItemStack(material)));
        InventoryDragEvent event = new InventoryDragEvent(draggedView, this, newItems);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            newItems.forEach((rawSlot, item) -> draggedView.getInventory(rawSlot).setItem(draggedView.convertSlot(rawSlot), item));
            cursor = null;
        }
    }
}
