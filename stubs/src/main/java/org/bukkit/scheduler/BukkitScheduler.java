// Stand-in for the Bukkit API: runs delayed tasks as the server's ticks pass, and asynchronous
// tasks one after another on a thread of their own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private record Task(long due, Runnable runnable) {
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private int lastId;
	private final ExecutorService async = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(tick + delay, task));
		return ++lastId;
	}

	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		async.execute(task);
	}

	/** Waits until the asynchronous tasks run so far have ended. */
	public void awaitAsync() throws Exception {
		async.submit(() -> { }).get();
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
