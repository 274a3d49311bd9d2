// Stand-in for the host's server: the online players and the worlds, in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Bukkit {
	public static final List<Player> players = new ArrayList<>();
	static final Map<String, World> worlds = new HashMap<>();

	public static Player[] getOnlinePlayers() { return players.toArray(new Player[0]); }
	public static World getWorld(String name) { return worlds.get(name); }

	/**
	 * Only an exact name, ignoring case, matches here; Bukkit also matches a name prefix.
	 */
	public static Player getPlayer(String name) {
		for (Player player : players) if (player.getName().equalsIgnoreCase(name)) return player;
		return null;
	}

	public static Player getPlayer(UUID id) {
		for (Player player : players) if (player.getUniqueId().equals(id)) return player;
		return null;
	}
}
