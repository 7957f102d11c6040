// Stand-in for a Minecraft server (not the real one): loads the plug-in jars in ./plugins, keeps the
// online players, runs commands through its command map, ticks the scheduler and reads console
// lines from standard input. README.md lists the console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private Player player;
    private volatile boolean stopped;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print((record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Each new server replaces the static one, so a test can build one per run.
        // Bukkit.setServer refuses to set a second server.
        Bukkit.server = this;
    }

    // Loads the jars in ./plugins, then runs one console line a tick, after that tick's tasks, so
    // what a line schedules for the next tick runs before the next line. The end of input stops.
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                in.lines().forEach(lines::add);
            } catch (Exception e) {
                server.logger.warning("Console: " + e);
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            Thread.sleep(50);
            server.scheduler.tick();
            String line = lines.poll();
            if (line != null) {
                server.handle(line);
            }
        }
        System.exit(0);
    }

    // Reads plugin.yml from the loader, makes its main class, registers its commands and
    // permissions, then enables it.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, values) -> {
            if (Boolean.TRUE.equals(values.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        constructor.setAccessible(true);
        for (Map.Entry<String, Map<String, Object>> entry
                : ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).entrySet()) {
            // Command aliases in plugin.yml are not read here, unlike Bukkit, which registers them
            // as well.
            PluginCommand command = constructor.newInstance(entry.getKey(), plugin);
            command.setDescription((String) entry.getValue().getOrDefault("description", ""));
            command.setUsage((String) entry.getValue().getOrDefault("usage", ""));
            command.setPermission((String) entry.getValue().get("permission"));
            commandMap.register(name, command);
        }
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error enabling " + name, e);
        }
        return plugin;
    }

    // One console line: the stand-in's own words act as the player who joined last (or was named
    // by "as"); a line starting with "/" is that player typing; anything else the console runs.
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> {
                    player = new Player(words[1], words.length > 2 && words[2].equals("op"));
                    players.put(words[1], player);
                    logger.info(words[1] + " joined the game");
                }
                case "as" -> player = players.getOrDefault(words[1], player);
                case "tab" -> print("[tab] " + String.join(", ", tabComplete(player, line.substring(line.indexOf('/') + 1))));
                case "cursor" -> {
                    player.setItemOnCursor(new ItemStack(Material.valueOf(words[1])));
                    player.getItemOnCursor().setAmount(words.length > 2 ? Integer.parseInt(words[2]) : 1);
                }
                case "click" -> player.click(Integer.parseInt(words[1]), words.length > 2 && words[2].equals("shift"),
                        words.length > 2 && words[2].equals("right"));
                case "drag" -> player.drag(Material.valueOf(words[1]), Arrays.stream(words, 2, words.length).map(Integer::valueOf).toList());
                case "close" -> player.closeInventory();
                case "view" -> printView(player);
                case "stop" -> stop();
                default -> {
                    if (line.startsWith("/")) {
                        // Typing a line closes the open view first, as the game's client does.
                        player.closeInventory();
                        dispatchCommand(player, line.substring(1));
                    } else if (!line.isBlank()) {
                        dispatchCommand(console, line.trim());
                    }
                }
            }
        } catch (Exception e) {
            print("Error: " + e);
        }
    }

    private void printView(Player viewer) {
        InventoryView view = viewer.getOpenInventory();
        print("[view " + viewer.getName() + "] " + view.getTitle());
        for (int rawSlot = 0; rawSlot < view.countSlots(); rawSlot++) {
            ItemStack item = view.getInventory(rawSlot).getItem(view.convertSlot(rawSlot));
            if (item != null) {
                print("  " + rawSlot + ": " + item);
            }
        }
        print("  cursor: " + viewer.getItemOnCursor());
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Every dispatch is logged here, console ones included. In CraftBukkit this line is logged
        // when a player types a command, not by dispatchCommand.
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        String[] words = commandLine.split(" ");
        Command command = commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Error running /" + commandLine, e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    // The words after the label go to the command's completer; a trailing space is an empty word.
    public List<String> tabComplete(CommandSender sender, String text) {
        int space = text.indexOf(' ');
        Command command = space < 0 ? null : commandMap.getCommand(text.substring(0, space));
        return command == null ? List.of() : command.tabComplete(sender, text.substring(0, space), text.substring(space + 1).split(" ", -1));
    }

    // Disables the plug-ins and cancels their tasks.
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            logger.info("Disabling " + plugin.getName());
            try {
                plugin.onDisable();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Error disabling " + plugin.getName(), e);
            }
            scheduler.cancelTasks(plugin);
        }
        plugins.clear();
        stopped = true;
    }

    public void print(String line) {
        out.println(line);
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public Logger getLogger() {
        return logger;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }
}
