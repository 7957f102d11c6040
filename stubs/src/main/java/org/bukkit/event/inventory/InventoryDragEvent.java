// Stand-in for the Bukkit API (not the real one).
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, HumanEntity who, Map<Integer, ItemStack> newItems) {
        super(view, who);
        this.newItems = newItems;
    }

    public Set<Integer> getRawSlots() {
        return newItems.keySet();
    }

    public Map<Integer, ItemStack> getNewItems() {
        // The stub hands out the live map, which a handler may alter, whereas Bukkit returns it
        // unmodifiable.
        return newItems;
    }
}
