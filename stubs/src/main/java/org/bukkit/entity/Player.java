// Stand-in for the Bukkit API: a player of the stand-in server, who prints what they are shown.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements Entity, OfflinePlayer, CommandSender {
	private final String name;
	private final UUID uuid;
	private final boolean op;
	private boolean online = true;
	/** Every message, title and sound this player got, colour codes removed. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());

	public Player(String name, UUID uuid, boolean op) {
		this.name = name;
		this.uuid = uuid;
		this.op = op;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/** An operator holds every node, as a node that no plugin defines is given to operators. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public Location getLocation() {
		return new Location();
	}

	public void sendMessage(String message) {
		show(message);
	}

	public void sendTitle(String title, String subtitle) {
		show("title " + title + " / " + subtitle);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		show("sound " + sound);
	}

	private void show(String text) {
		text = text.replaceAll("\u00a7.", "");
		received.add(text);
		System.out.println("[" + name + "] " + text);
	}
}
