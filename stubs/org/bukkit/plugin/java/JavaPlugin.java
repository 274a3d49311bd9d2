// Stand-in for the host's plug-in base class: plugin.yml from the classpath, config.yml and the jar under plugins/.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
	private Config config;

	public void onEnable() {}
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
	public PluginDescriptionFile getDescription() { return description; }
	public File getDataFolder() { return new File("plugins", description.getName()); }
	public File getFile() { return new File("plugins", description.getName() + ".jar"); }
	public Logger getLogger() { return Logger.getLogger(description.getName()); }

	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		getDataFolder().mkdirs();
		if (!file.exists()) io(() -> Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath()));
	}

	// The written config.yml, else the jar's; a default counts where the key is absent.
	public Config getConfig() {
		File file = new File(getDataFolder(), "config.yml");
		// Bukkit loads the jar's config.yml as defaults beneath an existing file; here one or the
		// other is used.
		if (config == null) config = io(() -> {
			try (InputStream in = file.exists() ? Files.newInputStream(file.toPath()) : getClass().getResourceAsStream("/config.yml")) {
				return new Config(new Yaml().load(in));
			}
		});
		return config;
	}

	private static <T> T io(Callable<T> call) {
		try {
			return call.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static class Config extends HashMap<String, Object> {
		Config(Map<String, Object> values) { super(values); }
		public void addDefault(String path, Object value) { putIfAbsent(path, value); }
		/**
		 * Keys are flat here, so a dotted path is not split into sections as Bukkit does.
		 */
		public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }
	}
}
