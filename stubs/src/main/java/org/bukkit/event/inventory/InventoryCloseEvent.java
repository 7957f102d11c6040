// Stand-in for the Bukkit API (not the real one).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * This is not an InventoryEvent here, unlike Bukkit, so it has no getInventory.
 */
public class InventoryCloseEvent {
    private final HumanEntity player;
    private final InventoryView view;

    public InventoryCloseEvent(HumanEntity player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryView getView() {
        return view;
    }
}
