// Stand-in for the Bukkit API (not the real one): a plug-in's command, run by its executor once the
// sender passes its permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        String permission = getPermission();
        if (permission != null && !permission.isEmpty() && !sender.hasPermission(permission)) {
            // The stub sends the message as set, even when it is null or empty, whereas Bukkit
            // sends a default message when none is set and sends nothing when it is empty.
            sender.sendMessage(getPermissionMessage());
            return true;
        }
        return executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, alias, args);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
