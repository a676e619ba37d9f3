/*
 * Exposes squad data to PlaceholderAPI under the identifier TheSquad. "name" gives Main.getSquad,
 * "owner" gives Main.getOwner and "creator" gives the author string. It can register only while
 * TheSquad is loaded.
 */
package bradelia.thesquad;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class PAPI extends PlaceholderExpansion {
    public boolean canRegister() {
        return Bukkit.getPluginManager().getPlugin("TheSquad") != null;
    }
   

	String title = ChatColor.DARK_GRAY + "[" + ChatColor.DARK_AQUA + "Spawn" + ChatColor.DARK_GRAY + "] ";
	
	public boolean persist() { 
		return true; 
	} 
	
	
    public String getAuthor() {
        return "Bradelia";
    }

    public String getIdentifier() {
        return "TheSquad";
    }

    public String getVersion() {
        return "0.1";
    }

    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null)return "<none>";
        if (identifier.equals("creator")) {
            return this.getAuthor();
        }
        if (identifier.equals("name")) {
            return Main.getSquad(player);
        }
        if (identifier.equals("owner")) {
            return Main.getOwner(player);
        }
        return "<none>";
    }
}
