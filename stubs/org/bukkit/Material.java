// Stand-in for the host's block types.
package org.bukkit;

public enum Material { AIR, STONE, LAVA, BEDROCK, NETHERRACK }
