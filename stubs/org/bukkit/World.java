// Stand-in for a flat world of the host, known to Bukkit by its name: ground up to a height, air above, spawn at (0, 64, 0).
package org.bukkit;

import org.bukkit.block.Block;

public class World {
	public enum Environment { NORMAL, NETHER, THE_END }

	private final String name;
	private final Environment environment;
	private final int height;
	private final Material ground;

	public World(String name, Environment environment, int height, Material ground) { this.name = name; this.environment = environment; this.height = height; this.ground = ground; Bukkit.worlds.put(name, this); }
	public String getName() { return name; }
	public Environment getEnvironment() { return environment; }
	public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
	public Block getBlockAt(Location location) { return new Block(location, location.getBlockY() <= height ? ground : Material.AIR); }
	// As the host does, the first free block above the ground.
	public Block getHighestBlockAt(Location location) { return getBlockAt(new Location(this, location.getX(), height + 1, location.getZ())); }
}
