/*
 * Teleport commands for a Bukkit server, plus an update check run once at startup. onEnable reads
 * the config and reports the updater's result. onCommand picks a branch by command name, and only
 * players get past its first check. The request commands (tpa, tpahere, tpaall) write into two
 * in-memory fields that tpaccept and tpdeny later read and clear. Both fields keep their contents
 * across calls, so the order of a request and its answer matters.
 */
package net.pridevan.teleportessentials;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.pridevan.teleportessentials.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Pending requests, keyed by the player who must answer, with the requester as the value. Each
	 * answering player holds at most one request, and a newer put replaces the older one. Entries
	 * are removed only by tpaccept or tpdeny.
	 */
	Map<UUID, UUID> requests = new HashMap<>();

	// Answering players whose pending request came from /tpa, which moves the requester.
	Set<UUID> tpaRequests = new HashSet<>();
	
	/**
	 * The default is added before saveDefaultConfig, so check-updates reads as true when the saved
	 * config leaves it out.
	 */
	public void onEnable() {
		
		getConfig().addDefault("check-updates", true);
		saveDefaultConfig();
		
		Updater updater = new Updater(this, 88714, this.getFile(), Updater.UpdateType.DEFAULT, true);
		// The updater is built before the setting is read, and its result is overridden with
		// DISABLED before the switch below reads it.
		if (!getConfig().getBoolean("check-updates")) {
			updater.setAnnounce(false);
			updater.setUpdateResult(Updater.UpdateResult.DISABLED);
		}
				
		// Only three results are logged; any other result is set to DISABLED without a message.
		switch (updater.getResult()) {
		case SUCCESS:
			getLogger().info("Update " + updater.getLatestName() + " is successfully downloaded.");
			break;
		case NO_UPDATE:
			getLogger().info("There is no update available at this moment.");
			break;
		case UPDATE_AVAILABLE:
			getLogger().info("There is a update available!");
			break;
		default:
			updater.setUpdateResult(Updater.UpdateResult.DISABLED);
			break;
		}
	}

	/**
	 * Non-players are turned away before any command name is checked. Every branch returns true,
	 * so false is returned only for a name no branch handles.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You cannot teleport!");
			return true;
		}

		Player p = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("tpall")) {
			if (p.hasPermission("te.tpall")) {
				// The sender is one of the online players, so they are also teleported to their
				// own position and also get the message.
				for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					onlinePlayer.teleport(p);
					onlinePlayer.sendMessage(ChatColor.GREEN + "You are teleported to " + p.getName() + ".");
				}
				p.sendMessage(ChatColor.GREEN + "You teleported everyone to you.");
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tpaall")) {
			if (p.hasPermission("te.tpaall")) {
				p.sendMessage(ChatColor.GREEN + "You have send a teleport request to everyone.");
				// This loop also reaches the sender, so they end up with a pending request from
				// themselves. It replaces whatever request each player had and clears its tpa
				// flag, so accepting moves the accepting player to the sender.
				for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
					onlinePlayer.sendMessage(ChatColor.YELLOW + p.getDisplayName() + " want to teleport to you.");
					onlinePlayer.sendMessage(ChatColor.YELLOW + "Äccept with /tpaccept or Deny with /tpdeny.");
					requests.put(onlinePlayer.getUniqueId(), p.getUniqueId());
					tpaRequests.remove(onlinePlayer.getUniqueId());
				}
				p.sendMessage(ChatColor.GREEN + "You teleported everyone to you.");
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("tpworld")) {
			if (p.hasPermission("te.tpworld")) {
				if (args.length == 0) {
					p.sendMessage(ChatColor.RED + "Please specify a world.");
					return true;
				} else if (args.length > 0) {
					World w = Bukkit.getWorld(args[0]);
					if (w != null) {
						double x = w.getSpawnLocation().getX();
						double y = w.getSpawnLocation().getY();
						double z = w.getSpawnLocation().getZ();
						// The block under the world spawn is checked before teleporting. Air, lava
						// and bedrock there are refused.
						Block b = w.getBlockAt(new Location(w, x, y - 1, z));
						// With a spawn at y = 64, the block at y = 63 is checked. A solid block
						// that is neither lava nor bedrock sends the player straight to the spawn
						// coordinates. Otherwise the block at y = 62 decides the outcome: if it is
						// not netherrack and the world is a nether, the highest block there is
						// used; every other case is refused.
						if (b != null && b.getType() != Material.AIR && b.getType() != Material.LAVA && b.getType() != Material.BEDROCK) {
							p.teleport(new Location(w, x, y, z));
							p.sendMessage(ChatColor.GREEN + "You are teleported to world: " + w.getName() + ".");
						} else {
							if (b.getRelative(BlockFace.DOWN).getType() != Material.NETHERRACK) {
								if (w.getEnvironment() == World.Environment.NETHER) {
									// getBlockY gives a whole number, so y loses any fraction,
									// while x and z keep the spawn's decimals.
									y = w.getHighestBlockAt(new Location(w, x, y, z)).getLocation().getBlockY();
									p.teleport(new Location(w, x, y, z));
									p.sendMessage(ChatColor.GREEN + "You are teleported to world: " + w.getName() + ".");
								} else {
									p.sendMessage(ChatColor.RED + "There is no block at that place. Or it's dangerous.");
									return true;
								}
							} else {
								p.sendMessage(ChatColor.RED + "There is no block at that place. Or it's dangerous.");
								return true;
							}
						}
					} else {
						p.sendMessage(ChatColor.RED + "'" + args[0] + "' does not exists.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("tppos")) {
			if (p.hasPermission("te.tppos")) {
				// Arguments after the third are ignored. The coordinates apply in the sender's
				// current world, and their range is not checked.
				if (args.length < 3) {
					p.sendMessage(ChatColor.RED + "Please specify the coordinates to teleport.");
					return true;
				} else if (args.length >= 3) {
					// All three values are parsed before the teleport, so "/tppos 10 abc 5" moves
					// no one and only prints the number error.
					try {
						double x = Double.parseDouble(args[0]);
						double y = Double.parseDouble(args[1]);
						double z = Double.parseDouble(args[2]);
						p.teleport(new Location(p.getWorld(), x, y, z));
						p.sendMessage(ChatColor.GREEN + "You are teleported to:");
						p.sendMessage(ChatColor.GREEN + "X: " + x);
						p.sendMessage(ChatColor.GREEN + "Y: " + y);
						p.sendMessage(ChatColor.GREEN + "Z: " + z);
					} catch (NumberFormatException e) {
						p.sendMessage(ChatColor.RED + "It must be a number.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}

		if (cmd.getName().equalsIgnoreCase("tpaccept")) {
			if (p.hasPermission("te.accept")) {
				// When the requester is offline, the request stays in the map and the player is
				// told they have none.
				if (requests.containsKey(p.getUniqueId()) && Bukkit.getPlayer(requests.get(p.getUniqueId())) != null) {
					// The value comparison uses ==, not equals. Only the matching entry's value is
					// used, so whichever entry matches first, it names the same requester this
					// player holds.
					for (Map.Entry<UUID, UUID> entry : requests.entrySet()) {
						if (requests.get(p.getUniqueId()) == entry.getValue()) {
							// remove returns true only for a /tpa request, which moves the
							// requester to the accepting player. Requests from tpahere or tpaall
							// move the accepting player to the requester instead. Removing here
							// also clears the flag.
							if (tpaRequests.remove(p.getUniqueId())) {
								Bukkit.getPlayer(entry.getValue()).teleport(p);
								p.sendMessage(ChatColor.GREEN + Bukkit.getPlayer(entry.getValue()).getName() + " is teleported to you.");
							} else {
								p.teleport(Bukkit.getPlayer(entry.getValue()));
								p.sendMessage(ChatColor.GREEN + "You are teleported to " + Bukkit.getPlayer(entry.getValue()).getName());
							}
							Bukkit.getPlayer(entry.getValue()).sendMessage(ChatColor.GREEN + p.getName() + " has your teleport request accepted.");
							requests.remove(p.getUniqueId());
							// the map was modified, so iteration must stop here
							break;
						}
					}
				} else {
					p.sendMessage(ChatColor.RED + "You haven't any teleport requests.");
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tpdeny")) {
			if (p.hasPermission("te.deny")) {
				// The tpa flag is not cleared on deny. Each request command sets or clears it
				// whenever it stores a new request, so the flag is always correct for the next
				// one.
				if (requests.containsKey(p.getUniqueId()) && Bukkit.getPlayer(requests.get(p.getUniqueId())) != null) {
					for (Map.Entry<UUID, UUID> entry : requests.entrySet()) {
						if (requests.get(p.getUniqueId()) == entry.getValue()) {
							p.sendMessage(ChatColor.GREEN + "You have the teleport request of " + Bukkit.getPlayer(entry.getValue()).getName() + " denied.");
							Bukkit.getPlayer(entry.getValue()).sendMessage(ChatColor.GREEN + p.getName() + " has your teleport request denied.");
							requests.remove(p.getUniqueId());
							// the map was modified, so iteration must stop here
							break;
						}
					}
				} else {
					p.sendMessage(ChatColor.RED + "You haven't any teleport requests.");
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tpa")) {
			if (p.hasPermission("te.tpa")) {
				if (args.length == 0) {
					p.sendMessage(ChatColor.RED + "You must specify a player.");
				} else {
					// A player can name themselves here and so store a request they answer
					// themselves.
					Player t = Bukkit.getPlayer(args[0]);
					if (t != null) {
						p.sendMessage(ChatColor.GREEN + "You have send a teleport request to " + t.getName() + ".");
						t.sendMessage(ChatColor.YELLOW + p.getDisplayName() + " want to teleport to you.");
						t.sendMessage(ChatColor.YELLOW + "Äccept with /tpaccept or Deny with /tpdeny.");
						// This replaces any request t already had pending, including one from
						// another player.
						requests.put(t.getUniqueId(), p.getUniqueId());
						tpaRequests.add(t.getUniqueId());
					} else {
						p.sendMessage(ChatColor.RED + "That player is not online.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tpahere")) {
			if (p.hasPermission("te.tpahere")) {
				if (args.length == 0) {
					p.sendMessage(ChatColor.RED + "You must specify a player.");
				} else {
					Player t = Bukkit.getPlayer(args[0]);
					if (t != null) {
						p.sendMessage(ChatColor.GREEN + "You have send a teleport request to " + t.getName() + ".");
						t.sendMessage(ChatColor.YELLOW + p.getDisplayName() + " want to teleport you to him.");
						t.sendMessage(ChatColor.YELLOW + "Äccept with /tpaccept or Deny with /tpdeny.");
						// Unlike a /tpa request, accepting it teleports the accepting player to the
						// requester.
						requests.put(t.getUniqueId(), p.getUniqueId());
						tpaRequests.remove(t.getUniqueId());
					} else {
						p.sendMessage(ChatColor.RED + "That player is not online.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tp")) {
			if (p.hasPermission("te.tp")) {
				if (args.length == 0) {
					p.sendMessage(ChatColor.RED + "You must specify a player.");
				} else {
					Player t = Bukkit.getPlayer(args[0]);
					if (t != null) {
						p.teleport(t);
						p.sendMessage(ChatColor.GREEN + "You are teleported to " + t.getName() + ".");
					} else {
						p.sendMessage(ChatColor.RED + "That player is not online.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("tphere")) {
			if (p.hasPermission("te.tphere")) {
				if (args.length == 0) {
					p.sendMessage(ChatColor.RED + "You must specify a player.");
				} else {
					Player t = Bukkit.getPlayer(args[0]);
					if (t != null) {
						t.teleport(p);
						p.sendMessage(ChatColor.GREEN + t.getName() + " is teleported to you.");
					} else {
						p.sendMessage(ChatColor.RED + "That player is not online.");
					}
				}
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		if (cmd.getName().equalsIgnoreCase("rtp")) {
			if (p.hasPermission("te.tphere")) {
				// The sender counts among the online players, so the array has at least one entry
				// and nextInt never gets zero. With 3 players online, nextInt(3) returns 0 to 2,
				// which can pick the sender themselves.
				Player t = Bukkit.getOnlinePlayers()[new Random().nextInt(Bukkit.getOnlinePlayers().length)];
				p.teleport(t);
				p.sendMessage(ChatColor.GREEN + "You are randomly teleported to " + t.getName() + ".");
			} else {
				p.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			}
			return true;
		}
		
		return false;
	}

}
