// Stand-in for the Bukkit API: only the members the plugin calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();
}
