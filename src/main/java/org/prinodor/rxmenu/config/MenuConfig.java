/*
 * Keeps menus in memory in a map keyed by each menu's lowercased internal name, backed by one YAML
 * file per menu in a "menus" folder under the plugin's data folder. Construction first writes
 * example.yml when it is missing and then loads every .yml file, so the example is there on the
 * first start. saveMenu both registers a menu in the map and rewrites its file, while loadMenus
 * clears and rebuilds the map from disk, dropping any change not yet saved. Lookups lowercase the
 * name they are given, and getMenus hands out the live map itself.
 */
package org.prinodor.rxmenu.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;

public class MenuConfig {
    private final RxMenu plugin;
    /**
     * Keys are lowercased internal names as put by saveMenu and loadMenus; reloadMenu instead uses
     * the lowercased name it was given.
     */
    private final Map<String, Menu> menus;
    private final File menusFolder;

    //Menu configuration class
    public MenuConfig(RxMenu plugin) {
        this.plugin = plugin;
        this.menus = new HashMap<>();
        this.menusFolder = new File(plugin.getDataFolder(), "menus");
        // The example file is written before loading so that loadMenus picks it up in the same
        // pass.
        createDefaultMenu();
        loadMenus();
    }

    //Save all menus to file
    public void saveMenus() {
        // A copy is walked, as saveMenu adds a key when a menu is held under a key other than its
        // internal name
        for (Menu menu : new ArrayList<>(menus.values())) {
            saveMenu(menu);
        }
    }

    //Save a single menu to file
    public void saveMenu(Menu menu) {
        // Both the map key and the file name come from this value: a menu named "Shop" is stored
        // under "shop" and written to shop.yml.
        String menuName = menu.getInternalName().toLowerCase();
        // Because saving also registers, createMenu and saveMenus rely on this put to place a menu
        // in the map.
        menus.put(menuName, menu); //Store menu by its name
        plugin.getLogger().info("Saving menu: " + menuName);

        //Create folder if it doesn't exist
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }

        //Save to its own file in menus folder
        File menuFile = new File(menusFolder, menuName + ".yml");
        // The configuration starts empty, so the file ends up holding only what saveToConfig
        // writes and any other keys in the old file are gone.
        YamlConfiguration menuConfig = new YamlConfiguration();
        menu.saveToConfig(menuConfig);

        try {
            menuConfig.save(menuFile);
            plugin.getLogger().info("Menu saved successfully: " + menuName);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save menu " + menuName + ": " + e.getMessage());
        }
    }

    //Create default menu configuration
    private void createDefaultMenu() {
        File defaultMenu = new File(menusFolder, "example.yml");
        // Only a missing file is written, so edits to example.yml survive restarts, and deleting
        // it brings the default back on the next start.
        if (!defaultMenu.exists()) {
            YamlConfiguration config = new YamlConfiguration();
            config.set("name", "example");
            config.set("menu_title", "&6Example Menu");
            config.set("size", 27);

            //Buttons
            ConfigurationSection items = config.createSection("items");

            //Close Button
            ConfigurationSection closeItem = items.createSection("close_button");
            closeItem.set("material", "BARRIER");
            closeItem.set("name", "&cClose Menu");
            closeItem.set("slots", "26");
            closeItem.set("left_click_commands", List.of("[close]"));

            //Info Button
            ConfigurationSection infoItem = items.createSection("info_button");
            infoItem.set("material", "BOOK");
            infoItem.set("name", "&aInformation");
            infoItem.set("slots", "13");
            infoItem.set("lore", List.of(
                "&7This is an example menu",
                "&7You can customize it in",
                "&7plugins/RxMenu/menus/example.yml"
            ));
            infoItem.set("left_click_commands", List.of(
                "[message] &aThis is an example message!",
                "[message] &7You can add multiple actions"
            ));

            //Gamemode Survival Button
            ConfigurationSection gamemodeSurvivalItem = items.createSection("gamemode_survival");
            gamemodeSurvivalItem.set("material", "GRASS_BLOCK");
            gamemodeSurvivalItem.set("name", "&eSurvival Mode");
            gamemodeSurvivalItem.set("slots", "10");
            gamemodeSurvivalItem.set("left_click_commands", List.of("[player] /gamemode survival"));

            //Gamemode Creative Button
            ConfigurationSection gamemodeCreativeItem = items.createSection("gamemode_creative");
            gamemodeCreativeItem.set("material", "DIAMOND_BLOCK");
            gamemodeCreativeItem.set("name", "&bCreative Mode");
            gamemodeCreativeItem.set("slots", "16");
            gamemodeCreativeItem.set("left_click_commands", List.of("[player] /gamemode creative"));

            try {
                config.save(defaultMenu);
                plugin.getLogger().info("Created example menu configuration!");
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to create example menu: " + e.getMessage());
            }
        }
    }

    //Load menus from file
    public void loadMenus() {
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }

        //Clear existing menus
        menus.clear();
        plugin.getLogger().info("Loading menus from 'menus' folder...");

        //Load all YAML files from menus folder
        File[] menuFiles = menusFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the path is not a readable directory, in which case nothing
        // is loaded and the logged count is zero.
        if (menuFiles != null) {
            for (File menuFile : menuFiles) {
                try {
                    YamlConfiguration menuConfig = YamlConfiguration.loadConfiguration(menuFile);
                    Menu menu = Menu.fromConfig(menuConfig);
                    // The key comes from the internal name inside the file, not from the file
                    // name; if two files share an internal name, the one read later replaces the
                    // other.
                    menus.put(menu.getInternalName().toLowerCase(), menu);
                    plugin.getLogger().info("Loaded menu: " + menu.getInternalName());
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to load menu from file " + menuFile.getName() + ": " + e.getMessage());
                }
            }
        }

        plugin.getLogger().info("Loaded " + menus.size() + " menus from 'menus' folder");
    }

    //Get a menu by Name
    public Menu getMenu(String name) {
        plugin.getLogger().info("Getting menu: " + name);
        Menu menu = menus.get(name.toLowerCase());
        if (menu == null) {
            plugin.getLogger().warning("Menu not found: " + name);
        }
        return menu;
    }

    //Create a new menu
    public void createMenu(String name, Menu menu) {
        saveMenu(menu);
    }

    //Delete a menu
    public void deleteMenu(String name) {
        // Lowercasing matches the file name saveMenu writes, so "Shop" finds shop.yml.
        name = name.toLowerCase();
        menus.remove(name);
        File menuFile = new File(menusFolder, name + ".yml");
        if (menuFile.exists()) {
            if (menuFile.delete()) {
                plugin.getLogger().info("Deleted menu file: " + menuFile.getName());
            } else {
                plugin.getLogger().warning("Failed to delete menu file: " + menuFile.getName());
            }
        }
    }

    //Check if menu exists
    public boolean menuExists(String name) {
        return menus.containsKey(name.toLowerCase());
    }

    //Get all menus
    public Map<String, Menu> getMenus() {
        // The returned map is the object this class mutates, so callers see later loads and saves,
        // and changes made through it affect this class.
        return menus;
    }

    //Reload a specific menu
    public void reloadMenu(String name) {
        name = name.toLowerCase();
        // The file is found by the given name and the menu is stored under that name, not under
        // its internal name.
        File menuFile = new File(menusFolder, name + ".yml");
        if (menuFile.exists()) {
            try {
                YamlConfiguration menuConfig = YamlConfiguration.loadConfiguration(menuFile);
                Menu menu = Menu.fromConfig(menuConfig);
                menus.put(name, menu);

                //Reregister menu commands
                plugin.registerMenuCommands();

                plugin.getLogger().info("Reloaded menu: " + name);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to reload menu " + name + ": " + e.getMessage());
            }
        } else {
            plugin.getLogger().warning("Menu file not found for: " + name);
        }
    }

    //Reload all menus
    public void reloadAllMenus() {
        // A full reload rebuilds the map through loadMenus and does not call registerMenuCommands.
        loadMenus();
    }

    //Get menu title by Name
    public String getMenuTitle(String name) {
        Menu menu = getMenu(name);
        return menu != null ? menu.getTitle() : null;
    }

    //Get menu size by Name
    public int getMenuSize(String name) {
        Menu menu = getMenu(name);
        return menu != null ? menu.getSize() : -1;
    }
}
