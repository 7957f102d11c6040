// Stand-in for the Bukkit API (not the real one): lower-case labels to commands, which dispatch and
// tab completion read; RxMenu reaches knownCommands by reflection.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; in Bukkit, CommandMap is an interface.
 */
public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    // The name and each alias go under "prefix:label" always, and under the plain label when free.
    public boolean register(String fallbackPrefix, Command command) {
        boolean registered = register(fallbackPrefix, command.getName(), command);
        for (String alias : command.getAliases()) {
            register(fallbackPrefix, alias, command);
        }
        return registered;
    }

    private boolean register(String prefix, String label, Command command) {
        label = label.toLowerCase();
        knownCommands.put(prefix.toLowerCase() + ":" + label, command);
        return knownCommands.putIfAbsent(label, command) == null;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}
