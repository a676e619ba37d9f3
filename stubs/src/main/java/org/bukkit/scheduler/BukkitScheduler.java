// Stand-in for the Bukkit API: runs delayed tasks as the server's ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable runnable) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + delay, task));
		return ++lastId;
	}

	/** Advances one tick and runs the tasks that are due; a failing task is reported. */
	public void tick() {
		tick++;
		List<Task> due = tasks.stream().filter(task -> task.due <= tick).toList();
		tasks.removeAll(due);
		for (Task task : due) {
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
