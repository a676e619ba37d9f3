/*
 * Runs the plugin's start-up and shutdown and the /squad command, keeping all squad state in
 * database.yml in the data folder. The file holds three kinds of key: the bare player UUID maps to
 * the squad that player owns, the UUID plus "Squad" maps to the squad they belong to, and "Invite"
 * plus the UUID maps to a pending invitation. Each command call loads the file once, checks and
 * edits it, and saves it. Most subcommands then call dbSave. The static getSquad and getOwner read
 * the same file for the combat listener and the placeholders.
 */
package bradelia.thesquad;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
String title = ChatColor.DARK_GRAY + "[" + ChatColor.AQUA + "TheSQUAD" + ChatColor.DARK_GRAY + "] ";
	
	/**
	 * Copies the bundled database.yml into place only when the file is absent, and does nothing
	 * otherwise. Because saveResource is called with false, it never overwrites an existing file,
	 * so calling it after a command's save keeps that save.
	 */
	public void dbSave() {
		File database = new File(getDataFolder() + "/database.yml");
		if(!database.exists()) {
		System.out.println(title + ChatColor.RED + "Unable to find the database file");
		System.out.println(title + ChatColor.GREEN + "Building a new database file...");
		System.out.println(title + ChatColor.GREEN + "Almost complete...");
		this.saveResource("database.yml", false);
		System.out.println(title + ChatColor.AQUA + "New database file successfully built");
		}}
	
	public static String getSquad(Player p) {
		UUID uuid = p.getUniqueId();
		File file = new File(Bukkit.getPluginManager().getPlugin("TheSquad").getDataFolder() + "/database.yml");
		YamlConfiguration db= YamlConfiguration.loadConfiguration(file);
		String squad = db.getString(uuid + "Squad");
		if(squad == null)return "<none>";
		return squad;
	}
	public static String getOwner(Player player) {
		File file = new File(Bukkit.getPluginManager().getPlugin("TheSquad").getDataFolder() + "/database.yml");
		YamlConfiguration db= YamlConfiguration.loadConfiguration(file);
		String squad = getSquad(player);
		if(squad == null)return "<none>";
		for(OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
			UUID ouuid = offline.getUniqueId();
			String osquad = db.getString(String.valueOf(ouuid));
			if(osquad == null)continue;
			if(squad.equals(osquad))return offline.getName();
		}
		return "<none>";
	}
	
	@Override
	public void onEnable() {
		// Config.yml and database.yml are copied from the jar only when missing, so existing
		// settings and squads survive restarts.
		File configFile = new File(this.getDataFolder() + "/Config.yml");
		if(!configFile.exists()) {
			this.saveResource("Config.yml", false);
		}
		File database = new File(getDataFolder() + "/database.yml");
		if(!database.exists()) {
		this.saveResource("database.yml", false);
	System.out.println(title + ChatColor.GREEN + "New database file successfully built!");
	}
		this.getServer().getPluginManager().registerEvents(new UpdateChecker(this), this);
		this.getServer().getPluginManager().registerEvents(new Combat(this), this);
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		
		// getString gives null for a missing key, and String.valueOf turns that into the text
		// "null". So the default true is written only when the key is absent. The same "null" test
		// marks missing keys throughout onCommand.
		if(String.valueOf(config.getString("notifyUpdates")).equals("null")) {
			config.set("notifyUpdates", true);
			try { config.save(configFile); } catch (IOException e) { e.printStackTrace(); }
		}
		// The expansion is created only when PlaceholderAPI is loaded, because PAPI extends a
		// PlaceholderAPI class.
		if(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) { System.out.println(title + ChatColor.RED +"No placeholders registered as you don't have " + ChatColor.GRAY +"PlaceHolderAPI"); }
		else { new PAPI().register();
		System.out.println(title + ChatColor.AQUA + "Placeholders loaded successfully!");
		}
		
        System.out.println(title + ChatColor.GRAY + " Squad successfully loaded!");
	}
    
	@Override
	public void onDisable() {
		System.out.println(title + ChatColor.GRAY + "Squad successfully unloaded!");
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// This one copy is read by every check below. A save writes the whole file from it.
		File file = new File(getDataFolder() + "/database.yml");
		YamlConfiguration db= YamlConfiguration.loadConfiguration(file);
		// Any other label falls through to the final return false.
		if (label.equalsIgnoreCase("squad")) {
			if(!(sender instanceof Player)) { 
				System.out.println(title + ChatColor.GRAY + "This command works for players only");
				return false;
			}
			Player p = (Player) sender;
			if(args.length < 1) {
				p.sendMessage(ChatColor.GRAY + "---------------------------------");
				p.sendMessage(ChatColor.RED + "/squad create (name)" + ChatColor.GRAY +" - Make a new squad!");
				p.sendMessage(ChatColor.RED + "/squad disband" + ChatColor.GRAY +" - Disband your squad!");
				p.sendMessage(ChatColor.RED + "/squad leave" + ChatColor.GRAY +" - Leave your current squad");
				p.sendMessage(ChatColor.RED + "/squad kick (name)" + ChatColor.GRAY +" - Kick someone from your squad!");
				p.sendMessage(ChatColor.RED + "/squad invite (name)" + ChatColor.GRAY +" - Invite friends to your squad");
				p.sendMessage(ChatColor.RED + "/squad join (name)" + ChatColor.GRAY +" - Join a friend's squad");
				p.sendMessage(ChatColor.RED + "/squad list" + ChatColor.GRAY +"- List of your squad members");
				p.sendMessage(ChatColor.RED + "/squad chat (message)" + ChatColor.GRAY +"- Chat with your squad members!");
				p.sendMessage(ChatColor.GRAY + "---------------------------------");
				// Returns false, which Bukkit treats as an unsuccessful command and answers with its
				// usage text if one is set.
				return false;
			}
			
			if(args[0].equals("create")) { 
				if(args.length < 2) {
				p.sendMessage(title + ChatColor.RED + "/squad create (squad name)");
				return false;
			}
				 // Names of 4 to 7 characters pass. For example, "abc" fails here and "abcdefgh"
				 // fails at the next check.
				 if(args[1].length() < 4) {
			p.sendMessage(title + ChatColor.RED +"Squad name must be longer than 3 Characters!");
				return false;
			}	 if(args[1].length() > 7) {
	            	p.sendMessage(title + ChatColor.RED + "Squad name must be shorter than 8 Characters!");
	            	return false;
	            }	 if(args[1].equals("null")) {
	            	 p.sendMessage(title + ChatColor.RED + "Invalid squad name");
	            	 return false;
			}
			    UUID uuid = p.getUniqueId();
				  // This is the ownership key, so only someone who already owns a squad is stopped
				  // here.
				  String squad = db.getString(String.valueOf(uuid));
			       if(!String.valueOf(squad).equals("null")) {
						   p.sendMessage(title +ChatColor.RED + "You already own a squad called " + ChatColor.GRAY + squad);
						   return false;
					   }
			// On each pass, the caller's own membership is checked again before the duplicate
			// test, so a member of any squad is refused. The duplicate test compares the
			// upper-cased name with each known player's membership.
			for(OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
			  UUID ouuid = offline.getUniqueId();
			  String squads = db.getString(ouuid + "Squad");
		      String inSquad = db.getString(uuid + "Squad");
		           if(!String.valueOf(inSquad).equals("null")) {
			    p.sendMessage(title + ChatColor.RED + "Leave your current squad and try again");
			    return false;
			}
	            if(String.valueOf(squads).equals(args[1].toUpperCase())){
	            	p.sendMessage(title +ChatColor.RED + "That squad already exists!");
	            	return false;
			}
		
	}		 db.set(String.valueOf(uuid), args[1].toUpperCase());
		 // The creator gets both an ownership and a membership entry holding the upper-cased name.
		 // For example, "abcd" is stored as "ABCD". Disband, invite, kick and list all read both
		 // entries.
		 db.set(uuid + "Squad", args[1].toUpperCase());
		try {
			db.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		for(Player a : Bukkit.getOnlinePlayers()) {
			a.playSound(a.getLocation(), Sound.BLOCK_ANVIL_DESTROY, 2.0F, 10.0F);
			a.sendMessage(title + ChatColor.RED + p.getName() + ChatColor.GRAY + " just made a squad called " + ChatColor.DARK_AQUA + args[1].toUpperCase());
		}
		 p.sendTitle(ChatColor.RED + "SQUAD", ChatColor.GRAY + "Squad created!");
		 this.dbSave();
		 return true;
	}
			//Disbaning squad
			 if(args[0].equals("disband")) { 
		    // squad holds the owned name and getSquad the membership. Disbanding needs both.
		    UUID uuid = p.getUniqueId();
		 String squad = db.getString(String.valueOf(uuid));
		 String getSquad = db.getString(uuid + "Squad");
		       if(String.valueOf(getSquad).equals("null")) {
		    p.sendMessage(title + ChatColor.RED + "You're not in a squad");
		    return false;
		}
		   if(String.valueOf(squad).equals("null")) {
		    p.sendMessage(title + ChatColor.RED + "Permission denied! Only the squad owner can run this command");
		   return false;
	
		}
		  // Clears membership for every known player of the squad. Offline players are written
		  // through db, reloaded first so that earlier passes are kept. Online ones are written
		  // through a freshly loaded copy and told about the disband.
		  for(OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
			 UUID auuid = offline.getUniqueId(); 
			 // A player without membership reads as "null", which never equals the owned name held
			 // in squad.
			 if(squad.equals(String.valueOf(db.getString(auuid + "Squad"))))
			 {
	             if(!offline.isOnline()) {
	             db = YamlConfiguration.loadConfiguration(file);
	             db.set(auuid + "Squad", null);
	             try {
					db.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	             if(offline.isOnline()) {
	        YamlConfiguration redb= YamlConfiguration.loadConfiguration(file);
	             Player online = (Player)offline;
	             online.sendMessage(title + ChatColor.GRAY + "Squad disbanded by the owner! You're no longer in a squad");
	             // The owner runs the command, so the owner is online and clears their own
	             // ownership key on their own pass, when both sides read the same stored value.
	             if(String.valueOf(redb.getString(String.valueOf(auuid))).equals(String.valueOf(redb.getString(String.valueOf(uuid))))) {
	            	 redb.set(String.valueOf(uuid), null); 
	             }
	             redb.set(auuid + "Squad", null);
	             try {
					redb.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
}}}
		  // Pending invitations to the squad end with it.
		  db = YamlConfiguration.loadConfiguration(file);
		  for(OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
			  if(squad.equals(db.getString("Invite" + offline.getUniqueId()))) db.set("Invite" + offline.getUniqueId(), null);
		  }
		  try {
			db.save(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		  this.dbSave();
		  return true;
}
		//Inviting players
			if(args[0].equals("invite")) {
				if(args.length < 2) {
				p.sendMessage(title + ChatColor.RED + "/squad invite (player)");
				return false;
				}
				Player friend = Bukkit.getPlayer(args[1]);
				if(friend == null) {
					p.sendMessage(title + ChatColor.RED + "They're not online");
					return false;
			}
			UUID uuid = p.getUniqueId();
			UUID fuuid = friend.getUniqueId();
			// squad is what the inviter owns, squad2 the target's membership, and getSquad the
			// inviter's membership.
			String squad = db.getString(String.valueOf(uuid));
			String squad2 = db.getString(fuuid  + "Squad");
			String getSquad = db.getString(uuid + "Squad");
			       if(String.valueOf(getSquad).equals("null")) {
			    p.sendMessage(title +  ChatColor.RED + "You're not in a squad");
			    return false;
			}
			   if(String.valueOf(squad).equals("null")) {
			    p.sendMessage(title + ChatColor.RED + "Permission denied! Only the squad owner can run this command");
			   return false;
		
			}
			   if(!String.valueOf(squad2).equals("null")) {
			    p.sendMessage(title + ChatColor.RED + "They're already in a squad!");
			    return false;
			
			   }
			   // A second invite to the same target is refused only if it names the same squad. An
			   // invite to another squad overwrites the key below.
			   if(String.valueOf(db.getString("Invite" + fuuid)).equals(squad)) {
				   p.sendMessage(title + ChatColor.RED + "That player is already invited to join the squad");
				   return false;
			   }
			   // The stored value is the inviter's membership name, which create wrote equal to
			   // the owned name.
			   db.set("Invite" + fuuid, String.valueOf(db.getString(uuid + "Squad")));
			  try {
				db.save(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			  
			  p.sendMessage(title + ChatColor.GRAY + "You invited " + ChatColor.DARK_AQUA + friend.getName() + ChatColor.GRAY + " to join your squad");
			  friend.sendMessage(title + ChatColor.GRAY + "You've been invited to join " + ChatColor.DARK_AQUA + squad + ChatColor.GRAY + " by " + ChatColor.DARK_AQUA + p.getName());
			  friend.sendMessage(title +  ChatColor.GRAY + "You have " + ChatColor.YELLOW + "30 Seconds" + ChatColor.GRAY +" to join");
			  p.sendMessage(title + ChatColor.GRAY + "They have " + ChatColor.YELLOW + "30 Seconds" + ChatColor.GRAY +" to join");
			  // The delay of 600 ticks matches the 30 seconds announced, at 20 ticks per second.
			  Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run() {
                       // It reloads the file so that a join or disband during the wait is seen. If
                       // the invite key is already gone, the task ends without a message.
                       YamlConfiguration db= YamlConfiguration.loadConfiguration(file);
			           if(String.valueOf(db.getString("Invite" + fuuid)).equals("null")) return;
			           db.set("Invite" + fuuid, null);
			           try {
						db.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
			           p.sendMessage(title + ChatColor.GRAY + "Invitation to " + ChatColor.DARK_AQUA + friend.getName() + ChatColor.GRAY + " has expired!");
			           friend.sendMessage(title + ChatColor.GRAY + "Invitation from " + ChatColor.DARK_AQUA + p.getName() + ChatColor.GRAY + " has expired!");
						} }, 600L); 
              this.dbSave();
			 	return true;	}
			
			if(args[0].equals("join")) { 
				if(args.length < 2) {
					p.sendMessage(title + ChatColor.RED + "/squad join (squad name)");
					return false;
				}
				   UUID uuid = p.getUniqueId();
				   // Only ownership is tested here. Membership is overwritten below.
				   String esquad = db.getString(String.valueOf(uuid));
			       if(!String.valueOf(esquad).equals("null")) {
						   p.sendMessage(title +ChatColor.RED + "Leave your current squad and try again!");
						   return false;
					   }
					   // The invite must equal the upper-cased argument, so "/squad join abcd"
					   // matches a stored "ABCD".
					   if(!String.valueOf(db.getString("Invite" + uuid)).equals(args[1].toUpperCase())) {
						   p.sendMessage(title +ChatColor.RED + "You were never invited to join that squad!");
						   return false;
					   }
				   // The invite is used up, so the expiry task later finds it gone and stays
				   // quiet.
				   db.set("Invite" + uuid, null);
				   db.set(uuid + "Squad", args[1].toUpperCase());
					try {
				    	db.save(file);
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
				   // The joiner's membership is already set in db, so the joiner gets the
				   // announcement too.
				   for(Player online : Bukkit.getOnlinePlayers()) {
					   UUID ouuid = online.getUniqueId();
					   if(String.valueOf(db.getString(uuid + "Squad")).equals(db.getString(ouuid + "Squad")) ) {
					    online.sendMessage(title + ChatColor.DARK_AQUA + p.getName() + ChatColor.GRAY + " has joined the squad");
				  } 
				   }
				    this.dbSave();
				   return true;
					}
//Leaving the squad
			if(args[0].equals("leave")) { 
				UUID uuid = p.getUniqueId();
				  String esquad = db.getString(uuid + "Squad");
			       if(String.valueOf(esquad).equals("null")) {
						   p.sendMessage(title +ChatColor.RED + "You're not in a squad!");
						   return false;
					   }
			       // An owner must use disband instead, since leaving would keep the ownership key
			       // with no matching membership.
			       if(!String.valueOf(db.getString(String.valueOf(uuid))).equals("null")) {
					   p.sendMessage(title + ChatColor.RED + "You're the squad owner. You can't just abondon your squad");
				 return false;
					   }
			       
			       // The announcement goes out before membership is cleared, so the leaver
			       // receives it as well.
			       for(Player online : Bukkit.getOnlinePlayers()) {
			       UUID ouuid =  online.getUniqueId();
			       if(String.valueOf(db.getString(ouuid + "Squad")).equals(db.getString(uuid + "Squad"))) {
			       online.sendMessage(title + ChatColor.DARK_AQUA + p.getName() + ChatColor.GRAY +  " has left the squad!");
			}}
			       
			            db.set(uuid + "Squad", null);
				   try {
					db.save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				   this.dbSave();
				   return true; }
			
			if(args[0].equals("kick")) {
				if(args.length < 2) {
					p.sendMessage(title + ChatColor.RED + "/squad kick (player)");
				return false;
			} 
				 Player friend = Bukkit.getPlayer(args[1]);
				 if(friend == null) {
					 p.sendMessage(title + ChatColor.RED + "They're not online");
					 return false;
				 }
				 UUID uuid = p.getUniqueId();  
				 UUID fuuid = friend.getUniqueId();
					String squad = db.getString(String.valueOf(uuid));
					 String getSquad = db.getString(uuid + "Squad");
					 // Compares the target's membership with the kicker's owned name. If the
					 // kicker owns nothing, both sides can read "null", and the ownership test
					 // below refuses the kick.
					 if(!String.valueOf(db.getString(fuuid + "Squad")).equals(String.valueOf(squad))) {
						 p.sendMessage(title + ChatColor.RED + "They're not in your squad!");
						 return false;
					 }
					 if(String.valueOf(getSquad).equals("null")) {
					       p.sendMessage(title + ChatColor.RED + "You're not in a squad");
					       return false;
					}
					  // Self-kick needs its own test, because an owner's membership equals their
					  // owned name and passes every other check.
					  if(friend.getUniqueId().equals(p.getUniqueId())) {
						    p.sendMessage(title +  ChatColor.RED + "You can't kick yourself from the squad!");
						   return false;
					}
					   if(String.valueOf(squad).equals("null")) {
					    p.sendMessage(title + ChatColor.RED + "Permission denied! Only the squad owner can run this command");
					   return false;
					}
					  if(!squad.equals(String.valueOf(getSquad))) {
						  p.sendMessage(title + ChatColor.RED + "They're not in your squad!");
				       return false;
					
					}
					   // This runs before the target's key is cleared, so the kicked player is
					   // told as well.
					   for(Player online : Bukkit.getOnlinePlayers()) {
						 UUID ouuid = online.getUniqueId();
					   if(String.valueOf(db.getString(ouuid + "Squad")).equals(String.valueOf(db.getString(uuid + "Squad")))) {
						   online.sendMessage(title + ChatColor.DARK_AQUA + friend.getName() + ChatColor.GRAY + " has been kicked from the squad by the owner!");
						     } 
					   }
					   db.set(fuuid  +"Squad", null);
					   try {
						db.save(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.dbSave();
					return true;
			}
			if(args[0].equals("chat")) {
				if(args.length < 2) {
				p.sendMessage(title + ChatColor.RED + "/squad chat (message)");
				return false;
				}
				UUID uuid = p.getUniqueId();
				 String getSquad = db.getString(uuid + "Squad");
				 if(String.valueOf(getSquad).equals("null")) {
					 p.sendMessage(title + ChatColor.RED + "You're not in a squad");
					 return false;
				 }
				 // Extra words are appended to args[1], joined by single spaces.
				 for(int i = 2; i < args.length; i++) {
					 args[1] = args[1] + " " + args[i];
				 }
				 // The sender gets their own message back too, as a member.
				 for(Player online : Bukkit.getOnlinePlayers()) {
					 UUID ouuid = online.getUniqueId();
			     if(String.valueOf(db.getString(ouuid  +"Squad")).equals(String.valueOf(db.getString(uuid + "Squad")))) {
				     online.sendMessage(title + ChatColor.GRAY +  p.getName() + ": " + ChatColor.YELLOW + args[1]);
		}
			 }
			     	this.dbSave();
					 return true;
			}
			
			// Every unmatched subcommand ends here. Only "list" goes on.
			if(!args[0].equals("list")) {
				p.sendMessage(title + ChatColor.RED + "Unkown argument");
				return false;
			}
				UUID uuid = p.getUniqueId();
				String getSquad = db.getString(uuid + "Squad");
				 if(String.valueOf(getSquad).equals("null")) {
					 p.sendMessage(title + ChatColor.RED + "You're not in a squad");
					 return false;
				 }
				 p.sendMessage(ChatColor.DARK_AQUA + "List of your squad members:"); 
				 // All known players are scanned, offline ones included. A member whose ownership
				 // key equals the squad name is tagged as owner.
				 for(OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
					 UUID ouuid = offline.getUniqueId();
					 if(String.valueOf(db.getString(ouuid + "Squad")).equals(String.valueOf(getSquad))) {
                
						 if(String.valueOf(db.getString(String.valueOf(ouuid))).equals(String.valueOf(getSquad))) {
                    
							 p.sendMessage(ChatColor.AQUA + offline.getName() + ChatColor.GRAY + ChatColor.ITALIC + " [OWNER]"); 
						}else {
						p.sendMessage(ChatColor.AQUA + offline.getName());
				}	 
					 }
					 
}
				 return true;
}
		// Reached only when the label is not "squad".
		return false;
		}
}
