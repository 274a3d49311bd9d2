// Stand-in for a block of the host's worlds.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
	private final Location location;
	private final Material type;

	public Block(Location location, Material type) { this.location = location; this.type = type; }
	public Material getType() { return type; }
	/**
	 * This keeps fractions, while Bukkit gives the block's whole-number coordinates.
	 */
	public Location getLocation() { return location; }
	public Block getRelative(BlockFace face) { return location.getWorld().getBlockAt(new Location(location.getWorld(), location.getX(), location.getY() + face.modY, location.getZ())); }
}
