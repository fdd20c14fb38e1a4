package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server, and the start of the stand-in console. It does the host's part
 * and no more: loads the plug-in that plugin.yml names into plugins/NAME/, registers a Permission
 * provider, enables it, then takes typed lines (see README.md) as players and the console until
 * stop or the end of input, and disables it.
 */
public class Server {

	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender(){
		public String getName(){
			return "console";
		}

		public void sendMessage(String message){
			System.out.println("[console] " + message);
		}
	};
	private JavaPlugin plugin;

	/** The worlds named here are loaded before the plug-in, as a server loads its own. */
	public Server(String... worldNames){
		for(String name : worldNames){
			worlds.put(name, new World(name));
		}
		servicesManager.register(Permission.class, new Permission());
	}

	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		Server server = new Server(args);
		server.load(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && server.handle(line)){
		}
		server.stop();
	}

	@SuppressWarnings("unchecked")
	public JavaPlugin load(File pluginsFolder) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		((Map<String, Map<String, String>>) description.get("commands")).forEach((command, values) ->
			commands.put(command, new Command(command, values.get("usage"))));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		plugin.setEnabled(true);
		return plugin;
	}

	/** Runs one typed line; false for stop. */
	public boolean handle(String line){
		String[] words = line.split(" ");
		if(words[0].equals("stop")){
			return false;
		}
		else if(words[0].equals("join") && words.length >= 6){
			try{
				join(words);
			}
			catch(NumberFormatException e){
				System.out.println("Not a location: " + line);
			}
			return true;
		}

		// A tab line keeps a trailing empty word, as a client sends it; a command line drops it.
		boolean tab = line.startsWith("tab ");
		String rest = tab ? line.substring(4) : line;
		int slash = rest.indexOf(" /");
		if(slash < 0){
			System.out.println("Unknown line: " + line);
			return true;
		}
		String name = rest.substring(0, slash);
		CommandSender sender = name.equals("console") ? console : getPlayer(name);
		String[] parts = rest.substring(slash + 2).split(" ", tab ? -1 : 0);
		Command command = commands.get(parts[0].toLowerCase());
		String[] args = Arrays.copyOfRange(parts, 1, parts.length);

		if(sender == null || command == null){
			System.out.println("Unknown player or command: " + line);
		}
		else if(!plugin.isEnabled()){
			System.out.println("The plug-in is disabled.");
		}
		else try{
			if(tab){
				System.out.println(plugin.onTabComplete(sender, command, parts[0], args));
			}
			else if(!plugin.onCommand(sender, command, parts[0], args)){
				sender.sendMessage(command.getUsage());
			}
		}
		catch(RuntimeException e){
			System.out.println("An internal error occurred while attempting to perform this command: " + e);
		}
		return true;
	}

	/** join PLAYER WORLD X Y Z [nodes] [groups], each list comma-separated or - for none. */
	private void join(String[] words){
		World world = worlds.computeIfAbsent(words[2], World::new);
		Location location = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0);
		servicesManager.getRegistration(Permission.class).getProvider().give(words[1], list(words, 6), list(words, 7));
		players.put(words[1].toLowerCase(), new Player(words[1], location));
	}

	private static List<String> list(String[] words, int index){
		return index >= words.length || words[index].equals("-") ? List.of() : Arrays.asList(words[index].split(","));
	}

	public void stop(){
		pluginManager.disablePlugin(plugin);
	}

	public ServicesManager getServicesManager(){
		return servicesManager;
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public Player getPlayer(String name){
		return players.get(name.toLowerCase());
	}

	public World getWorld(String name){
		return worlds.get(name);
	}
}
