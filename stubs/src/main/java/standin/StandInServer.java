// Stand-in for a Bukkit server: loads the plugin jars in plugins/, runs their commands, events and
// delayed tasks, and takes its steps from a console on standard input, one line a step.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
	private static final CommandSender CONSOLE = new CommandSender() {
	};
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	/** Every player seen since the start, by name in lower case. */
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();

	/** A server working in the folder, whose plugins/ holds the plugin jars and their data folders. */
	public StandInServer(File folder) {
		this.folder = folder;
		Bukkit.setServer(this);
	}

	/** Enables PlaceholderAPI when asked, then loads and enables every jar in plugins/. */
	public void start(boolean placeholderApi) throws Exception {
		if (placeholderApi) enable("PlaceholderAPI", new PlaceholderAPI());
		File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) return;
		Arrays.sort(jars);
		for (File jar : jars) load(jar.toURI().toURL());
	}

	/** Loads the plugin at the address, a jar or a folder of classes, with a class loader of its own, and enables it. */
	public JavaPlugin load(URL url) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		if (declared != null) declared.keySet().forEach(name -> commands.put(String.valueOf(name).toLowerCase(), plugin));
		enable((String) description.get("name"), plugin);
		return plugin;
	}

	private void enable(String name, JavaPlugin plugin) {
		plugin.init(this, new File(folder, "plugins/" + name));
		pluginManager.addPlugin(name, plugin);
		plugin.onEnable();
		plugins.add(plugin);
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	/** A player joins; the same name has the same UUID on every start, as on an offline-mode server. */
	public Player join(String name, boolean op) {
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		Player player = new Player(name, uuid, op);
		players.put(name.toLowerCase(), player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) {
		Player player = getPlayer(name);
		if (player != null) player.setOnline(false);
	}

	/** The sender types the command line, such as "/squad create abcd"; the label is the typed name. */
	public void command(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		if (plugin == null) {
			System.out.println("Unknown command: " + words[0]);
			return;
		}
		plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Fires the hit of one player on another and answers whether it was cancelled. */
	public boolean hit(String attacker, String victim) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(getPlayer(attacker), getPlayer(victim));
		pluginManager.callEvent(event);
		return event.isCancelled();
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) scheduler.tick();
	}

	/** One console line: join, quit, hit, papi, a player's command or the console's own. */
	public void console(String line) {
		String[] words = line.trim().split("\\s+", 3);
		try {
			switch (words[0]) {
				case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
				case "quit" -> quit(words[1]);
				case "hit" -> System.out.println(words[1] + " hit " + words[2] + (hit(words[1], words[2]) ? ": cancelled" : ": not cancelled"));
				case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(getPlayer(words[1]), words[2]));
				case "" -> { }
				default -> {
					if (words[0].startsWith("/")) {
						command(CONSOLE, line);
					} else if (getPlayer(words[0]) == null) {
						System.out.println(words[0] + " is not online");
					} else {
						command(getPlayer(words[0]), line.trim().substring(words[0].length()));
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public Collection<Player> getOnlinePlayers() {
		return players.values().stream().filter(Player::isOnline).toList();
	}

	@Override
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	@Override
	public Player getPlayer(String name) {
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	/** Starts in the working folder (--placeholderapi adds PlaceholderAPI); ticks run at 20 a second until stop or the end of input. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."));
		ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
		main.submit(() -> {
			server.start(Arrays.asList(args).contains("--placeholderapi"));
			return null;
		}).get();
		main.scheduleAtFixedRate(() -> server.tick(1), 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			String step = line;
			main.submit(() -> server.console(step)).get();
		}
		main.submit(server::stop).get();
		main.shutdownNow();
	}
}
