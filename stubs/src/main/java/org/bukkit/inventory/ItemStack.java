// Stand-in for the Bukkit API (not the real one): a stack of one material with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Equality is identity here; Bukkit compares type, amount and meta.
 */
public class ItemStack {
    private final Material type;
    private ItemMeta meta;
    private int amount = 1;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    // The meta is handed out and taken back as a copy, so changes count only once set.
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta.clone();
        copy.amount = amount;
        return copy;
    }

    // What the stand-in console's view line prints for a slot.
    @Override
    public String toString() {
        return type + (amount > 1 ? " x" + amount : "") + meta.toString();
    }
}
