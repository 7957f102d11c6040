// Stand-in for the Bukkit API (not the real one).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final Inventory clickedInventory;
    private final int slot;
    private final int rawSlot;
    /**
     * The stub fixes these at construction with no setters, whereas Bukkit's setCurrentItem and
     * setCursor let a handler change the slot and the cursor.
     */
    private final ItemStack currentItem;
    private final ItemStack cursor;
    private final boolean shiftClick;

    public InventoryClickEvent(InventoryView view, HumanEntity who, Inventory clickedInventory, int slot,
                               int rawSlot, ItemStack currentItem, ItemStack cursor, boolean shiftClick) {
        super(view, who);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
        this.cursor = cursor;
        this.shiftClick = shiftClick;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
