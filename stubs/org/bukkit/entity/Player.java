// Stand-in for an online player: an op holds every permission and another player none; messages and teleports are printed.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final boolean op;
	/**
	 * A new random id is made per object, while Bukkit keeps one id per account.
	 */
	private final UUID id = UUID.randomUUID();
	private Location location;

	public Player(String name, boolean op, Location location) { this.name = name; this.op = op; this.location = location; }
	public String getName() { return name; }
	public String getDisplayName() { return name; }
	public UUID getUniqueId() { return id; }
	public boolean hasPermission(String permission) { return op; }
	public Location getLocation() { return location; }
	public World getWorld() { return location.getWorld(); }
	public void sendMessage(String message) { System.out.println(name + ": " + message); }
	public void teleport(Player target) { teleport(target.getLocation()); }

	public void teleport(Location to) {
		location = to;
		System.out.println(name + " is at " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
	}
}
