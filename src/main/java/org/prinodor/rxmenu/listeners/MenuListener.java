/*
 * Links inventory events to menus by comparing each open view's title with the colour-translated
 * titles of the menus held by MenuConfig. A player who has the rxmenu.edit permission and an entry
 * in the plugin's editing map edits the menu directly: clicks and drags in the top inventory
 * change the Menu and save it at once. For everyone else, clicks and drags in a menu view are
 * cancelled, and clicking a slot that holds actions closes the inventory and runs them. Closing a
 * menu view while in the editing map saves the menu and ends edit mode.
 */
package org.prinodor.rxmenu.listeners;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;
import org.prinodor.rxmenu.models.MenuAction;
import org.prinodor.rxmenu.models.MenuItem;
import org.prinodor.rxmenu.utils.Settings;

public class MenuListener implements Listener {
    private final RxMenu plugin;

    //Menu event listener
    public MenuListener(RxMenu plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // If several menus translate to the same title, the first one found in the map's iteration
        // is used.
        Menu menu = findMenuByTitle(title);

        if (menu == null) {
            return;
        }

        //Handle edit mode
        if (player.hasPermission("rxmenu.edit") && isEditingMenu(player)) {
            handleEditMode(event, menu, player);
            return;
        }

        //Normal menu handling
        event.setCancelled(true);
        if (event.getClickedInventory() == event.getView().getTopInventory()) {
            int slot = event.getSlot();
            // getSlot is the index within the clicked inventory, bounded here by the menu size
            // before the lookup.
            if (slot >= 0 && slot < menu.getSize()) {
                MenuItem item = menu.getItem(slot);
                if (item != null && item.getActions() != null && !item.getActions().isEmpty()) {
                    // The inventory is closed first, then actions run in list order; null entries
                    // are skipped.
                    player.closeInventory();
                    for (MenuAction action : item.getActions()) {
                        if (action != null) {
                            action.execute(player);
                        }
                    }
                }
            }
        }
    }

    //Handle inventory drag event
    @SuppressWarnings("deprecation")
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        Menu menu = findMenuByTitle(title);

        if (menu == null) {
            return;
        }

        //Handle edit mode
        if (player.hasPermission("rxmenu.edit") && isEditingMenu(player)) {
            //Check if any of the dragged slots are in the menu
            boolean affectsMenu = event.getRawSlots().stream()
                .anyMatch(slot -> slot < menu.getSize());

            if (affectsMenu) {
                //Get all slots affected by the drag in the menu
                event.getRawSlots().forEach(slot -> {
                    if (slot < menu.getSize()) {
                        // getNewItems is keyed by raw slot, giving the stack that lands in that
                        // slot.
                        ItemStack draggedItem = event.getNewItems().get(slot);
                        if (draggedItem != null) {
                            // The stack is cloned so later changes to the item in the inventory do
                            // not alter the stored menu item.
                            MenuItem menuItem = new MenuItem(draggedItem.clone());
                            menu.setItem(slot, menuItem);
                        }
                    }
                });
                // The menu is saved once per drag, after every affected slot has been updated.
                plugin.getMenuConfig().saveMenu(menu);
            }
            // The drag is left uncancelled so the items really land where they were dragged.
            return;
        }

        //Normal menu handling
        event.setCancelled(true);
    }

    //Handle inventory close event
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        String title = event.getView().getTitle();
        Menu menu = findMenuByTitle(title);

        // Unlike clicks and drags, saving on close checks only the editing map, not the
        // permission.
        if (menu != null && isEditingMenu(player)) {
            plugin.getMenuConfig().saveMenu(menu);
            player.sendMessage(Settings.getMenuSavedMessage());
            setEditingMenu(player, null);
        }
    }

    //Find menu by title
    private Menu findMenuByTitle(String title) {
        // Each event scans all loaded menus; a title such as "&6Example Menu" has its colour codes
        // translated before being compared.
        return plugin.getMenuConfig().getMenus().values().stream()
            .filter(menu -> ChatColor.translateAlternateColorCodes('&', menu.getTitle()).equals(title))
            .findFirst()
            .orElse(null);
    }

    //Handle edit mode
    private void handleEditMode(InventoryClickEvent event, Menu menu, Player player) {
        // The raw slot serves as the menu index; for the top inventory it equals the slot index.
        int slot = event.getRawSlot();
        ItemStack clickedItem = event.getCurrentItem();
        ItemStack cursorItem = event.getCursor();

        //Handle clicks outside the inventory
        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            return;
        }

        //Allow interaction with player inventory
        if (event.getClickedInventory() == event.getView().getBottomInventory()) {
            // Clicks in the player's own inventory stay uncancelled so the editor can pick up
            // items to place.
            return;
        }

        //Now handle menu inventory
        if (event.getClickedInventory() == event.getView().getTopInventory()) {
            //Prevent shift clicking in the menu
            if (event.isShiftClick()) {
                event.setCancelled(true);
                return;
            }

            //If taking an item from the menu
            if (clickedItem != null && clickedItem.getType() != Material.AIR &&
                (cursorItem == null || cursorItem.getType() == Material.AIR)) {
                MenuItem menuItem = menu.getItem(slot);
                if (menuItem != null) {
                    // A right click takes only half a stack, so the item is removed once the click,
                    // applied after this handler, has left the slot empty.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, () -> {
                        // A null item means the slot is empty after the click; if part of the
                        // stack remains, the menu entry stays as it was.
                        if (event.getClickedInventory().getItem(slot) == null) {
                            menu.removeItem(slot);
                            plugin.getMenuConfig().saveMenu(menu);
                        }
                    });
                }
                return;
            }

            //If placing an item into the menu
            if (cursorItem != null && cursorItem.getType() != Material.AIR) {
                // The new item starts from a clone of the cursor stack; only actions are carried
                // over from what the slot held.
                MenuItem menuItem = new MenuItem(cursorItem.clone());

                MenuItem existingItem = menu.getItem(slot);
                if (existingItem != null) {
                    // The actions list is copied so the new item shares no list with the one it
                    // replaces; placing a different item on a button keeps that button's actions.
                    menuItem.setActions(existingItem.getActions() != null ? new ArrayList<>(existingItem.getActions()) : new ArrayList<>());
                }

                menu.setItem(slot, menuItem);
                // The click is not cancelled, so the item also moves into the slot while the menu
                // is saved.
                plugin.getMenuConfig().saveMenu(menu);
                return;
            }
        }
    }

    //Check if player is editing menu
    private boolean isEditingMenu(Player player) {
        // Presence in the map is all that counts; the menu name stored as its value is not read
        // here.
        return plugin.getEditingPlayers().containsKey(player.getUniqueId());
    }

    //Set editing menu for player
    private void setEditingMenu(Player player, Menu menu) {
        // null ends edit mode by removing the entry; otherwise the entry stores the menu's name.
        if (menu == null) {
            plugin.getEditingPlayers().remove(player.getUniqueId());
        } else {
            plugin.getEditingPlayers().put(player.getUniqueId(), menu.getName());
        }
    }
}
