/*
 * Handles the /rxmenu command and its subcommands for creating, opening, editing, listing and
 * deleting menus. onCommand lowercases the first argument and sends it to a handler method, or to
 * sendHelp when it is missing or unknown. Each handler checks its own permission and argument
 * count first. It then loads the target Menu from the plugin's menu config, changes the Menu or
 * its MenuItem in memory, and calls saveMenu to persist the change. Handlers that change what
 * players see also call updateInventory or reopen the menu, so open views pick up the change.
 */
package org.prinodor.rxmenu.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;
import org.prinodor.rxmenu.models.MenuAction;
import org.prinodor.rxmenu.models.MenuItem;
import org.prinodor.rxmenu.utils.Settings;

/**
 * Bukkit command executor for /rxmenu. It keeps no state of its own beyond the plugin reference;
 * all menu data lives in the plugin's menu config.
 */
public class RxMenuCommand implements CommandExecutor {

    /**
     * Gives access to the menu config, the editing-player map and command registration.
     */
    private final RxMenu plugin;

    private static final String[] COMMANDS = {
        "reload", "open", "create", "edit", "delete",
        "setitem", "setaction", "setname", "setdesc", "settitle",
        "list", "info", "rename", "sethead"
    };

    public RxMenuCommand(RxMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // A bare "/rxmenu" with no subcommand shows the permission-filtered help.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes subcommands case-insensitive, so "OPEN" and "open" reach the same
        // branch. Later arguments keep their case.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload" -> {
                if (!sender.hasPermission("rxmenu.reload")) {
                    sender.sendMessage(Settings.getNoPermissionMessage());
                    return true;
                }
                // Menus are reloaded before menu commands are registered again, so registration
                // runs against the freshly loaded set.
                plugin.getMenuConfig().loadMenus();
                plugin.registerMenuCommands();
                sender.sendMessage(ChatColor.GREEN + "RxMenu configuration reloaded!");
            }

            case "open" -> {
                // The pattern binding gives a typed Player for menu.open, and rejects the console,
                // which cannot view an inventory.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /rxmenu open <menu>");
                    return true;
                }
                String menuName = args[1];
                Menu menu = plugin.getMenuConfig().getMenu(menuName);
                if (menu == null) {
                    sender.sendMessage(ChatColor.RED + "Menu not found: " + menuName);
                    return true;
                }
                menu.open(player);
            }

            case "create" -> handleCreate(sender, args);
            case "edit" -> handleEdit(sender, args);
            case "delete" -> handleDelete(sender, args);
            case "setaction" -> handleSetAction(sender, args);
            case "clearaction" -> handleClearAction(sender, args);
            case "setname" -> handleSetName(sender, args);
            case "setdesc" -> handleSetDesc(sender, args);
            case "settitle" -> handleSetTitle(sender, args);
            case "list" -> handleList(sender);
            case "info" -> handleInfo(sender, args);
            case "rename" -> handleRename(sender, args);
            case "sethead" -> handleSetHead(sender, args);
            // Any unrecognised subcommand falls back to the help text rather than an error.
            default -> sendHelp(sender);
        }

        return true;
    }

    /**
     * Creates a menu from /rxmenu create <name> <size> [title]. It validates the size, rejects a
     * duplicate key, builds the title and hands a new Menu to the config.
     */
    private void handleCreate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.create")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu create <name> <size> [title]");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Example: /rxmenu create shop 27 &6Shop Menu");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Example: /rxmenu create warps 54 &bServer Warps");
            return;
        }

        // The lowercased name is the storage key used for the duplicate check and createMenu,
        // while originalName keeps the typed case for the Menu itself.
        String name = args[1].toLowerCase();
        String originalName = args[1];
        int size;
        try {
            size = Integer.parseInt(args[2]);
            // Only whole rows of 9 are accepted, from 1 to 6 rows. For example, 20 fails the
            // modulo test, 0 fails the lower bound and 63 fails the upper bound.
            if (size % 9 != 0 || size < 9 || size > 54) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Size must be 9, 18, 27, 36, 45, or 54!");
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Size must be a number!");
            return;
        }

        if (plugin.getMenuConfig().menuExists(name)) {
            sender.sendMessage(Settings.getMenuExistsMessage());
            return;
        }

        String title;
        if (args.length > 3) {
            StringBuilder titleBuilder = new StringBuilder();
            // Words from index 3 onward are rejoined with single spaces and the trailing space is
            // trimmed. So "create shop 27 &6Shop Menu" gives the title "&6Shop Menu", with the &
            // codes kept raw.
            for (int i = 3; i < args.length; i++) {
                titleBuilder.append(args[i]).append(" ");
            }
            title = titleBuilder.toString().trim();
        } else {
            // With no title given, the typed name is used, prefixed with the &8 colour code.
            title = "&8" + originalName;
        }

        // Save with original name to preserve case
        Menu menu = new Menu(originalName, title, size);
        plugin.getMenuConfig().createMenu(name, menu);

        sender.sendMessage(Settings.getMenuCreatedMessage());
        sender.sendMessage(ChatColor.GREEN + "Use /rxmenu edit " + originalName + " to customize your menu!");
    }

    /**
     * The player-only check comes before the permission check, so the console gets the player
     * message even when it has permission.
     */
    private void handleEdit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return;
        }

        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /rxmenu edit <menu>");
            return;
        }

        String menuName = args[1];
        // The name is passed to getMenu exactly as typed; any case handling is left to the config.
        Menu menu = plugin.getMenuConfig().getMenu(menuName);

        if (menu == null) {
            sender.sendMessage(ChatColor.RED + "Menu not found!");
            return;
        }

        // The player's UUID is mapped to the menu's stored name before the menu opens. This lets
        // other code that reads the editing map treat this player's inventory view as an edit
        // session.
        plugin.getEditingPlayers().put(player.getUniqueId(), menu.getName());
        menu.open(player);
        sender.sendMessage(ChatColor.GREEN + "Now editing menu: " + menu.getName());
    }

    private void handleDelete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.delete")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu delete <menu>");
            return;
        }

        // The existence check and the delete both use the name as typed, unlike create, which
        // lowercases its key.
        if (!plugin.getMenuConfig().menuExists(args[1])) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        plugin.getMenuConfig().deleteMenu(args[1]);
        sender.sendMessage(Settings.getMenuDeletedMessage());
    }

    /**
     * Adds one action to an existing item from /rxmenu setaction <menu> <slot> <type> <action...>.
     * Checks run in order: menu, slot, type, item, then action text, and the first failure stops
     * the command.
     */
    private void handleSetAction(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        // /rxmenu setaction <menu> <slot> <type> <action>
        if (args.length < 4) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu setaction <menu> <slot> <type> <action>");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Types: COMMAND, CONSOLE, MESSAGE");
            return;
        }

        String menuName = args[1];
        Menu menu = plugin.getMenuConfig().getMenu(menuName);

        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
            // Valid slots run from 0 to size-1. For a 27-slot menu that is 0 through 26, and 27 is
            // rejected.
            if (slot < 0 || slot >= menu.getSize()) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid slot number! Must be between 0 and " + (menu.getSize() - 1));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Slot must be a number!");
            return;
        }

        // The type is uppercased, so "console" and "Console" both match.
        String type = args[3].toUpperCase();
        List<String> validTypes = Arrays.asList("COMMAND", "CONSOLE", "MESSAGE");
        if (!validTypes.contains(type)) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid action type! Must be: COMMAND, CONSOLE, or MESSAGE");
            return;
        }

        MenuItem item = menu.getItem(slot);
        // Actions attach to an existing item only; this command never creates an item.
        if (item == null) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "No item in slot " + slot + "! Use /rxmenu setitem first.");
            return;
        }

        // Combine all remaining args as the action
        StringBuilder actionBuilder = new StringBuilder();
        // Words from index 4 onward are joined with single spaces. If only four arguments are
        // given the result is empty and the check below rejects it.
        for (int i = 4; i < args.length; i++) {
            if (i > 4) actionBuilder.append(" ");
            actionBuilder.append(args[i]);
        }
        String action = actionBuilder.toString().trim();

        if (action.isEmpty()) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Action cannot be empty!");
            return;
        }

        MenuAction menuAction;
        switch (type) {
            case "MESSAGE" -> {
                // The message text is stored with its raw & codes; only the confirmation shown
                // here has them translated.
                menuAction = MenuAction.message(action);
                sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Message set: " + ChatColor.translateAlternateColorCodes('&', action));
            }
            case "COMMAND" -> {
                // Add / if not present
                if (!action.startsWith("/")) {
                    action = "/" + action;
                }
                menuAction = MenuAction.command(action);
                sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Command set: " + action);
            }
            case "CONSOLE" -> {
                // Add / if not present
                if (!action.startsWith("/")) {
                    action = "/" + action;
                }
                menuAction = MenuAction.consoleCommand(action);
                sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Console command set: " + action);
            }
            // The earlier check rejects every other type before this point. This branch also lets
            // the compiler see menuAction assigned on every path that reaches addAction.
            default -> {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid action type!");
                return;
            }
        }

        // The action is added to the item rather than replacing existing ones; clearaction is the
        // way to reset an item's actions.
        item.addAction(menuAction);
        plugin.getMenuConfig().saveMenu(menu);
    }

    /**
     * Removes every action from the item in a slot and saves the menu. It uses the same menu, slot
     * and item checks as setaction.
     */
    private void handleClearAction(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        // /rxmenu clearaction <menu> <slot>
        if (args.length < 3) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu clearaction <menu> <slot>");
            return;
        }

        String menuName = args[1];
        Menu menu = plugin.getMenuConfig().getMenu(menuName);

        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
            if (slot < 0 || slot >= menu.getSize()) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid slot number! Must be between 0 and " + (menu.getSize() - 1));
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Slot must be a number!");
            return;
        }

        MenuItem item = menu.getItem(slot);
        if (item == null) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "No item in slot " + slot + "!");
            return;
        }

        item.clearActions();
        plugin.getMenuConfig().saveMenu(menu);
        sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "All actions cleared from item in slot " + slot + "!");
    }

    /**
     * Sets an item's display name from all words after the slot.
     */
    private void handleSetName(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        // /rxmenu setname <menu> <slot> <name>
        if (args.length < 4) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu setname <menu> <slot> <name>");
            return;
        }

        Menu menu = plugin.getMenuConfig().getMenu(args[1]);
        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
            if (slot < 0 || slot >= menu.getSize()) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid slot number!");
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Slot must be a number!");
            return;
        }

        MenuItem item = menu.getItem(slot);
        if (item == null) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "No item in that slot!");
            return;
        }

        // Words from index 3 onward are joined with spaces and trimmed. The name is stored with
        // raw & codes, unlike setdesc, which translates colours before storing.
        StringBuilder name = new StringBuilder();
        for (int i = 3; i < args.length; i++) {
            name.append(args[i]).append(" ");
        }
        String displayName = name.toString().trim();

        item.setName(displayName);
        plugin.getMenuConfig().saveMenu(menu);
        sender.sendMessage(Settings.getItemNameChangedMessage());
        // Saving comes first, then updateInventory redraws the menu so open views show the new
        // name.
        menu.updateInventory();
    }

    /**
     * Sets one lore line of an item by 1-based line number. The list is padded with blank lines
     * when the target line lies beyond its end.
     */
    private void handleSetDesc(CommandSender sender, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return;
        }

        // This cast cannot fail, because the instanceof check above already returned for
        // non-players.
        Player player = (Player) sender;

        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
            return;
        }

        // /rxmenu setdesc <menu> <slot> <line> <description>
        if (args.length < 5) {
            sender.sendMessage(ChatColor.RED + "Usage: /rxmenu setdesc <menu> <slot> <line> <description>");
            sender.sendMessage(ChatColor.GRAY + "Example: /rxmenu setdesc shop 0 1 &aClick to buy!");
            sender.sendMessage(ChatColor.GRAY + "Example: /rxmenu setdesc shop 0 2 &7Cost: &e100 coins");
            return;
        }

        Menu menu = plugin.getMenuConfig().getMenu(args[1]);
        if (menu == null) {
            player.sendMessage(ChatColor.RED + "Menu not found: " + args[1]);
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
            if (slot < 0 || slot >= menu.getSize()) {
                player.sendMessage(ChatColor.RED + "Invalid slot number!");
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Slot must be a number!");
            return;
        }

        int line;
        try {
            line = Integer.parseInt(args[3]);
            // Line numbers are 1-based; 0 and negatives are rejected. There is no upper limit, and
            // the padding below fills any gap.
            if (line < 1) {
                player.sendMessage(ChatColor.RED + "Line number must be 1 or greater!");
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Line number must be a number!");
            return;
        }

        MenuItem item = menu.getItem(slot);
        if (item == null) {
            player.sendMessage(ChatColor.RED + "No item in that slot!");
            return;
        }

        // Get current lore
        List<String> lore = item.getLore();
        // An item with no lore starts from an empty list, so the padding and set logic below work
        // the same way.
        if (lore == null) {
            lore = new ArrayList<>();
        }

        // Ensure list is large enough
        while (lore.size() < line - 1) {
            lore.add("");
        }

        // Build description from remaining args
        String description = String.join(" ", Arrays.copyOfRange(args, 4, args.length));
        // Apply color codes
        String coloredDesc = ChatColor.translateAlternateColorCodes('&', description);

        // Set the line (adjust for 0-based index)
        if (line <= lore.size()) {
            lore.set(line - 1, coloredDesc);
        } else {
            lore.add(coloredDesc);
        }

        // The list is written back through setLore, so the item ends up with it whether getLore
        // returned the item's own list or a new one.
        item.setLore(lore);
        plugin.getMenuConfig().saveMenu(menu);
        player.sendMessage(ChatColor.GREEN + "Description set at line " + line + " successfully!");

        // Refresh menu if open
        menu.updateInventory();
    }

    /**
     * Changes a menu's title and reopens the menu for current viewers so they see the new title.
     */
    private void handleSetTitle(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        // /rxmenu settitle <menu> <title>
        if (args.length < 3) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu settitle <menu> <title>");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Example: /rxmenu settitle shop &6Shop Menu");
            return;
        }

        Menu menu = plugin.getMenuConfig().getMenu(args[1]);
        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        // Build title from remaining args
        StringBuilder titleBuilder = new StringBuilder();
        // Words from index 2 onward form the title, kept with raw & codes; the confirmation
        // message translates them for display.
        for (int i = 2; i < args.length; i++) {
            titleBuilder.append(args[i]).append(" ");
        }
        String title = titleBuilder.toString().trim();

        // The viewers are copied before setTitle. The loop then works from the viewers of the
        // inventory as it stood before the change, and reopening the menu for each viewer cannot
        // alter the list being walked.
        List<HumanEntity> viewers = new ArrayList<>(menu.getInventory().getViewers());
        menu.setTitle(title);

        // If menu is open, reopen it to show new title
        if (menu.getInventory() != null) {
            for (HumanEntity viewer : viewers) {
                // Only Player viewers can be passed to menu.open; other HumanEntity viewers are
                // skipped.
                if (viewer instanceof Player) {
                    menu.open((Player) viewer);
                }
            }
        }

        // The save happens after the reopen loop, so the stored title matches what viewers now
        // see.
        plugin.getMenuConfig().saveMenu(menu);
        sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Menu title updated to: " + ChatColor.translateAlternateColorCodes('&', title));
    }

    /**
     * Prints every menu in the config with its size, title and item count. A blank line separates
     * the entries.
     */
    private void handleList(CommandSender sender) {
        if (!sender.hasPermission("rxmenu.list")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        Map<String, Menu> menus = plugin.getMenuConfig().getMenus();

        // An empty config gets a single notice instead of an empty header and footer.
        if (menus.isEmpty()) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.YELLOW + "No menus found!");
            return;
        }

        sender.sendMessage(ChatColor.GREEN + "=== Available Menus ===");
        for (Menu menu : menus.values()) {
            sender.sendMessage(ChatColor.AQUA + menu.getName() + ChatColor.GRAY + ":");
            sender.sendMessage(ChatColor.GRAY + "  Size: " + ChatColor.WHITE + menu.getSize() + " slots");
            sender.sendMessage(ChatColor.GRAY + "  Title: " + ChatColor.WHITE + menu.getTitle());
            sender.sendMessage(ChatColor.GRAY + "  Items: " + ChatColor.WHITE + menu.getItems().size());
            sender.sendMessage("");
        }
        sender.sendMessage(ChatColor.GREEN + "==================");
    }

    /**
     * Prints one menu's details and, for each item, its material, name and the data of each
     * action. This needs the rxmenu.admin permission.
     */
    private void handleInfo(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.admin")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        if (args.length < 2) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu info <menu>");
            return;
        }

        Menu menu = plugin.getMenuConfig().getMenu(args[1]);
        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        sender.sendMessage(ChatColor.GREEN + "=== Menu Information ===");
        sender.sendMessage(ChatColor.GRAY + "Name: " + ChatColor.WHITE + menu.getName());
        sender.sendMessage(ChatColor.GRAY + "Title: " + ChatColor.WHITE + menu.getTitle());
        sender.sendMessage(ChatColor.GRAY + "Size: " + ChatColor.WHITE + menu.getSize() + " slots");
        sender.sendMessage(ChatColor.GRAY + "Items: " + ChatColor.WHITE + menu.getItems().size());

        if (!menu.getItems().isEmpty()) {
            sender.sendMessage(ChatColor.GRAY + "Item Details:");
            // getItems is walked as a slot-to-item map, so each entry prints under its slot
            // number.
            menu.getItems().forEach((slot, item) -> {
                sender.sendMessage(ChatColor.YELLOW + "  Slot " + slot + ":");
                sender.sendMessage(ChatColor.GRAY + "    Material: " + ChatColor.WHITE + item.getMaterial());
                sender.sendMessage(ChatColor.GRAY + "    Name: " + ChatColor.WHITE + item.getName());
                // The actions header is printed only for items that have at least one action.
                if (!item.getActions().isEmpty()) {
                    sender.sendMessage(ChatColor.GRAY + "    Actions:");
                    item.getActions().forEach(action -> {
                        sender.sendMessage(ChatColor.GRAY + "      - " + ChatColor.WHITE + action.getData());
                    });
                }
            });
        }
        sender.sendMessage(ChatColor.GREEN + "=====================");
    }

    /**
     * Renames a menu by changing its name, saving it and removing the old entry. Neither name is
     * lowercased here, unlike create.
     */
    private void handleRename(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu rename <oldname> <newname>");
            return;
        }

        String oldName = args[1];
        String newName = args[2];

        Menu oldMenu = plugin.getMenuConfig().getMenu(oldName);
        if (oldMenu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        // The target name must be free, so a rename never overwrites another menu.
        if (plugin.getMenuConfig().menuExists(newName)) {
            sender.sendMessage(Settings.getMenuAlreadyExistsMessage());
            return;
        }

        // Save the menu under the new name, then remove the old entry
        oldMenu.setName(newName);
        plugin.getMenuConfig().saveMenu(oldMenu);
        plugin.getMenuConfig().deleteMenu(oldName);

        sender.sendMessage(Settings.getMenuRenamedMessage());
    }

    /**
     * Turns a slot's item into a player head and sets its head source. PLAYER stores "player:"
     * followed by the given name, and TEXTURE stores the given value exactly as typed.
     */
    private void handleSetHead(CommandSender sender, String[] args) {
        if (!sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(Settings.getNoPermissionMessage());
            return;
        }

        // Usage: /rxmenu sethead <menu> <slot> <type> [value]
        // Types: PLAYER <name>, TEXTURE <base64>
        if (args.length < 4) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Usage: /rxmenu sethead <menu> <slot> <type> [value]");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Types: PLAYER, TEXTURE");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Example: /rxmenu sethead shop 0 PLAYER Notch");
            sender.sendMessage(Settings.getPrefix() + ChatColor.GRAY + "Example: /rxmenu sethead shop 0 TEXTURE eyJ0ZXh0dXJlcyI6ey...");
            return;
        }

        Menu menu = plugin.getMenuConfig().getMenu(args[1]);
        if (menu == null) {
            sender.sendMessage(Settings.getMenuNotFoundMessage());
            return;
        }

        int slot;
        try {
            slot = Integer.parseInt(args[2]);
            if (slot < 0 || slot >= menu.getSize()) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid slot number!");
                return;
            }
        } catch (NumberFormatException e) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Slot must be a number!");
            return;
        }

        // The type is uppercased, so "player" and "texture" are accepted.
        String type = args[3].toUpperCase();
        if (!Arrays.asList("PLAYER", "TEXTURE").contains(type)) {
            sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Invalid head type! Must be: PLAYER or TEXTURE");
            return;
        }

        MenuItem item = menu.getItem(slot);
        // An empty slot receives a new player head, and an existing item is switched to
        // PLAYER_HEAD. Both happen before the value checks below, so a missing value still
        // leaves the changed item in memory, where a later save of the menu keeps it.
        if (item == null) {
            // Create new player head item
            item = new MenuItem(Material.PLAYER_HEAD, "&fPlayer Head");
            menu.setItem(slot, item);
        } else if (item.getMaterial() != Material.PLAYER_HEAD) {
            item.setMaterial(Material.PLAYER_HEAD);
        }

        // Only args[4] is read as the value; any further words are ignored.
        if (type.equals("PLAYER")) {
            if (args.length < 5) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Please specify a player name!");
                return;
            }
            String playerName = args[4];
            // The "player:" prefix marks this value as a player name instead of a raw texture. For
            // example, the name Steve is stored as "player:Steve".
            item.setHeadTexture("player:" + playerName);
            sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Set head to player: " + playerName);
        } else {
            if (args.length < 5) {
                sender.sendMessage(Settings.getPrefix() + ChatColor.RED + "Please specify a texture value!");
                return;
            }
            String texture = args[4];
            item.setHeadTexture(texture);
            sender.sendMessage(Settings.getPrefix() + ChatColor.GREEN + "Set custom head texture!");
        }

        // The save and inventory refresh run only when a value was supplied; the early returns
        // above skip both.
        plugin.getMenuConfig().saveMenu(menu);
        menu.updateInventory();
    }

    /**
     * Builds help text that lists only the subcommands the sender has permission for; "open" is
     * listed for everyone.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GRAY + "=== " + ChatColor.YELLOW + "RxMenu Commands" + ChatColor.GRAY + " ===");
        sender.sendMessage(ChatColor.YELLOW + "/rxmenu open <name> " + ChatColor.GRAY + "- Open a menu");

        if (sender.hasPermission("rxmenu.create")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu create <name> <size> [title] " + ChatColor.GRAY + "- Create a new menu");
        }
        // All item- and title-editing subcommands share the rxmenu.edit permission, so they are
        // shown together.
        if (sender.hasPermission("rxmenu.edit")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu edit <name> " + ChatColor.GRAY + "- Edit an existing menu");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu setaction <menu> <slot> <type> <action> " + ChatColor.GRAY + "- Add action to item");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu clearaction <menu> <slot> " + ChatColor.GRAY + "- Remove all actions from item");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu setname <menu> <slot> <name> " + ChatColor.GRAY + "- Change item name");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu setdesc <menu> <slot> <line> " + ChatColor.GRAY + "- Change description line by line");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu settitle <menu> <title> " + ChatColor.GRAY + "- Change menu title");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu sethead <menu> <slot> <type> [value] " + ChatColor.GRAY + "- Set player head or texture");
        }
        if (sender.hasPermission("rxmenu.delete")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu delete <name> " + ChatColor.GRAY + "- Delete a menu");
        }
        if (sender.hasPermission("rxmenu.list")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu list " + ChatColor.GRAY + "- List all menus");
        }
        if (sender.hasPermission("rxmenu.reload")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu reload " + ChatColor.GRAY + "- Reload configuration");
        }
        // Entries listed here appear only for holders of rxmenu.admin.
        if (sender.hasPermission("rxmenu.admin")) {
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu info <name> " + ChatColor.GRAY + "- Show menu information");
            sender.sendMessage(ChatColor.YELLOW + "/rxmenu rename <old> <new> " + ChatColor.GRAY + "- Rename a menu");
        }
    }
}
