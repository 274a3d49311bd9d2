// Stand-in for the host's chat colours, which the stand-in console does not show.
package org.bukkit;

public enum ChatColor {
	RED, GREEN, YELLOW;

	/**
	 * Gives "", unlike Bukkit, which gives the colour code.
	 */
	public String toString() { return ""; }
}
