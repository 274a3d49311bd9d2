/*
 * Asks a files service for a project's listing and compares the version in the last entry's name
 * with the one in plugin.yml. When they differ, it downloads that entry into an update folder
 * beside the data folder. getResult runs the check on its first call and keeps the outcome, and a
 * result preset by setUpdateResult means no request is made. Every failure is logged as a warning
 * and returned as FAIL rather than thrown.
 */
package net.pridevan.teleportessentials.updater;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

// When the result is first read, downloads a newer file into the update folder, swapped in at the next start.
public class Updater {

	// The system property updater.url points the check at another address.
	private static final String SERVICE = "https://api.curseforge.com/servermods";

	public enum UpdateType { DEFAULT }

	/**
	 * check yields only SUCCESS, NO_UPDATE or FAIL; the other values arrive only through
	 * setUpdateResult.
	 */
	public enum UpdateResult { SUCCESS, NO_UPDATE, UPDATE_AVAILABLE, DISABLED, FAIL }

	private final JavaPlugin plugin;
	private final int projectId;
	private final File file;
	private boolean announce;
	/**
	 * Null until getResult or setUpdateResult fills it.
	 */
	private UpdateResult result;
	private String latestName;

	public Updater(JavaPlugin plugin, int projectId, File file, UpdateType type, boolean announce) {
		this.plugin = plugin;
		this.projectId = projectId;
		this.file = file;
		this.announce = announce;
	}

	public void setAnnounce(boolean announce) { this.announce = announce; }

	public void setUpdateResult(UpdateResult result) { this.result = result; }

	public UpdateResult getResult() {
		if (result == null) {
			result = check();
		}
		return result;
	}

	public String getLatestName() { return latestName; }

	private UpdateResult check() {
		try {
			// For example, project 88714 with the default address asks SERVICE +
			// "/files?projectIds=88714".
			URL url = new URL(System.getProperty("updater.url", SERVICE) + "/files?projectIds=" + projectId);
			JSONArray files;
			try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				files = (JSONArray) JSONValue.parse(reader);
			}
			// The last entry is taken as the newest, so an empty array makes get(-1) throw, which
			// ends in FAIL.
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			latestName = (String) latest.get("name");
			// The version is the text after the last " v", so "TeleportEssentials v1.1" gives
			// "1.1"; any mismatch with plugin.yml, older or newer, leads to a download.
			if (latestName.substring(latestName.lastIndexOf(" v") + 2).equals(plugin.getDescription().getVersion())) {
				return UpdateResult.NO_UPDATE;
			}
			// Because update is a sibling of the data folder, plugins/TeleportEssentials gives
			// plugins/update.
			File folder = new File(plugin.getDataFolder().getParentFile(), "update");
			folder.mkdirs();
			try (InputStream in = new URL((String) latest.get("downloadUrl")).openStream()) {
				// The file is saved under the given jar's name, and REPLACE_EXISTING overwrites an
				// earlier download.
				Files.copy(in, new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			if (announce) {
				plugin.getLogger().info("Downloaded " + latestName + " into " + folder + ".");
			}
			return UpdateResult.SUCCESS;
		} catch (Exception e) {
			plugin.getLogger().warning("The update check failed: " + e);
			return UpdateResult.FAIL;
		}
	}
}
