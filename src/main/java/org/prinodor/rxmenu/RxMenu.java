/*
 * Bootstraps the plugin: it loads settings and menu definitions from the menus folder, wires the
 * /rxmenu executor, tab completer and listener, and registers one server command per menu that
 * declares an open command. Menu commands are built and injected into the server's command map by
 * reflection. Their names are kept in registeredCommands so they can be removed from knownCommands
 * before each re-registration and on shutdown. An asynchronous watcher task polls the menus folder
 * every second, debounces .yml modifications by file name, and schedules a full reload plus
 * command re-registration on the main thread, guarded by the isReloading flag.
 */
package org.prinodor.rxmenu;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.prinodor.rxmenu.commands.MenuCommandHandler;
import org.prinodor.rxmenu.commands.RxMenuCommand;
import org.prinodor.rxmenu.commands.RxMenuTabCompleter;
import org.prinodor.rxmenu.config.MenuConfig;
import org.prinodor.rxmenu.listeners.MenuListener;
import org.prinodor.rxmenu.models.Menu;
import org.prinodor.rxmenu.utils.Settings;

public final class RxMenu extends JavaPlugin {
    /**
     * Set at the start of onEnable and returned by getInstance; it is null before the plugin
     * enables.
     */
    private static RxMenu instance;
    private MenuConfig menuConfig;
    /**
     * Shared map handed out by getEditingPlayers; this class only creates it and never reads or
     * writes entries itself.
     */
    private Map<UUID, String> editingPlayers;
    /**
     * Open command name to the PluginCommand injected for it; the keys are what
     * unregisterMenuCommands removes from the command map.
     */
    private Map<String, PluginCommand> registeredCommands;
    private WatchService watchService;
    /**
     * Menu file name to the last modification time that was accepted for a reload; it is read and
     * written only inside handleFileChange, on the watcher thread.
     */
    private Map<String, Long> lastModifiedTimes;
    /**
     * Volatile because it is written by the main-thread reload task and read by the asynchronous
     * watcher in handleFileChange.
     */
    private volatile boolean isReloading = false;

    @Override
    public void onEnable() {
        instance = this;
        // The maps are created before any loading, so registerMenuCommands and the watcher never
        // see null collections.
        editingPlayers = new HashMap<>();
        registeredCommands = new HashMap<>();
        lastModifiedTimes = new HashMap<>();
        
        // Writes the bundled config.yml only when none exists, so Settings.load below has a file
        // to read.
        saveDefaultConfig();
        // Load settings
        Settings.load(this);
        
        // Create plugin directory if it doesn't exist
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        
        // Create menus directory if it doesn't exist
        File menusFolder = new File(getDataFolder(), "menus");
        // The menus folder must exist before startFileWatcher registers it, because registering a
        // missing directory throws and the watcher would stay off.
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }
        
        menuConfig = new MenuConfig(this);
        // Menus have to be loaded before registerMenuCommands, which iterates them.
        menuConfig.loadMenus();

        // getCommand returns null unless rxmenu is declared in the plugin descriptor.
        getCommand("rxmenu").setExecutor(new RxMenuCommand(this));
        getCommand("rxmenu").setTabCompleter(new RxMenuTabCompleter(this));
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        
        // Register menu commands
        registerMenuCommands();
        
        // Start file watcher
        startFileWatcher();
        
        getLogger().info("RxMenu has been enabled!");
    }

    /**
     * Closes the watcher first so its polling task stops picking up file changes, then removes the
     * injected commands and saves menus.
     */
    @Override
    public void onDisable() {
        // Stop file watcher
        stopFileWatcher();
        
        // Unregister all commands
        unregisterMenuCommands();
        
        // menuConfig stays null if onEnable stopped before creating it; saving is skipped in that
        // case.
        if (menuConfig != null) {
            menuConfig.saveMenus();
        }
        getLogger().info("RxMenu has been disabled!");
    }

    private void startFileWatcher() {
        try {
            watchService = FileSystems.getDefault().newWatchService();
            Path menuFolder = new File(getDataFolder(), "menus").toPath();
            
            // Only modifications are watched, so files created in or deleted from the folder do
            // not trigger a reload.
            menuFolder.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);
            
            // Runs off the main thread every 20 ticks after a 20-tick delay, so handleFileChange
            // is called from the asynchronous scheduler thread.
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        // Waits at most 100 ms for a key, so each run returns quickly when nothing
                        // changed.
                        WatchKey key = watchService.poll(100, TimeUnit.MILLISECONDS);
                        if (key != null) {
                            for (WatchEvent<?> event : key.pollEvents()) {
                                if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                                    // The event context is the file name relative to the watched
                                    // folder, so it is resolved against menuFolder to get a usable
                                    // path.
                                    Path changedFile = menuFolder.resolve((Path) event.context());
                                    if (changedFile.toString().endsWith(".yml")) {
                                        handleFileChange(changedFile.toFile());
                                    }
                                }
                            }
                            // Resetting the key is required for it to report further events;
                            // without it the watcher goes silent after the first batch.
                            key.reset();
                        }
                    } catch (Exception e) {
                        // Errors are only logged, so the repeating task runs again on its next
                        // interval.
                        getLogger().warning("Error in file watcher: " + e.getMessage());
                    }
                }
            }.runTaskTimerAsynchronously(this, 20L, 20L); // Run every second
            
        } catch (Exception e) {
            getLogger().warning("Failed to start file watcher: " + e.getMessage());
        }
    }

    /**
     * A change is skipped while a reload runs, or when the file's new modification time is within
     * one second of the last one recorded for that name: with 5000 ms stored, a new time of 5800
     * gives 5000 >= 4800 and is ignored, while 6200 gives 5000 >= 5200, false, so a reload is
     * scheduled.
     */
    private void handleFileChange(File file) {
        if (isReloading) return;
        
        // Debounce file changes
        long lastModified = file.lastModified();
        String fileName = file.getName();
        
        Long lastTime = lastModifiedTimes.get(fileName);
        if (lastTime != null && lastTime >= lastModified - 1000) {
            return;
        }
        
        // The time is recorded before the reload runs, so further events from the same save inside
        // the window are dropped.
        lastModifiedTimes.put(fileName, lastModified);
        
        // Reload on main thread
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Runs on the main thread 10 ticks after the change; all menus are reloaded,
                    // not just the changed file, and commands are re-registered to match, while
                    // finally clears the flag even if loading throws.
                    isReloading = true;
                    menuConfig.loadMenus();
                    registerMenuCommands();
                    getLogger().info("Reloaded menu: " + fileName);
                } finally {
                    isReloading = false;
                }
            }
        }.runTaskLater(this, 10L);
    }

    private void stopFileWatcher() {
        // Closing makes later polls in the watcher task throw, which that task catches and logs.
        if (watchService != null) {
            try {
                watchService.close();
            } catch (Exception e) {
                getLogger().warning("Failed to stop file watcher: " + e.getMessage());
            }
        }
    }

    public static RxMenu getInstance() {
        return instance;
    }

    public MenuConfig getMenuConfig() {
        return menuConfig;
    }

    public Map<UUID, String> getEditingPlayers() {
        return editingPlayers;
    }

    /**
     * Drops every previously injected command first, so calling this after a reload replaces the
     * set instead of adding duplicates. Menus with an empty open command get no command, and a
     * failure for one menu is logged while the loop moves on to the next.
     */
    public void registerMenuCommands() {
        unregisterMenuCommands();
        
        for (Menu menu : menuConfig.getMenus().values()) {
            String command = menu.getOpenCommand();
            if (command.isEmpty()) {
                continue;
            }

            try {
                // Create new command instance
                Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
                // PluginCommand's constructor is not public, so it is opened by reflection to
                // build a command whose name is not listed in the plugin descriptor.
                constructor.setAccessible(true);
                PluginCommand pluginCommand = constructor.newInstance(command, this);
                
                // Set command properties
                pluginCommand.setDescription(menu.getCommandDescription());
                pluginCommand.setUsage("/" + command);
                pluginCommand.setAliases(menu.getCommandAliases());
                pluginCommand.setPermission(menu.getCommandPermission());
                // Color codes in the permission message use & as their prefix, for example &c
                // becomes red.
                pluginCommand.setPermissionMessage(ChatColor.translateAlternateColorCodes('&', menu.getCommandPermissionMessage()));
                
                // Set command executor
                pluginCommand.setExecutor(new MenuCommandHandler(this, menu.getName()));
                
                // Register command in server's command map
                Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                // commandMap is read from the server's runtime class, so this works only when that
                // class itself declares the field.
                bukkitCommandMap.setAccessible(true);
                CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
                
                // Register command
                commandMap.register("rxmenu", pluginCommand);
                // register uses rxmenu as the fallback prefix, so the command is also reachable as
                // rxmenu:<name>, a form unregisterMenuCommands removes as well.
                registeredCommands.put(command, pluginCommand);
                
                getLogger().info("Registered command /" + command + " for menu " + menu.getName());
            } catch (Exception e) {
                getLogger().warning("Failed to register command for menu " + menu.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Removes each tracked command name and its rxmenu: prefixed form from the command map's
     * knownCommands, then forgets them; the null check covers calls made before onEnable has
     * created the map.
     */
    public void unregisterMenuCommands() {
        if (registeredCommands != null) {
            try {
                // Get command map
                Field bukkitCommandMap = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                bukkitCommandMap.setAccessible(true);
                CommandMap commandMap = (CommandMap) bukkitCommandMap.get(Bukkit.getServer());
                
                // Get known commands; on a normal server the field is declared by a parent of the
                // command map's class
                Class<?> commandMapClass = commandMap.getClass();
                // If no class in the chain declares the field, the walk passes Object and the
                // resulting exception is handled by the catch below.
                while (Arrays.stream(commandMapClass.getDeclaredFields()).noneMatch(field -> field.getName().equals("knownCommands"))) {
                    commandMapClass = commandMapClass.getSuperclass();
                }
                Field knownCommandsField = commandMapClass.getDeclaredField("knownCommands");
                knownCommandsField.setAccessible(true);
                Map<String, Command> knownCommands = (Map<String, Command>) knownCommandsField.get(commandMap);
                
                // Remove all registered commands
                for (String command : registeredCommands.keySet()) {
                    knownCommands.remove(command);
                    knownCommands.remove("rxmenu:" + command);
                    getLogger().info("Unregistered command /" + command);
                }
            } catch (Exception e) {
                getLogger().warning("Failed to unregister commands: " + e.getMessage());
            }
            
            // The tracked names are cleared even when removal failed, so a later call will not try
            // them again.
            registeredCommands.clear();
        }
    }
}
