package org.prinodor.rxmenu.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * One item of a menu: what its slot shows (material, name, lore, head) and the actions a click
 * runs. Lore and actions are never null.
 */
public class MenuItem {
    private Material material;
    private String name;
    private List<String> lore = new ArrayList<>();
    private List<MenuAction> actions = new ArrayList<>();
    // "player:<name>" for a player's head, else a texture value
    private String headTexture;

    public MenuItem(Material material, String name) {
        this.material = material;
        this.name = name;
    }

    /**
     * Keeps the stack's material, display name and lore; a stack without a display name gives an
     * empty name.
     */
    public MenuItem(ItemStack stack) {
        this(stack.getType(), "");
        ItemMeta meta = stack.getItemMeta();
        // With no display name the empty name from the constructor stays.
        if (meta.hasDisplayName()) {
            name = meta.getDisplayName();
        }
        if (meta.hasLore()) {
            // A copy, so later changes to this item's lore leave the stack alone.
            lore = new ArrayList<>(meta.getLore());
        }
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLore() {
        // The live list: changing it changes this item.
        return lore;
    }

    public void setLore(List<String> lore) {
        // Keeps the given list itself, not a copy.
        this.lore = lore;
    }

    public List<MenuAction> getActions() {
        return actions;
    }

    public void setActions(List<MenuAction> actions) {
        this.actions = actions;
    }

    public void addAction(MenuAction action) {
        actions.add(action);
    }

    public void clearActions() {
        actions.clear();
    }

    public String getHeadTexture() {
        return headTexture;
    }

    public void setHeadTexture(String headTexture) {
        this.headTexture = headTexture;
    }

    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        // An empty name leaves the material's own name showing.
        if (!name.isEmpty()) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        meta.setLore(lore);
        // Only a player head has SkullMeta, so a texture on any other material is ignored.
        if (material == Material.PLAYER_HEAD && headTexture != null) {
            // "player:Notch" makes the head of Notch.
            if (headTexture.startsWith("player:")) {
                ((SkullMeta) meta).setOwner(headTexture.substring("player:".length()));
            } else {
                Menu.applyHeadTexture((SkullMeta) meta, headTexture);
            }
        }
        // getItemMeta gives a copy, so the changes show only once it is set back.
        stack.setItemMeta(meta);
        return stack;
    }
}
