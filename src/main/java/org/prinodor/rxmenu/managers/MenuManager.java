/*
 * Holds a second map of menus keyed by each menu's exact name without lowercasing, read from and
 * written to the "menus" folder under the plugin's data folder. It also tracks edit mode per
 * player in two places, a set of UUIDs and a UUID to menu-name map, which setEditing and
 * stopEditing update together. createMenu and renameMenu change the map and write files at once,
 * while loadMenus rebuilds the map from disk and drops anything unsaved.
 */
package org.prinodor.rxmenu.managers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;
import org.prinodor.rxmenu.models.MenuItem;

public class MenuManager {
    private final RxMenu plugin;
    private final Map<String, Menu> menus;
    /**
     * isEditing reads only this set, while getEditingMenu reads the map below.
     */
    private final Set<UUID> editingPlayers;
    private final Map<UUID, String> editingMenus;
    private final File menusFolder;

    //Menu manager constructor
    public MenuManager(RxMenu plugin) {
        this.plugin = plugin;
        this.menus = new HashMap<>();
        this.editingPlayers = new HashSet<>();
        this.editingMenus = new HashMap<>();
        this.menusFolder = new File(plugin.getDataFolder(), "menus");

        // Creating the folder first lets the first load see an empty directory instead of getting
        // null from listFiles.
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }

        loadMenus();
    }

    //Load all menus from configuration files
    public void loadMenus() {
        menus.clear();
        File[] files = menusFolder.listFiles((dir, name) -> name.endsWith(".yml"));

        if (files != null) {
            for (File file : files) {
                try {
                    YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                    Menu menu = Menu.fromConfig(config);
                    // A null result from fromConfig is skipped without a log line.
                    if (menu != null) {
                        // Keys are case-sensitive, so "Shop" and "shop" are separate menus; when
                        // two files give the same name, the one read later wins.
                        menus.put(menu.getName(), menu);
                        plugin.getLogger().info("Loaded menu: " + menu.getName());
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load menu from " + file.getName() + ": " + e.getMessage());
                }
            }
        }
    }

    //Save menu to configuration file
    public void saveMenu(Menu menu) {
        // The file name is the menu name as-is, so a menu named "Shop" is written to Shop.yml.
        File menuFile = new File(menusFolder, menu.getName() + ".yml");
        // The configuration starts empty, so the file holds only what saveToConfig writes.
        YamlConfiguration config = new YamlConfiguration();
        menu.saveToConfig(config);

        try {
            config.save(menuFile);
            plugin.getLogger().info("Saved menu: " + menu.getName());
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save menu " + menu.getName() + ": " + e.getMessage());
        }
    }

    //Delete menu configuration file
    public void deleteMenu(String name) {
        // The map entry is removed whether or not the file is then deleted.
        menus.remove(name);
        File menuFile = new File(menusFolder, name + ".yml");
        if (menuFile.exists()) {
            menuFile.delete();
        }
    }

    //Create a new menu configuration file
    public Menu createMenu(String name, String title, int size) {
        // null signals that the name is taken, and nothing is written in that case.
        if (menus.containsKey(name)) {
            return null;
        }

        Menu menu = new Menu(name, title, size);
        // The menu is put in the map before saving, so it stays loaded even if the write fails and
        // is only logged.
        menus.put(name, menu);
        saveMenu(menu);
        return menu;
    }

    //Rename a menu configuration file
    public boolean renameMenu(String oldName, String newName) {
        if (!menus.containsKey(oldName) || menus.containsKey(newName)) {
            return false;
        }

        Menu menu = menus.get(oldName);
        // Only the title, size and items move to the new menu.
        Menu newMenu = new Menu(newName, menu.getTitle(), menu.getSize());

        //Copy all items
        for (Map.Entry<Integer, MenuItem> entry : menu.getItems().entrySet()) {
            // The same MenuItem objects are placed in the new menu, not copies.
            newMenu.setItem(entry.getKey(), entry.getValue());
        }

        menus.put(newName, newMenu);
        // The new file is written before the old name is removed: renaming "shop" to "store"
        // writes store.yml, then drops "shop" from the map and deletes shop.yml.
        saveMenu(newMenu);
        deleteMenu(oldName);
        return true;
    }

    //Get a loaded menu by name
    public Menu getMenu(String name) {
        return menus.get(name);
    }

    //Get the names of all loaded menus
    public Set<String> getMenuNames() {
        // The key set is a live view of the map, so it changes with later loads, and removing from
        // it also removes menus.
        return menus.keySet();
    }

    //Check if a player is editing a menu
    public boolean isEditing(Player player) {
        return editingPlayers.contains(player.getUniqueId());
    }

    //Set a player to editing mode
    public void setEditing(Player player, String menuName) {
        editingPlayers.add(player.getUniqueId());
        editingMenus.put(player.getUniqueId(), menuName);
    }

    //Stop editing mode for a player
    public void stopEditing(Player player) {
        editingPlayers.remove(player.getUniqueId());
        editingMenus.remove(player.getUniqueId());
    }

    //Get the menu being edited
    public String getEditingMenu(Player player) {
        return editingMenus.get(player.getUniqueId());
    }

    //Save all menus to their configuration files
    public void saveAllMenus() {
        for (Menu menu : menus.values()) {
            saveMenu(menu);
        }
    }

    //Reload a menu configuration file
    public void reloadMenuFromFile(String menuName) {
        File menuFile = new File(menusFolder, menuName + ".yml");
        if (menuFile.exists()) {
            // Unlike loadMenus, nothing here catches exceptions, and the menu is stored under the
            // name given, not the one read from the file.
            YamlConfiguration config = YamlConfiguration.loadConfiguration(menuFile);
            Menu menu = Menu.fromConfig(config);
            if (menu != null) {
                menus.put(menuName, menu);
            }
        }
    }

    //Reload all menus
    public void reloadAllMenus() {
        loadMenus();
    }
}
