package org.prinodor.rxmenu.models;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.SkullMeta;
import org.prinodor.rxmenu.RxMenu;

/**
 * A menu definition read from or written to YAML, holding slot-to-item mappings and a lazily built
 * inventory.
 */
public class Menu {
    /**
     * Matches "&#" followed by exactly six hex digits; shorter or longer sequences stay as literal
     * text.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    
    private String name;  // Lowercase version for internal use
    private String displayName;  // Original case name for commands/display
    private String title;
    private int size;
    private Map<Integer, MenuItem> items;
    private transient Inventory inventory;
    private UUID uuid;
    
    // Command-related fields
    private String openCommand;         // Command to open this menu (e.g. "menu" for /menu)
    private List<String> commandAliases; // Aliases for the command
    private String commandPermission;    // Permission required to execute the command
    private String commandPermissionMessage; // Message shown when permission is missing
    private String commandDescription;   // Description of the command
    
    /**
     * Create a new menu with default command settings
     * @param name The display name of the menu (preserves case)
     * @param title The title of the inventory
     * @param size The size of the inventory (must be multiple of 9)
     */
    public Menu(String name, String title, int size) {
        this.displayName = name;
        this.name = name.toLowerCase();  // Store lowercase version
        // Legacy '&' codes are translated first, then "&#rrggbb" hex sequences are replaced.
        this.title = translateHexColorCodes(ChatColor.translateAlternateColorCodes('&', title));
        this.size = size;
        this.items = new HashMap<>();
        this.uuid = UUID.randomUUID();
        
        // Set default command settings - use original display name for command
        this.openCommand = this.displayName;
        this.commandAliases = new ArrayList<>();
        this.commandPermission = ""; // No permission required by default
        this.commandPermissionMessage = ""; // No default message
        // The description is built from the already translated title, so it contains colour codes.
        this.commandDescription = "Opens the " + this.title + " menu";
    }
    
    private static String translateHexColorCodes(String message) {
        // A null message becomes an empty string rather than throwing.
        if (message == null) return "";
        
        Matcher matcher = HEX_PATTERN.matcher(message);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String hexColor = matcher.group(1);
            // appendReplacement treats '$' and '\' in the replacement specially; the colour string
            // from ChatColor.of, such as "§x§f§f§5§5§0§0", contains neither.
            matcher.appendReplacement(buffer, net.md_5.bungee.api.ChatColor.of("#" + hexColor).toString());
        }
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    private List<String> translateHexColorCodes(List<String> lines) {
        return lines.stream()
                   .map(Menu::translateHexColorCodes)
                   .collect(Collectors.toList());
    }
    
    /**
     * Load a menu from a configuration
     * @param config The YAML configuration
     * @return The loaded menu
     */
    public static Menu fromConfig(YamlConfiguration config) {
        String name = config.getString("name", "menu");
        String originalName = config.getString("display_name", name);
        
        // "title" wins over "menu_title"; with neither, the title defaults to dark grey plus the
        // display name.
        String title = config.getString("title", config.getString("menu_title", "&8" + originalName));
        int size = config.getInt("size", 27);
        // The constructor sets displayName from "name", so it is overwritten just after with
        // display_name.
        Menu menu = new Menu(name, title, size);
        menu.displayName = originalName;  // Preserve original case for display
        
        // The open_command is taken from the config, falling back to the menu name
        String openCommand = config.getString("open_command", name);
        menu.setOpenCommand(openCommand);
        
        ConfigurationSection itemsSection = config.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection == null) continue;
                
                String materialStr = itemSection.getString("material");
                if (materialStr == null) continue;
                
                String headTexture = null;
                Material material;
                
                // A "basehead-" prefix selects a player head and keeps the rest as the texture,
                // e.g. "basehead-abc" gives texture "abc".
                if (materialStr.startsWith("basehead-")) {
                    material = Material.PLAYER_HEAD;
                    headTexture = materialStr.substring("basehead-".length());
                } else {
                    try {
                        material = Material.valueOf(materialStr.toUpperCase());
                    } catch (IllegalArgumentException e) {
                        Bukkit.getLogger().warning("Invalid material in menu " + name + ": " + materialStr);
                        // An item with an unknown material is skipped with a warning rather than
                        // failing the whole menu.
                        continue;
                    }
                }
                
                String displayName = itemSection.getString("display_name", itemSection.getString("name", key));
                // Hex "&#" codes are translated before '&' is swapped for '§'.
                MenuItem item = new MenuItem(material, translateHexColorCodes(displayName).replace('&', '§'));
                
                if (headTexture != null) {
                    item.setHeadTexture(headTexture);
                }
                                
                // Add lore if present
                List<String> lore = itemSection.getStringList("lore");
                if (!lore.isEmpty()) {
                    // Convert color codes in lore lines
                    lore = lore.stream().map(line -> translateHexColorCodes(line).replace('&', '§')).collect(Collectors.toList());
                    item.setLore(lore);
                }
                
                // Handle deluxemenus commands - left_click_commands are executed on click
                List<String> commands = itemSection.getStringList("left_click_commands");
                if (commands != null && !commands.isEmpty()) {
                    for (String command : commands) {
                        item.addAction(convertDeluxeAction(command));
                    }
                }

                // Handle deluxemenus commands - right_click_commands are added to the same action list as left clicks
                List<String> rightClickCommands = itemSection.getStringList("right_click_commands");
                // Right-click commands are appended to the same action list after the left-click
                // ones, so both run on any click.
                if (rightClickCommands != null && !rightClickCommands.isEmpty()) {
                    for (String command : rightClickCommands) {
                        item.addAction(convertDeluxeAction(command));
                    }
                }
                
                // "slots" takes priority over "slot"; the same MenuItem instance is stored in
                // every listed slot.
                if (itemSection.contains("slots")) {
                    String slotsStr = itemSection.getString("slots");
                    if (slotsStr != null) {
                        List<Integer> slots = parseSlots(slotsStr);
                        for (int s : slots) {
                            menu.setItem(s, item);
                        }
                    }
                } else if (itemSection.contains("slot")) {
                    // getInt returns 0 for a non-numeric value, so such an item lands in slot 0.
                    menu.setItem(itemSection.getInt("slot"), item);
                }
            }
        }
        
        return menu;
    }
    
    /**
     * Save the menu to a configuration
     * @param config The YAML configuration
     */
    public void saveToConfig(YamlConfiguration config) {
        config.set("name", name);  // Save lowercase version as internal name
        config.set("display_name", displayName);  // Save original case for display
        config.set("title", title);
        config.set("size", size);
        
        // Save command settings
        config.set("open_command", openCommand);
        config.set("register_command", true);
        
        ConfigurationSection itemsSection = config.createSection("items");
        for (Map.Entry<Integer, MenuItem> entry : items.entrySet()) {
            MenuItem item = entry.getValue();
            // The quotes become part of the key text, e.g. slot 5 is stored under "'item_5'".
            String itemKey = "'item_" + entry.getKey() + "'";
            ConfigurationSection itemSection = itemsSection.createSection(itemKey);
            
            if (item.getMaterial() == Material.PLAYER_HEAD && item.getHeadTexture() != null) {
                itemSection.set("material", "basehead-" + item.getHeadTexture());
            } else {
                itemSection.set("material", item.getMaterial().toString());
            }
            
            itemSection.set("display_name", item.getName().replace('§', '&'));
            itemSection.set("slot", entry.getKey());
            
            if (!item.getLore().isEmpty()) {
                itemSection.set("lore", item.getLore().stream()
                    .map(line -> line.replace('§', '&'))
                    .collect(Collectors.toList()));
            }
            
            // Convert actions back to deluxemenus format
            if (!item.getActions().isEmpty()) {
                List<String> commands = new ArrayList<>();
                for (MenuAction action : item.getActions()) {
                    String actionStr;
                    switch (action.getType()) {
                        case "message":
                            actionStr = "[message]" + action.getData();
                            break;
                        case "command":
                            actionStr = "[player]" + action.getData();
                            break;
                        case "console":
                            actionStr = "[console]" + action.getData();
                            break;
                        case "broadcast":
                            actionStr = "[broadcast]" + action.getData();
                            break;
                        case "close":
                            actionStr = "[close]";
                            break;
                        // Saved as "[open]", which convertDeluxeAction reads back as an open
                        // action.
                        case "open":
                            actionStr = "[open]" + action.getData();
                            break;
                        default:
                            // Unknown types are written as bare data; on reload that text becomes
                            // a message action.
                            actionStr = action.getData();
                            break;
                    }
                    commands.add(actionStr);
                }
                itemSection.set("left_click_commands", commands);
            }
        }
    }
    
    /**
     * Format a list of slots into a deluxemenus format string
     * @param slots The list of slots
     * @return The formatted string
     */
    private String formatSlots(List<Integer> slots) {
        // Produces compact ranges, e.g. [3,1,2,7] sorts to [1,2,3,7] and gives "1-3,7".
        if (slots.isEmpty()) return "";
        if (slots.size() == 1) return String.valueOf(slots.get(0));
        
        // Sort for consistent output
        slots.sort(Integer::compareTo);
        
        StringBuilder result = new StringBuilder();
        int start = slots.get(0);
        int prev = start;
        
        for (int i = 1; i < slots.size(); i++) {
            int current = slots.get(i);
            
            // If current is not consecutive
            if (current != prev + 1) {
                // A run of one slot is written as a single number rather than "n-n".
                if (start == prev) {
                    result.append(start).append(",");
                } else {
                    result.append(start).append("-").append(prev).append(",");
                }
                start = current;
            }
            
            prev = current;
        }
        
        // Add the final range/number
        if (start == prev) {
            result.append(start);
        } else {
            result.append(start).append("-").append(prev);
        }
        
        return result.toString();
    }
    
    /**
     * Parse a DeluxeMenus-style slot string into a list of slot numbers
     * @param slotsStr The slot string (e.g. "1-2,10-11")
     * @return List of slot numbers
     */
    private static List<Integer> parseSlots(String slotsStr) {
        List<Integer> slots = new ArrayList<>();
        // Parses the inverse of formatSlots, e.g. "1-3,7" gives [1,2,3,7]; invalid pieces are
        // silently dropped.
        String[] parts = slotsStr.split(",");
        
        for (String part : parts) {
            part = part.trim();
            if (part.contains("-")) {
                String[] range = part.split("-");
                // Parts like "-3" or "1-2-3" split into other than two pieces and are ignored.
                if (range.length == 2) {
                    try {
                        int start = Integer.parseInt(range[0].trim());
                        int end = Integer.parseInt(range[1].trim());
                        // A reversed range such as "5-2" adds nothing; duplicates across parts are
                        // kept.
                        for (int i = start; i <= end; i++) {
                            slots.add(i);
                        }
                    } catch (NumberFormatException e) {
                        // Ignore invalid ranges
                    }
                }
            } else {
                try {
                    slots.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    // Ignore invalid numbers
                }
            }
        }
        
        return slots;
    }
    
    /**
     * Gets the display name of the menu (preserving original case)
     * @return The display name
     */
    public String getName() {
        return displayName;
    }
    
    /**
     * Gets the internal lowercase name of the menu (used for internal lookups)
     * @return The internal name
     */
    public String getInternalName() {
        return name;
    }
    
    /**
     * Sets the name of the menu, updating both the display and internal names
     * @param newName The new name (preserves case for display)
     */
    public void setName(String newName) {
        this.displayName = newName;
        // Renaming also resets the open command to the new name and clears the permission.
        this.name = newName.toLowerCase();  // Always store lowercase version for internal use
        
        // Use the new display name for the command
        this.openCommand = this.displayName;
        this.commandPermission = ""; // No permission required by default
    }
    
    /**
     * Gets the raw title of the menu
     * @return The raw title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Hex "&#" codes are translated as in the constructor, then '&' is swapped for '§'.
        this.title = translateHexColorCodes(title).replace('&', '§');
        if (this.inventory != null) {
            // A fresh inventory is needed because an inventory's title cannot be changed; contents
            // are copied across.
            Inventory newInventory = Bukkit.createInventory(null, this.size, getDisplayTitle());
            newInventory.setContents(this.inventory.getContents());
            this.inventory = newInventory;
        }
    }
    
    /**
     * Gets the menu title for display
     * @return The display title
     */
    public String getDisplayTitle() {
        // Return the title as is since it's already processed during loading
        return title;
    }
    
    /**
     * Gets the size of the menu
     * @return The size
     */
    public int getSize() {
        return size;
    }
    
    /**
     * Gets all items in the menu
     * @return Map of slot to item
     */
    public Map<Integer, MenuItem> getItems() {
        // Returns the live map; changes to it bypass the inventory sync done by setItem and
        // removeItem.
        return items;
    }
    
    /**
     * Gets an item at a specific slot
     * @param slot The slot to get the item from
     * @return The menu item, or null if no item exists at that slot
     */
    public MenuItem getItem(int slot) {
        return items.get(slot);
    }
    
    /**
     * Sets an item at a specific slot
     * @param slot The slot to set the item at
     * @param item The item to set
     */
    public void setItem(int slot, MenuItem item) {
        // The inventory is updated only if it already exists; otherwise it is filled when first
        // created.
        items.put(slot, item);
        if (inventory != null) {
            inventory.setItem(slot, item.toItemStack());
        }
    }
    
    /**
     * Removes an item from a specific slot
     * @param slot The slot to remove the item from
     */
    public void removeItem(int slot) {
        items.remove(slot);
        if (inventory != null) {
            inventory.clear(slot);
        }
    }
    
    /**
     * Gets the UUID of the menu
     * @return The UUID
     */
    public UUID getUuid() {
        return uuid;
    }
    
    /**
     * Gets the inventory for this menu
     * @return The inventory
     */
    public Inventory getInventory() {
        if (inventory == null) {
            createInventory();
        }
        return inventory;
    }
    
    private void createInventory() {
        inventory = Bukkit.createInventory(null, size, getDisplayTitle());
        updateInventory();
    }
    
    public void updateInventory() {
        if (inventory != null) {
            // Clearing first removes stacks for slots that no longer have an item.
            inventory.clear();
            for (Map.Entry<Integer, MenuItem> entry : items.entrySet()) {
                inventory.setItem(entry.getKey(), entry.getValue().toItemStack());
            }
        }
    }
    
    public void open(Player player) {
        if (inventory == null) {
            // The inventory is built here if missing, so getInventory and open may give the same
            // instance to several players.
            inventory = Bukkit.createInventory(null, size, ChatColor.translateAlternateColorCodes('&', title));
            for (Map.Entry<Integer, MenuItem> entry : items.entrySet()) {
                inventory.setItem(entry.getKey(), entry.getValue().toItemStack());
            }
        }
        player.openInventory(inventory);
    }
    
    static void applyHeadTexture(SkullMeta meta, String texture) {
        try {
            // Get the GameProfile class from authlib
            Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");
            
            // Create a new GameProfile
            Constructor<?> profileConstructor = gameProfileClass.getDeclaredConstructor(UUID.class, String.class);
            // A random UUID with a null name gives each head its own profile.
            Object profile = profileConstructor.newInstance(UUID.randomUUID(), null);
            
            // Get the properties field
            Method getPropertiesMethod = gameProfileClass.getDeclaredMethod("getProperties");
            Object properties = getPropertiesMethod.invoke(profile);
            
            // Create the texture property
            Constructor<?> propertyConstructor = propertyClass.getDeclaredConstructor(String.class, String.class);
            Object property = propertyConstructor.newInstance("textures", texture);
            
            // Add property to properties
            Method putMethod = properties.getClass().getDeclaredMethod("put", Object.class, Object.class);
            putMethod.invoke(properties, "textures", property);
            
            // Set the GameProfile using reflection
            Field profileField = meta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(meta, profile);
            
        } catch (Exception e) {
            // Any reflection failure leaves the head untextured and only logs a warning.
            Bukkit.getLogger().warning("Failed to apply head texture: " + e.getMessage());
        }
    }
    
    private List<String> colorize(List<String> lines) {
        return lines.stream()
                   .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                   .collect(Collectors.toList());
    }
    
    /**
     * Gets the command used to open this menu
     * @return The open command
     */
    public String getOpenCommand() {
        return openCommand;
    }
    
    /**
     * Sets the command used to open this menu
     * @param command The new open command
     */
    public void setOpenCommand(String command) {
        this.openCommand = command;
    }
    
    /**
     * Gets the command aliases for this menu
     * @return List of command aliases
     */
    public List<String> getCommandAliases() {
        return commandAliases;
    }
    
    /**
     * Sets the command aliases for this menu
     * @param aliases New list of command aliases
     */
    public void setCommandAliases(List<String> aliases) {
        this.commandAliases = aliases;
    }
    
    /**
     * Gets the required permission to use this menu's command
     * @return The permission string
     */
    public String getCommandPermission() {
        return commandPermission;
    }
    
    /**
     * Sets the required permission to use this menu's command
     * @param permission The new permission string
     */
    public void setCommandPermission(String permission) {
        this.commandPermission = permission;
    }
    
    /**
     * Gets the message shown when player lacks permission
     * @return The permission message
     */
    public String getCommandPermissionMessage() {
        return commandPermissionMessage;
    }
    
    /**
     * Sets the message shown when player lacks permission
     * @param message The new permission message
     */
    public void setCommandPermissionMessage(String message) {
        this.commandPermissionMessage = message;
    }
    
    /**
     * Gets the description for this menu's command
     * @return The command description
     */
    public String getCommandDescription() {
        return commandDescription;
    }
    
    /**
     * Sets the description for this menu's command
     * @param description The new command description
     */
    public void setCommandDescription(String description) {
        this.commandDescription = description;
    }
    
    private static MenuAction convertDeluxeAction(String action) {
        // The substring offsets equal each tag's length, e.g. "[player]" is 8 characters.
        if (action.startsWith("[player]")) {
            return MenuAction.command(action.substring(8).trim());
        }
        if (action.startsWith("[console]")) {
            return MenuAction.consoleCommand(action.substring(9).trim());
        }
        if (action.startsWith("[message]")) {
            return MenuAction.message(action.substring(9).trim());
        }
        if (action.startsWith("[broadcast]")) {
            return MenuAction.broadcast(action.substring(11).trim());
        }
        if (action.startsWith("[close]")) {
            return MenuAction.close();
        }
         // Handle both [openguimenu] and [open] tags for opening menus
         if (action.startsWith("[openguimenu]") || action.startsWith("[open]")) {
            String menuName;
            if (action.startsWith("[openguimenu]")) {
                menuName = action.substring(13).trim();
            } else {
                menuName = action.substring(6).trim();
            }
            return MenuAction.open(menuName);
        }
        // For any other unrecognized action, treat it as a message action
        return MenuAction.message(action);
    }
    
    /**
     * Checks if a given inventory is a RxMenu inventory by checking its title
     * @param inventory The inventory to check
     * @return true if the inventory is a RxMenu inventory, false otherwise
     */
    public static boolean isRxMenuInventory(Inventory inventory) {
        if (inventory == null) return false;
        
        // Get the view for this inventory through any online players who have it open
        InventoryView view = null;
        // The title is reachable only through a player's open view, so an inventory nobody has
        // open is never recognised.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().equals(inventory)) {
                view = player.getOpenInventory();
                break;
            }
        }
        if (view == null) return false;
        
        // Check if the view's title matches any of our menu titles
        String title = view.getTitle();
        if (title == null) return false;

        // Matching is by title only, so an unrelated inventory with the same title also counts.
        return RxMenu.getInstance().getMenuConfig().getMenus().values().stream()
            .anyMatch(menu -> ChatColor.translateAlternateColorCodes('&', menu.getTitle()).equals(title));
    }
}
