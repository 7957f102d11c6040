// Stand-in for the Bukkit API (not the real one).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Unlike Bukkit, returns no BukkitTask and allows rescheduling.
     */
    public void runTaskLater(Plugin plugin, long delay) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, this, delay);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
    }
}
