package net.pridevan.teleportessentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import net.pridevan.teleportessentials.updater.Updater;
import stub.UpdateService;

public class MainTest {
	private static final File UPDATES = new File("target/updates/88714");
	private static final File CONFIG = new File("plugins/TeleportEssentials/config.yml");
	private static final File DOWNLOADED = new File("plugins/update/TeleportEssentials.jar");
	private static final StringBuilder log = new StringBuilder();
	private static int port;

	@BeforeClass
	public static void startService() throws IOException {
		port = UpdateService.start(0, UPDATES.getParentFile()).getAddress().getPort();
		Logger.getLogger("TeleportEssentials").addHandler(new Handler() {
			public void publish(LogRecord record) { log.append(record.getMessage()).append('\n'); }
			public void flush() {}
			public void close() {}
		});
	}

	@Before
	public void setUp() throws IOException {
		for (Path folder : new Path[] { Paths.get("plugins"), UPDATES.toPath() }) {
			if (Files.exists(folder)) Files.walk(folder).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		UPDATES.mkdirs();
		System.setProperty("updater.url", "http://127.0.0.1:" + port);
		log.setLength(0);
	}

	private void enable(String latest) throws IOException {
		Files.write(new File(UPDATES, latest + ".jar").toPath(), latest.getBytes());
		new Main().onEnable();
	}

	@Test
	public void enableWritesConfigAndDownloadsNewerFile() throws IOException {
		enable("TeleportEssentials v1.1");
		assertTrue(CONFIG.exists());
		assertEquals("TeleportEssentials v1.1", new String(Files.readAllBytes(DOWNLOADED.toPath())));
		assertTrue(log.toString(), log.toString().contains("Update TeleportEssentials v1.1 is successfully downloaded."));
	}

	@Test
	public void checkUpdatesFalseMakesNoRequest() throws IOException {
		CONFIG.getParentFile().mkdirs();
		Files.write(CONFIG.toPath(), "check-updates: false\n".getBytes());
		enable("TeleportEssentials v1.1");
		assertFalse(DOWNLOADED.exists());
		assertEquals("", log.toString());
	}

	@Test
	public void sameVersionIsNoUpdate() throws IOException {
		enable("TeleportEssentials v1.0");
		assertFalse(DOWNLOADED.exists());
		assertTrue(log.toString(), log.toString().contains("There is no update available at this moment."));
	}

	@Test
	public void serviceDownStillEnables() {
		System.setProperty("updater.url", "http://127.0.0.1:1");
		Main main = new Main();
		main.onEnable();
		assertTrue(CONFIG.exists());
		assertTrue(log.toString(), log.toString().contains("The update check failed"));
		assertEquals(Updater.UpdateResult.FAIL, new Updater(main, 88714, main.getFile(), Updater.UpdateType.DEFAULT, true).getResult());
	}
}
