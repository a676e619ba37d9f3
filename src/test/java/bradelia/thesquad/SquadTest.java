/*
 * Tests drive the plugin built into target/classes through a server started in a fresh temporary
 * folder for each test. Each test starts the server, joins players, types commands, and checks the
 * text each player received and the YAML files the plugin writes under plugins/TheSquad.
 * System.out is swapped for a buffer before each test and restored after it, so tests can also
 * check what the plugin logs. The helpers build on one another: type keeps only the messages one
 * command added, reply checks that slice for some text, and squad creates a squad and brings each
 * member in by invite and then join.
 */
package bradelia.thesquad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job of the plugin, as the stand-in server loads it from target/classes. */
class SquadTest {
	/**
	 * JUnit gives each test a new empty folder, so every test starts with no config or database
	 * file; only a second start within one test sees earlier files.
	 */
	@TempDir
	File dir;
	StandInServer server;
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Kept before captureConsole replaces System.out, so restoreConsole can put it back; players
	 * print what they are shown to System.out too, so it also lands in the buffer.
	 */
	final PrintStream out = System.out;

	@BeforeEach
	void captureConsole() {
		// Autoflush makes each println visible in console.toString() at once.
		System.setOut(new PrintStream(console, true));
	}

	@AfterEach
	void restoreConsole() {
		System.setOut(out);
	}

	/**
	 * Constructing the server registers it with Bukkit. start enables PlaceholderAPI when asked,
	 * and then load reads plugin.yml from the classes folder, so PlaceholderAPI is already present
	 * when the plugin enables.
	 */
	void start(boolean placeholderApi) throws Exception {
		server = new StandInServer(dir);
		server.start(placeholderApi);
		server.load(new File("target/classes").toURI().toURL());
	}

	/**
	 * Tests assume plugin.yml names the plugin TheSquad, because the server gives each plugin a
	 * data folder named after it.
	 */
	File data(String name) {
		return new File(dir, "plugins/TheSquad/" + name);
	}

	/**
	 * Each '#' becomes the player's UUID, so "Invite#" reads the key "Invite" followed by the
	 * UUID; the file is read again on every call, so only what the plugin has saved is seen.
	 */
	String db(Player player, String key) {
		return YamlConfiguration.loadConfiguration(data("database.yml")).getString(key.replace("#", player.getUniqueId().toString()));
	}

	/** What the player got from typing the command. */
	String type(Player player, String command) {
		// Messages before this index came from earlier steps; only those the command added
		// synchronously, to this player, are returned.
		int seen = player.received.size();
		server.command(player, command);
		return String.join("\n", player.received.subList(seen, player.received.size()));
	}

	void reply(Player player, String command, String expected) {
		String got = type(player, command);
		// The whole reply is the failure message, so a failing test shows what the player actually
		// got.
		assertTrue(got.contains(expected), got);
	}

	String last(Player player) {
		// Throws when the player has received nothing.
		return player.received.get(player.received.size() - 1);
	}

	/**
	 * The name is passed in lower case, and the tests expect the plugin to store it upper-cased
	 * (abcd becomes ABCD); replies are dropped, so a failed step only shows up in later asserts.
	 */
	void squad(Player owner, String name, Player... members) {
		type(owner, "/squad create " + name);
		for (Player member : members) {
			type(owner, "/squad invite " + member.getName());
			type(member, "/squad join " + name);
		}
	}

	@Test
	void startAndStop() throws Exception {
		start(false);
		assertEquals("notifyUpdates: true\n", Files.readString(data("Config.yml").toPath()));
		assertTrue(data("database.yml").isFile());
		assertTrue(console.toString().contains("No placeholders registered as you don't have"));
		server.stop();
		assertTrue(console.toString().contains("Squad successfully unloaded!"));

		// Config.yml now lacks notifyUpdates, yet after the restart it reads back as true, while
		// database.yml keeps its content.
		Files.writeString(data("Config.yml").toPath(), "updateUrl: http://127.0.0.1:1/\n");
		Files.writeString(data("database.yml").toPath(), "kept: yes\n");
		start(false);
		assertEquals("kept: yes\n", Files.readString(data("database.yml").toPath()));
		assertEquals("true", YamlConfiguration.loadConfiguration(data("Config.yml")).getString("notifyUpdates"));
		assertFalse(data("config.yml").exists());
	}

	@Test
	void helpAndWrongUse() throws Exception {
		start(false);
		Player alice = server.join("Alice", false);
		// Help must name eight subcommands: splitting on "/squad " after eight occurrences gives
		// nine pieces.
		assertEquals(9, type(alice, "/squad").split("/squad ").length);
		assertEquals("[TheSQUAD] Unkown argument", type(alice, "/squad foo"));
		// A line starting with "/" is typed by the console sender, which the plugin turns away.
		server.console("/squad list");
		assertTrue(console.toString().contains("This command works for players only"));
	}

	@Test
	void create() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		String got = type(alice, "/squad create abcd");
		assertTrue(got.contains("sound BLOCK_ANVIL_DESTROY") && got.contains("title SQUAD / Squad created!"), got);
		assertEquals("[TheSQUAD] Alice just made a squad called ABCD", last(bob));
		assertEquals("ABCD", db(alice, "#"));
		assertEquals("ABCD", db(alice, "#Squad"));

		reply(bob, "/squad create", "/squad create (squad name)");
		// These length checks bound the names: "abc" (3) is too short and "abcdefgh" (8) is too
		// long, so 4 to 7 letters pass.
		reply(bob, "/squad create abc", "longer than 3");
		reply(bob, "/squad create abcdefgh", "shorter than 8");
		reply(bob, "/squad create null", "Invalid squad name");
		reply(alice, "/squad create efgh", "You already own a squad called ABCD");
		// "Abcd" clashes with ABCD, so existing names are compared without regard to case.
		reply(carol, "/squad create Abcd", "That squad already exists!");
		squad(alice, "abcd", bob);
		reply(bob, "/squad create efgh", "Leave your current squad and try again");
	}

	@Test
	void invite() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd", carol);
		reply(alice, "/squad invite Bob", "They have 30 Seconds to join");
		assertEquals("[TheSQUAD] You have 30 Seconds to join", last(bob));
		assertEquals("ABCD", db(bob, "Invite#"));
		reply(alice, "/squad invite Bob", "already invited");
		// 600 ticks are 30 seconds at 20 ticks a second, enough for the plugin's expiry task to
		// run and clear the invite key.
		server.tick(600);
		assertEquals("[TheSQUAD] Invitation to Bob has expired!", last(alice));
		assertEquals("[TheSQUAD] Invitation from Alice has expired!", last(bob));
		assertNull(db(bob, "Invite#"));

		reply(alice, "/squad invite", "/squad invite (player)");
		reply(alice, "/squad invite Zed", "They're not online");
		reply(bob, "/squad invite Alice", "You're not in a squad");
		// Carol is a member but not the owner, so she may not invite.
		reply(carol, "/squad invite Bob", "Permission denied");
		reply(alice, "/squad invite Carol", "They're already in a squad!");
	}

	@Test
	void join() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd");
		type(alice, "/squad invite Bob");
		reply(bob, "/squad join abcd", "Bob has joined the squad");
		assertEquals("[TheSQUAD] Bob has joined the squad", last(alice));
		assertEquals("ABCD", db(bob, "#Squad"));
		assertNull(db(bob, "Invite#"));
		// After joining, the pending expiry must stay quiet: Alice gets nothing more over the next
		// 600 ticks.
		int seen = alice.received.size();
		server.tick(600);
		assertEquals(seen, alice.received.size());

		reply(carol, "/squad join", "/squad join (squad name)");
		reply(alice, "/squad join abcd", "Leave your current squad and try again!");
		reply(carol, "/squad join abcd", "You were never invited to join that squad!");
	}

	@Test
	void list() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd", bob);
		// Bob goes offline but is still listed, so the list does not depend on who is online.
		server.quit("Bob");
		assertEquals("List of your squad members:\nAlice [OWNER]\nBob", type(alice, "/squad list"));
		reply(carol, "/squad list", "You're not in a squad");
	}

	@Test
	void chat() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd", bob);
		// The sender is echoed their own message along with the other members.
		assertEquals("[TheSQUAD] Bob: hi there all", type(bob, "/squad chat hi there all"));
		assertEquals("[TheSQUAD] Bob: hi there all", last(alice));
		assertTrue(carol.received.stream().noneMatch(message -> message.contains("hi")));

		reply(bob, "/squad chat", "/squad chat (message)");
		reply(carol, "/squad chat hi", "You're not in a squad");
	}

	@Test
	void leave() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false);
		squad(alice, "abcd", bob);
		reply(bob, "/squad leave", "Bob has left the squad!");
		assertEquals("[TheSQUAD] Bob has left the squad!", last(alice));
		assertNull(db(bob, "#Squad"));

		reply(bob, "/squad leave", "You're not in a squad!");
		// The owner cannot leave and must disband instead.
		reply(alice, "/squad leave", "You're the squad owner");
	}

	@Test
	void kick() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), dave = server.join("Dave", false);
		squad(alice, "abcd", bob);
		reply(alice, "/squad kick", "/squad kick (player)");
		reply(alice, "/squad kick Zed", "They're not online");
		reply(alice, "/squad kick Dave", "They're not in your squad!");
		reply(dave, "/squad kick Dave", "You're not in a squad");
		reply(alice, "/squad kick Alice", "You can't kick yourself from the squad!");
		reply(bob, "/squad kick Dave", "Permission denied");

		reply(alice, "/squad kick Bob", "Bob has been kicked from the squad by the owner!");
		assertEquals("[TheSQUAD] Bob has been kicked from the squad by the owner!", last(bob));
		assertNull(db(bob, "#Squad"));
	}

	@Test
	void disband() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd", bob);
		reply(bob, "/squad disband", "Permission denied");
		reply(carol, "/squad disband", "You're not in a squad");

		// Bob is offline when the squad is disbanded, yet no trace of ABCD may remain in the
		// database, and the name can then be created again.
		server.quit("Bob");
		reply(alice, "/squad disband", "Squad disbanded by the owner! You're no longer in a squad");
		assertFalse(Files.readString(data("database.yml").toPath()).contains("ABCD"));
		reply(alice, "/squad create abcd", "Squad created!");
	}

	@Test
	void friendlyFire() throws Exception {
		start(false);
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		server.join("Dave", false);
		squad(alice, "abcd", bob);
		squad(carol, "efgh");
		// hit answers whether the event was cancelled: only a hit between members of the same
		// squad is stopped.
		assertTrue(server.hit("Alice", "Bob"));
		assertEquals("[TheSquad] Bob is a member of your squad! You can't damage them", last(alice));
		assertFalse(server.hit("Alice", "Carol"));
		assertFalse(server.hit("Dave", "Alice"));
	}

	@Test
	void updateNotice() throws Exception {
		// An array, so the handler lambda reads the version the test sets later.
		String[] version = {"0.5"};
		CountDownLatch answer = new CountDownLatch(1);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			try {
				// The answer is held until the latch opens, bounded at 5 seconds, so the test can
				// check that the join returned before any notice arrived.
				answer.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			exchange.sendResponseHeaders(200, version[0].length());
			exchange.getResponseBody().write(version[0].getBytes());
			exchange.close();
		});
		http.start();
		try {
			start(false);
			String url = "updateUrl: http://127.0.0.1:" + http.getAddress().getPort() + "/\n";
			// Written after start, so the plugin must read the setting at join time; only
			// updateUrl is set here.
			Files.writeString(data("Config.yml").toPath(), url);
			// The join is not held up while the address answers.
			Player alice = server.join("Alice", true);
			assertTrue(alice.received.isEmpty());
			answer.countDown();
			// The async tasks run one after another on a single thread, so once this returns the
			// update check has finished.
			server.getScheduler().awaitAsync();
			String notice = "Version 0.5 is out! Please update this plugin as soon as possible";
			assertEquals("[TheSquad] " + notice, alice.received.get(2));
			assertTrue(console.toString().contains(notice));
			int seen = alice.received.size();
			assertTrue(server.join("Bob", false).received.isEmpty());
			assertEquals(seen, alice.received.size());

			// With 0.4 at the address no notice is sent, and with 0.5 again notifyUpdates false
			// suppresses it.
			version[0] = "0.4";
			Player carol = server.join("Carol", true);
			server.getScheduler().awaitAsync();
			assertTrue(carol.received.isEmpty());
			version[0] = "0.5";
			Files.writeString(data("Config.yml").toPath(), "notifyUpdates: false\n" + url);
			Player dave = server.join("Dave", true);
			server.getScheduler().awaitAsync();
			assertTrue(dave.received.isEmpty());
		} finally {
			// Stopped in finally so the port is freed even when an assert fails.
			http.stop(0);
		}
	}

	@Test
	void placeholders() throws Exception {
		start(true);
		assertTrue(console.toString().contains("Placeholders loaded successfully!"));
		Player alice = server.join("Alice", false), bob = server.join("Bob", false), carol = server.join("Carol", false);
		squad(alice, "abcd", bob);
		String text = "%thesquad_name% %thesquad_owner% %thesquad_creator%";
		assertEquals("ABCD Alice Bradelia", PlaceholderAPI.setPlaceholders(bob, text));
		assertEquals("<none> <none> Bradelia", PlaceholderAPI.setPlaceholders(carol, text));
	}
}
