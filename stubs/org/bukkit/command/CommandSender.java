// Stand-in for the host's command sender: a player or the console.
package org.bukkit.command;

public interface CommandSender { void sendMessage(String message); }
