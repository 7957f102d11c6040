// Stand-in for the Bukkit API (not the real one): whoever can view an inventory.
package org.bukkit.entity;

public interface HumanEntity {
    String getName();
}
