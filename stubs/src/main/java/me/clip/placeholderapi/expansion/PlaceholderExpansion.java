// Stand-in for PlaceholderAPI: the base of an expansion that fills %identifier_params% placeholders.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
	public abstract String getIdentifier();

	public abstract String getAuthor();

	public abstract String getVersion();

	public boolean canRegister() {
		return true;
	}

	public boolean persist() {
		return false;
	}

	public String onPlaceholderRequest(Player player, String params) {
		return null;
	}

	/** Keeps this expansion when PlaceholderAPI is loaded and canRegister allows it. */
	public boolean register() {
		PlaceholderAPI api = (PlaceholderAPI) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
		if (api == null || !canRegister()) return false;
		api.expansions.put(getIdentifier().toLowerCase(), this);
		return true;
	}
}
