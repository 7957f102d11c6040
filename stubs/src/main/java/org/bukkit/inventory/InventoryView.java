// Stand-in for the Bukkit API (not the real one): a top inventory over the player's own; raw slots
// run through the top, then the bottom, and -999 is outside.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, String title) {
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public String getTitle() {
        return title;
    }

    public int countSlots() {
        return top.getSize() + bottom.getSize();
    }

    public Inventory getInventory(int rawSlot) {
        return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : bottom;
    }

    public int convertSlot(int rawSlot) {
        // No hotbar remapping of bottom slots, unlike Bukkit.
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }
}
