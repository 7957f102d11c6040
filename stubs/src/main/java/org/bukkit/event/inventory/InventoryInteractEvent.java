// Stand-in for the Bukkit API (not the real one): an event of a player acting in a view, which a
// handler may cancel.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryInteractEvent {
    private final InventoryView view;
    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view, HumanEntity who) {
        this.view = view;
        this.who = who;
    }

    public InventoryView getView() {
        return view;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
