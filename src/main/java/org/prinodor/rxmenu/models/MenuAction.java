/*
 * Represents one menu click action as a type string plus a data string, and runs it for a player.
 * Instances come only from the static factories below, each of which sets one of six fixed type
 * values. execute adds colour codes and fills in %player%, then schedules the matching effect as a
 * main-thread task instead of running it in place. Menu.fromConfig builds these from "[tag]"
 * command strings, and Menu.saveToConfig turns the type back into that tag.
 */
package org.prinodor.rxmenu.models;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.prinodor.rxmenu.RxMenu;

public class MenuAction {
    private final String type;
    private final String data;

    /**
     * Kept private so every instance comes from a factory, which keeps the type inside the cases
     * that execute handles.
     */
    private MenuAction(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
    
    /**
     * Execute the action synchronously on the main thread to avoid asynchronous errors
     * @param player The player to execute the action for
     */
    public void execute(Player player) {
        // Safety check - make sure player is valid
        if (player == null || !player.isOnline()) {
            // A null or offline player is skipped without error, and nothing is scheduled.
            return;
        }
        
        // Execute all actions on the main thread to avoid async errors
        try {
            // Translate color codes and replace %player% placeholder in data
            String processedData = ChatColor.translateAlternateColorCodes('&',data).replace("%player%", player.getName());
            
            // Execute on main thread
            switch (type) {
                // Each effect is queued as a synchronous task, so it runs after this method
                // returns, using the processedData captured here. For example, data "&aHi
                // %player%" for player Steve becomes "§aHi Steve".
                case "close":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        player.closeInventory();
                    });
                    break;
                    
                case "message":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        player.sendMessage(processedData);
                    });
                    break;
                    
                case "broadcast":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        Bukkit.broadcastMessage(processedData);
                    });
                    break;
                    
                case "open":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        // The menu name gets the same colour and %player% processing before the
                        // lookup, so a name containing '&' is searched for in its translated form.
                        // If no menu matches, nothing happens.
                        Menu menu = RxMenu.getInstance().getMenuConfig().getMenu(processedData);
                        if (menu != null) {
                            menu.open(player);
                        }
                    });
                    break;
                    
                case "command":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        String command = processedData;
                        // The leading slash is removed before the command runs, so "/spawn" is run
                        // as "spawn".
                        if (command.startsWith("/")) {
                            command = command.substring(1);
                        }
                        player.performCommand(command);
                    });
                    break;
                    
                case "console":
                    Bukkit.getScheduler().scheduleSyncDelayedTask(RxMenu.getInstance(), () -> {
                        String command = processedData;
                        if (command.startsWith("/")) {
                            command = command.substring(1);
                        }
                        // The console runs the command after the same slash removal.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    });
                    break;
                    
                default:
                    // Do nothing for unknown types
                    break;
            }
        } catch (Exception e) {
            // Log any errors but prevent them from crashing the plugin
            Bukkit.getLogger().warning("Error executing " + type + " action: " + e.getMessage());
            // Only errors thrown while processing the data or scheduling a task reach this block.
            // Errors thrown inside a scheduled task happen later, outside this try.
            e.printStackTrace();
        }
    }
    
    /**
     * A close action carries no data, and execute never reads it for this type.
     */
    public static MenuAction close() {
        return new MenuAction("close", "");
    }
    
    public static MenuAction command(String command) {
        return new MenuAction("command", command);
    }
    
    public static MenuAction message(String message) {
        return new MenuAction("message", message);
    }
    
    public static MenuAction consoleCommand(String command) {
        return new MenuAction("console", command);
    }
    
    public static MenuAction broadcast(String message) {
        return new MenuAction("broadcast", message);
    }
    
    public static MenuAction open(String menuName) {
        return new MenuAction("open", menuName);
    }
}
