/*
 * Warns the console, and online players holding the "op" permission, when a newer plugin version
 * is published. notifyJoin starts updateNotify when such a player joins. updateNotify reads
 * Config.yml, stops if notifyUpdates is false, fetches the first line from the configured URL and
 * compares it with the built-in version. Only the one-argument constructor sets plugin, which both
 * methods need.
 */
package bradelia.thesquad;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class UpdateChecker implements Listener {     
	
	 String title = ChatColor.DARK_GRAY + "[" + ChatColor.AQUA + "TheSquad" + ChatColor.DARK_GRAY + "] ";
     Double version = 0.4;
     private Plugin plugin;
     public UpdateChecker(Plugin plugin) {
     this.plugin = plugin;
 }


    public UpdateChecker() throws MalformedURLException {
	}


    public void updateNotify() {
		 File configFile = new File(plugin.getDataFolder() + "/Config.yml");
         FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);	
         // A missing notifyUpdates key counts as true.
         if(!config.getBoolean("notifyUpdates", true))return;
		 URL updateUrl = null;
		 try {
			// The updateUrl key in Config.yml replaces the built-in address when present.
			updateUrl = new URL(config.getString("updateUrl", "https://pastebin.com/raw/Qv8ApG77"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(updateUrl.openStream()))) {

			Double latestVersion;
			// Only the first line is read. For example, "0.5" parses above 0.4 and triggers the
			// notices, while "0.4" sends nothing. An empty response reads as null, becomes "null"
			// and, like any non-number, throws NumberFormatException, which is caught below.
			if ((latestVersion = Double.valueOf(String.valueOf(in.readLine()))) != null) {
				if(latestVersion > version) {
				for(Player online : Bukkit.getOnlinePlayers()){ if(online.hasPermission("op")) 
				{
			    online.sendMessage(" ");
				online.sendMessage(" ");
			    online.sendMessage(title + ChatColor.RED + "Version " + ChatColor.YELLOW + latestVersion + ChatColor.RED + " is out! Please update this plugin as soon as possible");
		        online.sendMessage(" ");
			    online.sendMessage(" ");
				}}
				System.out.println(" ");
			    System.out.println(title + ChatColor.RED + "Version " + ChatColor.YELLOW + latestVersion + ChatColor.RED + " is out! Please update this plugin as soon as possible");
		        System.out.println(" "); 
		        return;
}
				return;
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		}
    
 @EventHandler
    public void notifyJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // Each join by such a player repeats the fetch, off the main thread, and notifies every
        // online holder again.
        if(p.hasPermission("op"))Bukkit.getServer().getScheduler().runTaskAsynchronously(plugin, this::updateNotify);
		return;
    }
}
