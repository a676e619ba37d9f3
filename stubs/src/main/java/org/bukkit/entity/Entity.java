// Stand-in for the Bukkit API: something in the world that can be hit.
package org.bukkit.entity;

public interface Entity {
}
