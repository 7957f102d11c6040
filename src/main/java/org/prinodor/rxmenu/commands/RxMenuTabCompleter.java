/*
 * Builds tab suggestions for /rxmenu from the argument position and the first argument, keeping
 * only candidates that match what the player has typed so far. Which lists appear depends on
 * permissions: rxmenu.admin or rxmenu.edit unlocks the editing subcommands, each of which may also
 * need its own node, while a sender holding only rxmenu.open is offered open and menu names. Menu
 * names and slot ranges are read from the plugin's MenuConfig at call time, so suggestions follow
 * the menus currently loaded. The result is sorted before it is returned, and an argument count
 * outside one to five yields an empty list.
 */
package org.prinodor.rxmenu.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;

public class RxMenuTabCompleter implements TabCompleter {
    private final RxMenu plugin;
    private static final String[] COMMANDS = {
        "reload", "open", "create", "edit", "delete", "setaction", "clearaction",
        "setname", "setdesc", "settitle", "list", "info", "rename", "sethead"
    };
    /**
     * Upper-case forms; the fifth-argument switch lowercases args[3], so picking one of these
     * still reaches its branch there.
     */
    private static final String[] ACTION_TYPES = {"COMMAND", "CONSOLE", "MESSAGE"};
    private static final String[] HEAD_TYPES = {"PLAYER", "TEXTURE"};
    /**
     * Multiples of a nine-slot row, offered as the third argument of create.
     */
    private static final String[] SIZES = {"9", "18", "27", "36", "45", "54"};
    private static final String[] TITLE_SUGGESTIONS = {
        "&6Shop Menu", "&bWarp Menu", "&eKit Menu", "&cRank Menu", 
        "&aCrate Menu", "&dVIP Menu"
    };

    public RxMenuTabCompleter(RxMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Shared output list; each branch fills it through StringUtil.copyPartialMatches, which
        // keeps only candidates that start with the typed text, ignoring case.
        List<String> completions = new ArrayList<>();

        // First argument - main commands
        if (args.length == 1) {
            List<String> commands = new ArrayList<>();
            
            // Example: a sender holding only rxmenu.edit gets open plus edit, setaction,
            // clearaction, setname, setdesc, settitle and sethead, and one holding only
            // rxmenu.open gets open alone. The order here does not matter because the result is
            // sorted at the end.
            if (sender.hasPermission("rxmenu.admin") || sender.hasPermission("rxmenu.edit")) {
                if (sender.hasPermission("rxmenu.reload")) commands.add("reload");
                commands.add("open");
                if (sender.hasPermission("rxmenu.create")) commands.add("create");
                if (sender.hasPermission("rxmenu.edit")) {
                    commands.addAll(Arrays.asList("edit", "setaction", "clearaction", "setname", 
                        "setdesc", "settitle", "sethead"));
                }
                if (sender.hasPermission("rxmenu.delete")) commands.add("delete");
                if (sender.hasPermission("rxmenu.list")) commands.add("list");
                if (sender.hasPermission("rxmenu.admin")) commands.addAll(Arrays.asList("info", "rename"));
            } else if (sender.hasPermission("rxmenu.open")) {
                commands.add("open");
            }

            // For an editor, typing se yields setaction, setdesc, sethead, setname and settitle.
            StringUtil.copyPartialMatches(args[0], commands, completions);
        }
        // Second argument - menu names and suggestions
        else if (args.length == 2) {
            // Lowercased so that OPEN and Open select the same case.
            switch (args[0].toLowerCase()) {
                case "open":
                    if (sender.hasPermission("rxmenu.open")) {
                        List<String> menuNames = new ArrayList<>(plugin.getMenuConfig().getMenus().keySet());
                        if (!plugin.getMenuConfig().getMenus().isEmpty()) {
                            StringUtil.copyPartialMatches(args[1], menuNames, completions);
                        }
                    }
                    break;
                case "create":
                    if (sender.hasPermission("rxmenu.create")) {
                        // Suggest common menu names
                        List<String> suggestions = Arrays.asList(
                            "shop", "warps", "kits", "ranks", "crates", "vip"
                        );
                        StringUtil.copyPartialMatches(args[1], suggestions, completions);
                    }
                    break;
                case "edit":
                case "delete":
                case "setname":
                case "setdesc":
                case "settitle":
                case "rename":
                case "info":
                case "sethead":
                case "setaction":
                case "clearaction":
                    // Every menu-targeting subcommand shares this branch and its permission check,
                    // listing each loaded menu name.
                    if (sender.hasPermission("rxmenu.admin") || sender.hasPermission("rxmenu.edit")) {
                        List<String> menuNames = new ArrayList<>(plugin.getMenuConfig().getMenus().keySet());
                        if (!plugin.getMenuConfig().getMenus().isEmpty()) {
                            StringUtil.copyPartialMatches(args[1], menuNames, completions);
                        }
                    }
                    break;
            }
        }
        // Third argument - slot numbers and suggestions
        else if (args.length == 3) {
            // Without admin or edit the method returns the empty list at once, before any menu
            // lookup.
            if (!sender.hasPermission("rxmenu.admin") && !sender.hasPermission("rxmenu.edit")) return completions;

            switch (args[0].toLowerCase()) {
                case "setname":
                case "setdesc":
                case "setaction":
                case "clearaction":
                case "sethead":
                    // Get the menu's size to suggest relevant slots
                    Menu menu = plugin.getMenuConfig().getMenu(args[1]);
                    if (menu != null) {
                        List<String> slots = new ArrayList<>();
                        // Slots run from 0 to size minus one; for a 27-slot menu, typing 2 keeps 2
                        // and 20 through 26.
                        for (int i = 0; i < menu.getSize(); i++) {
                            slots.add(String.valueOf(i));
                        }
                        StringUtil.copyPartialMatches(args[2], slots, completions);
                    }
                    break;
                case "create":
                    // Sizes need rxmenu.create on top of the admin-or-edit check above.
                    if (sender.hasPermission("rxmenu.create")) {
                        // Suggest common sizes
                        StringUtil.copyPartialMatches(args[2], Arrays.asList(SIZES), completions);
                    }
                    break;
            }
        }
        // Fourth argument - line numbers, materials, and suggestions
        else if (args.length == 4) {
            if (!sender.hasPermission("rxmenu.admin") && !sender.hasPermission("rxmenu.edit")) return completions;

            if (args[0].equalsIgnoreCase("setdesc")) {
                // Suggest common line numbers (1-10)
                List<String> lines = new ArrayList<>();
                // A fixed range of 1 to 10, not tied to how many lines the item actually has.
                for (int i = 1; i <= 10; i++) {
                    lines.add(String.valueOf(i));
                }
                StringUtil.copyPartialMatches(args[3], lines, completions);
            } else if (args[0].equalsIgnoreCase("setitem")) {
                // Suggest materials
                List<String> materials = Arrays.stream(Material.values())
                    .filter(mat -> !mat.name().contains("LEGACY"))
                    .map(Enum::name)
                    .collect(Collectors.toList());
                // Material names containing LEGACY are left out of the candidates.
                StringUtil.copyPartialMatches(args[3], materials, completions);
            } else if (args[0].equalsIgnoreCase("setaction")) {
                // Suggest action types
                StringUtil.copyPartialMatches(args[3], Arrays.asList(ACTION_TYPES), completions);
            } else if (args[0].equalsIgnoreCase("sethead")) {
                // Suggest head types
                StringUtil.copyPartialMatches(args[3], Arrays.asList(HEAD_TYPES), completions);
            } else if (args[0].equalsIgnoreCase("create") && sender.hasPermission("rxmenu.create")) {
                // Suggest example titles
                StringUtil.copyPartialMatches(args[3], Arrays.asList(TITLE_SUGGESTIONS), completions);
            }
        }
        // Fifth argument - player names, commands, and suggestions
        else if (args.length == 5) {
            if (!sender.hasPermission("rxmenu.admin") && !sender.hasPermission("rxmenu.edit")) return completions;

            if (args[0].equalsIgnoreCase("setdesc")) {
                // Suggest common description lines
                List<String> suggestions = Arrays.asList(
                    "Click to buy!", "Cost: 100 coins", "Special offer!", 
                    "Limited time only!", "Right-click for more", "VIP only item"
                );
                StringUtil.copyPartialMatches(args[4], suggestions, completions);
            } else if (args[0].equalsIgnoreCase("setaction")) {
                // args[3] is lowercased, so COMMAND, CONSOLE and MESSAGE typed in any case reach
                // their branches; an action type without a case gets no suggestions.
                switch (args[3].toLowerCase()) {
                    case "message":
                        // Suggest common messages
                        List<String> suggestions = Arrays.asList(
                            "Thanks for clicking!", "Cost: 100 coins", "Click to open!",
                            "Teleporting to spawn...", "VIP features activated!"
                        );
                        StringUtil.copyPartialMatches(args[4], suggestions, completions);
                        break;
                    case "command":
                        // Suggest common player commands
                        suggestions = Arrays.asList(
                            "warp shop", "balance", "spawn", "home", "kit vip"
                        );
                        StringUtil.copyPartialMatches(args[4], suggestions, completions);
                        break;
                    case "console":
                        // Suggest common console commands
                        suggestions = Arrays.asList(
                            "give %player% diamond", "eco give %player% 100",
                            "broadcast %player% is awesome!", "effect give %player% speed 30 2"
                        );
                        StringUtil.copyPartialMatches(args[4], suggestions, completions);
                        break;
                    case "broadcast":
                        // Suggest common broadcast messages
                        suggestions = Arrays.asList(
                            "%player% just opened a crate!", "%player% found a rare item!",
                            "%player% is on a winning streak!", "%player% activated VIP mode!"
                        );
                        StringUtil.copyPartialMatches(args[4], suggestions, completions);
                        break;
                    case "open":
                        // Suggest menu names
                        if (!plugin.getMenuConfig().getMenus().isEmpty()) {
                            List<String> menuNames = new ArrayList<>(plugin.getMenuConfig().getMenus().keySet());
                            StringUtil.copyPartialMatches(args[4], menuNames, completions);
                        }
                        break;
                }
            } else if (args[0].equalsIgnoreCase("sethead") && args[3].equalsIgnoreCase("PLAYER")) {
                // Suggest player names
                List<String> playerNames = Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
                StringUtil.copyPartialMatches(args[4], playerNames, completions);
            }
        }

        // Sort the completions alphabetically
        Collections.sort(completions);
        return completions;
    }
}
