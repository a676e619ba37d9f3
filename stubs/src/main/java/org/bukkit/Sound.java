// Stand-in for the Bukkit API: only the sound the plugin plays.
package org.bukkit;

public enum Sound {
	BLOCK_ANVIL_DESTROY
}
