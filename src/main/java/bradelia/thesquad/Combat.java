/*
 * Stops players in the same squad from hurting each other. For each damage event where one player
 * hits another, it looks up both players' squads and, when they match, cancels the hit and tells
 * the attacker why.
 */
package bradelia.thesquad;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.plugin.Plugin;

public class Combat implements Listener {

	String title = ChatColor.DARK_GRAY + "[" + ChatColor.AQUA + "TheSquad" + ChatColor.DARK_GRAY + "] ";
	private Plugin plugin;
	public Combat(Plugin plugin) {
		this.plugin = plugin;
	}
@EventHandler
public void squadPvP(EntityDamageByEntityEvent e) {
	if(!(e.getDamager() instanceof Player))return;
	if(!(e.getEntity() instanceof Player))return;
	Player attacker = (Player) e.getDamager();
	Player victim = (Player) e.getEntity();
	// Each lookup loads database.yml from disk again.
	String Asquad = Main.getSquad(attacker);
	String Vsquad = Main.getSquad(victim);
	// getSquad returns "<none>" for players without a squad
	if(Asquad == null || Asquad.equals("<none>"))return;
	if(Vsquad == null || Vsquad.equals("<none>"))return;
	// Squad names are compared exactly, as stored strings.
	if(Asquad.equals(Vsquad)) {
		e.setCancelled(true);
		attacker.sendMessage(title + ChatColor.DARK_AQUA + victim.getName() + ChatColor.RED + " is a member of your squad! You can't damage them");
	}
}
}
