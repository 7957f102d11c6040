// Stand-in for the Bukkit API (not the real one): a named command with its aliases and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "";
    private String usageMessage = "";
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * This stub returns an empty list, whereas Bukkit's default offers the names of online players
     * that match the last argument.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUsage(String usage) {
        this.usageMessage = usage;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
    }
}
