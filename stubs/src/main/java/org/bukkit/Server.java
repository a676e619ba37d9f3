// Stand-in for the Bukkit API: only the members the plugin calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Collection<Player> getOnlinePlayers();

	/** Every player seen since the start, the online ones as their Player. */
	OfflinePlayer[] getOfflinePlayers();

	/** The online player of that name, in any case, or null. */
	Player getPlayer(String name);
}
