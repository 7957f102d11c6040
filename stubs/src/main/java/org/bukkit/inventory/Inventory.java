// Stand-in for the Bukkit API (not the real one): a titled row of item slots and who views them.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public class Inventory {
    private final String title;
    private final ItemStack[] contents;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(int size, String title) {
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public void clear(int slot) {
        contents[slot] = null;
    }

    public void clear() {
        Arrays.fill(contents, null);
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public void setContents(ItemStack[] items) {
        // The stub drops extra items and leaves slots past the array as they were, whereas Bukkit
        // rejects a longer array and empties the remaining slots.
        System.arraycopy(items, 0, contents, 0, Math.min(items.length, contents.length));
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }
}
