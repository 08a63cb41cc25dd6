// Stand-in for the Bukkit API: repeating tasks, counted in ticks of which the server runs 20 a
// second.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin);
    }

    public List<BukkitTask> getPendingTasks() {
        return tasks;
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : tasks) {
            if (t.nextTick <= currentTick && tasks.contains(t)) {
                t.nextTick = currentTick + t.period;
                t.task.run();
            }
        }
    }
}
