/*
 * Runs the plug-in end to end on the stub server. A local update service on a free port lists the
 * jars written to UPDATES, onEnable runs against it, and console lines drive the teleport
 * commands. Standard output and the TeleportEssentials logger both feed out, so each test reads
 * chat, teleports and update messages from one text. Before every test, setUp empties the plugins
 * folder and the listing and points updater.url at the local service.
 */
package net.pridevan.teleportessentials;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.junit.*;

import stub.Console;
import stub.UpdateService;

public class MainTest {
	/**
	 * The service lists UPDATES for the query projectIds=88714, and DOWNLOADED is where the enable
	 * test expects the fetched jar.
	 */
	private static final File UPDATES = new File("target/updates/88714"), CONFIG = new File("plugins/TeleportEssentials/config.yml"), DOWNLOADED = new File("plugins/update/TeleportEssentials.jar");
	private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private static int port;

	@BeforeClass
	public static void startService() throws IOException {
		// Port 0 lets the system choose a free port, which is read back from the bound address.
		port = UpdateService.start(0, UPDATES.getParentFile()).getAddress().getPort();
		// System.out stays swapped for the whole run, so the stub prints and the handler below all
		// land in out.
		System.setOut(new PrintStream(out, true));
		Logger.getLogger("TeleportEssentials").addHandler(new Handler() {
			public void publish(LogRecord record) { System.out.println(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
	}

	@Before
	public void setUp() throws IOException {
		for (File folder : new File[] { new File("plugins"), UPDATES }) {
			// Sorting in reverse deletes the deepest paths first, because a folder must be empty
			// before it can be deleted.
			if (folder.exists()) Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		UPDATES.mkdirs();
		// This is set again before each test because serviceDownFailsAndStillEnables overrides it.
		System.setProperty("updater.url", "http://127.0.0.1:" + port);
		out.reset();
	}

	/**
	 * The jar's content is its own name, which the enable test compares after the download; out is
	 * not reset here, so the reset in setUp bounds the returned text.
	 */
	private String enable(String latest) throws IOException {
		Files.write(new File(UPDATES, latest + ".jar").toPath(), latest.getBytes());
		new Main().onEnable();
		return out.toString();
	}

	// Runs console lines split at ", " and checks the output.
	private static String expect(String lines, String... expected) {
		out.reset();
		for (String line : lines.split(", ")) Console.run(line);
		String text = out.toString();
		for (String line : expected) assertTrue(text, text.contains(line));
		return text;
	}

	@Test
	public void enableWritesConfigAndDownloadsNewerFile() throws IOException {
		assertTrue(enable("TeleportEssentials v1.1").contains("Update TeleportEssentials v1.1 is successfully downloaded."));
		assertTrue(CONFIG.exists());
		assertEquals("TeleportEssentials v1.1", new String(Files.readAllBytes(DOWNLOADED.toPath())));
	}

	@Test
	public void checkUpdatesFalseMakesNoRequest() throws IOException {
		CONFIG.getParentFile().mkdirs();
		Files.write(CONFIG.toPath(), "check-updates: false".getBytes());
		assertEquals("", enable("TeleportEssentials v1.1"));
	}

	@Test
	public void sameVersionIsNoUpdate() throws IOException {
		assertTrue(enable("TeleportEssentials v1.0").contains("There is no update available at this moment."));
	}

	@Test
	public void serviceDownFailsAndStillEnables() throws IOException {
		// Port 1 on loopback makes opening the listing fail, which Updater logs and turns into
		// FAIL.
		System.setProperty("updater.url", "http://127.0.0.1:1");
		assertTrue(enable("TeleportEssentials v1.1").contains("The update check failed"));
		assertTrue(CONFIG.exists());
	}

	@Test
	public void tpTphereTpallAndTppos() throws Exception {
		// A leading "-" makes carol a non-op, and all three players start at the world spawn 0,
		// 64, 0.
		Console.start("alice", "bob", "-carol");
		expect("alice tppos 1 2 3, bob tp alice, alice tppos 5 5 x", "alice is at world 1.0 2.0 3.0", "bob is at world 1.0 2.0 3.0", "alice: It must be a number.");
		expect("alice tphere carol", "carol is at world 1.0 2.0 3.0", "alice: carol is teleported to you.");
		expect("bob tppos 7 8 9, bob tpall", "alice is at world 7.0 8.0 9.0", "carol is at world 7.0 8.0 9.0");
	}

	@Test
	public void requests() throws Exception {
		Console.start("alice", "bob", "-carol");
		// tpa moves the requester, so alice leaves 1 2 3 for bob at spawn, and the next line
		// checks that bob stayed put.
		String tpa = expect("alice tppos 1 2 3, alice tpa bob, bob tpaccept", "alice is at world 0.0 64.0 0.0", "bob: alice is teleported to you.");
		assertFalse(tpa, tpa.contains("bob is at"));
		expect("alice tpa bob, alice tpahere bob, bob tpaccept", "bob is at world 0.0 64.0 0.0", "bob: You are teleported to alice");
		String all = expect("alice tppos 4 4 4, alice tpaall, bob tpaccept", "carol: alice want to teleport to you.", "bob is at world 4.0 4.0 4.0");
		// An equal first and last index means the "to everyone." message appears at most once.
		assertEquals(all.indexOf("to everyone."), all.lastIndexOf("to everyone."));
		expect("alice tpa bob, bob tpdeny, bob tpaccept", "alice: bob has your teleport request denied.", "bob: You haven't any teleport requests.");
		Console.run("alice tpa bob");
		// Index 0 is alice, who was added first, so the requester goes offline before bob answers.
		Bukkit.players.remove(0);
		expect("bob tpaccept, bob tpdeny", "bob: You haven't any teleport requests.");
	}

	@Test
	public void tpworld() throws Exception {
		Console.start("alice");
		// Nether ground ends at 30, so its highest free block gives y 31; the ground of
		// world_the_end is air, and alice must never land there.
		String out = expect("alice tpworld world, alice tpworld world_nether, alice tpworld world_the_end, alice tpworld nowhere, alice tpworld",
				"alice is at world 0.0 64.0 0.0", "alice is at world_nether 0.0 31.0 0.0", "alice: You are teleported to world: world_nether.",
				"alice: There is no block at that place. Or it's dangerous.", "alice: 'nowhere' does not exists.", "alice: Please specify a world.");
		assertFalse(out, out.contains("world_the_end 0"));
	}

	@Test
	public void rtpAndRefusals() throws Exception {
		Console.start("alice", "-carol");
		String out = expect("alice rtp, console tp alice, carol tp alice, carol rtp",
				"alice: You are randomly teleported to", "console: You cannot teleport!", "carol: You do not have permission to do this.");
		assertFalse(out, out.contains("carol is at"));
	}
}
