// Stand-in for the host's block faces, with the step in y that each makes.
package org.bukkit.block;

public enum BlockFace {
	DOWN(-1);

	public final int modY;
	BlockFace(int modY) { this.modY = modY; }
}
