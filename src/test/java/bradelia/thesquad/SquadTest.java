package bradelia.thesquad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job of the plugin, as the stand-in server loads it from target/classes. */
class SquadTest {
	@TempDir
	File dir;
	StandInServer server;
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	final PrintStream out = System.out;

	@BeforeEach
	void captureConsole() {
		System.setOut(new PrintStream(console, true));
	}

	@AfterEach
	void restoreConsole() {
		System.setOut(out);
	}

	void start(boolean placeholderApi) throws Exception {
		server = new StandInServer(dir);
		server.start(placeholderApi);
		server.load(new File("target/classes").toURI().toURL());
	}

	File data(String name) {
		return new File(dir, "plugins/TheSquad/" + name);
	}

	@Test
	void startAndStop() throws Exception {
		start(false);
		assertEquals("notifyUpdates: true\n", Files.readString(data("Config.yml").toPath()));
		assertTrue(data("database.yml").isFile());
		assertTrue(console.toString().contains("No placeholders registered as you don't have"));
		server.stop();
		assertTrue(console.toString().contains("Squad successfully unloaded!"));
	}
}
