/*
 * Opens a named menu for a player when its registered command runs. The handler stores only the
 * menu name and looks the menu up on every call, so a reload that replaces the menu object is
 * picked up.
 */
package org.prinodor.rxmenu.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.prinodor.rxmenu.RxMenu;
import org.prinodor.rxmenu.models.Menu;

public class MenuCommandHandler implements CommandExecutor {
    private final RxMenu plugin;
    private final String menuName;

    public MenuCommandHandler(RxMenu plugin, String menuName) {
        this.plugin = plugin;
        this.menuName = menuName;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders are ignored silently; returning true keeps Bukkit from printing the
        // usage text.
        if (!(sender instanceof Player)) {
            return true;
        }

        Player player = (Player) sender;
        Menu menu = plugin.getMenuConfig().getMenu(menuName);
        
        if (menu == null) {
            player.sendMessage(ChatColor.RED + "Menu not found: " + menuName);
            return true;
        }

        menu.open(player);
        return true;
    }
}
