// Stand-in for the Bukkit API (not the real one): sync tasks run on the main thread at the tick they
// are due (a tick is 50 ms); async timers run on their own thread. Tasks may be queued from any
// thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private record Task(Plugin plugin, Runnable runnable, long due) {
    }

    private record Timer(Plugin plugin, Future<?> future) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(1, runnable -> {
        Thread thread = new Thread(runnable, "Scheduler async");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public void scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        scheduleSyncDelayedTask(plugin, task, 1);
    }

    public synchronized void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay)));
    }

    public synchronized void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero throws IllegalArgumentException here, while Bukkit runs it every tick.
        timers.add(new Timer(plugin, async.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS)));
    }

    // Runs the sync tasks due at the next tick; what they schedule runs on a later tick.
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.due() <= currentTick && due.add(task));
        }
        for (Task task : due) {
            try {
                task.runnable().run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Task of " + task.plugin().getName() + " failed", e);
            }
        }
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
        timers.removeIf(timer -> timer.plugin() == plugin && timer.future().cancel(true));
    }
}
