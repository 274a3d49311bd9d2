// Stand-in for the server console: enables the plug-in of plugin.yml and runs lines "<player> <command> [args...]".
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
	private static final PluginDescriptionFile description = new PluginDescriptionFile(Console.class.getResourceAsStream("/plugin.yml"));
	private static JavaPlugin plugin;

	public static void start(String... names) throws ReflectiveOperationException {
		World world = new World("world", World.Environment.NORMAL, 63, Material.STONE);
		new World("world_nether", World.Environment.NETHER, 30, Material.NETHERRACK);
		new World("world_the_end", World.Environment.THE_END, 0, Material.AIR);
		plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
		plugin.onEnable();
		Bukkit.players.clear();
		for (String name : names) {
			Bukkit.players.add(new Player(name.replaceFirst("^-", ""), !name.startsWith("-"), world.getSpawnLocation()));
		}
	}

	public static void run(String line) {
		String[] words = line.trim().split("\\s+");
		CommandSender sender = words[0].equals("console") ? message -> System.out.println("console: " + message) : Bukkit.getPlayer(words[0]);
		Map<String, Object> command = words.length < 2 ? null : description.getCommands().get(words[1]);
		if (sender == null || command == null) {
			System.out.println("Unknown player or command");
		} else if (!plugin.onCommand(sender, new Command(words[1]), words[1], Arrays.copyOfRange(words, 2, words.length))) {
			// The usage is sent as written, while Bukkit replaces <command> with the label and
			// skips an empty usage.
			sender.sendMessage((String) command.get("usage"));
		}
	}

	public static void main(String[] args) throws Exception {
		start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) run(line);
	}
}
