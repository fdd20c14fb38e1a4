package io.github.fenlevan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class superSimpleWarps extends JavaPlugin {

	private HashMap<String, Warp> warps;
	private HashMap<String, ConfigurationSection> unloadedWarps;
	public static Permission permission = null;
	private HashMap<String, ArrayList<String> > playerWarpCache;
	private boolean warpCacheNeedsUpdate;

	/**
	 * Looks up the Vault Permission provider. This returns false when no plugin registers one, and
	 * every command check depends on it.
	 */
	private boolean setupPermissions(){
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if(permissionProvider != null){
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}

	public void onEnable() {
		if(!setupPermissions()){
			getLogger().severe("Couldn't load permissions, disabling self.");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}

		//Load warps
		loadWarps();

		playerWarpCache = new HashMap<String, ArrayList<String> >();
		warpCacheNeedsUpdate = false;

	}

	public void onDisable() {
		//Save warps, unless none were loaded.
		if(warps != null){
			saveWarps();
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(cmd.getName().equalsIgnoreCase("warp")){ //Warp to a location if it exists and the player has permission to warp there
			if(args.length < 1){
				sender.sendMessage("Please specify a warp to travel to.");
				return false;
			}
			else if(!(sender instanceof Player)){
				sender.sendMessage("Only players can warp, silly!");
				return true;
			}
			else if(!permission.has(sender, "superSimpleWarps.user")){
				sender.sendMessage("You do not have the power to warp.");
				return true;
			}

			Player player = (Player) sender;
			// Warps are keyed by lowercase name, so lookup ignores case while Warp.getName keeps
			// the typed spelling.
			Warp warp = warps.get(args[0].toLowerCase());

			if(warp == null){
				sender.sendMessage("That warp does not exist.");
				return true;
			}
			else if(!playerCanWarp(player, warp)){
				sender.sendMessage("You do not have the power to warp there.");
				return true;
			}

			player.teleport(warp.getLocation());
			sender.sendMessage("Successfully warped.");
			return true;
		}
		else if(cmd.getName().equalsIgnoreCase("warps")){
			getLogger().info(args.toString());

			if(args.length < 1){
				sender.sendMessage("Please specify a valid warp command.");
				return false;
			}
			else if(args[0].equalsIgnoreCase("list")){ //List the warps that the sender has permission to use.
				if(!permission.has(sender, "superSimpleWarps.user")){
					sender.sendMessage("You do not have the power to warp.");
					return true;
				}

				int page;
				try{
					page = args.length > 1 ? Integer.parseInt(args[1]) : 1;
				}
				catch(NumberFormatException e){
					sender.sendMessage("Please specify a valid page number.");
					return false;
				}
				ArrayList<String> warpList;
				if(!(sender instanceof Player)){
					warpList = new ArrayList<String>(warps.keySet());
					Collections.sort(warpList);
				}
				else{
					warpList = userWarpList((Player) sender);
				}

				// Pages hold 36 names. For example, 40 warps give 39/36+1 = 2 pages, with page 2
				// showing entries 36 to 39; 36 warps give one page, and so does an empty list (-1/36 is 0).
				int pages = (warpList.size() - 1)/36 + 1;
				page = page < 1 ? 1 :
					   page > pages ? pages :
					   page;

				sender.sendMessage("Page " + page + " out of " + pages + ":");

				int start = (page - 1)*36;
				int end = page*36;
				// The last page is usually short, so end is capped at the list size.
				end = end > warpList.size() ? warpList.size() : end;
				sender.sendMessage(warpList.subList(start, end).toString());

				if(page < pages){
					sender.sendMessage("Use /warps list " + (page+1) + " to see more.");
				}

				return true;
			}

			// Everything below needs the admin node. list sits above this check so plain users can
			// reach it.
			if(!permission.has(sender, "superSimpleWarps.admin")){
				sender.sendMessage("You don't have the power to manipulate warps.");
				return true;
			}
			else if(args[0].equalsIgnoreCase("reload")){ //Reload the plugin's config, effectively reloading all warp data.
				reloadConfig();
				loadWarps();
				sender.sendMessage("Successfully reloaded.");
				return true;
			}

			if(args.length < 2){
				sender.sendMessage("Please specify a valid warp command.");
				return false;
			}

			if(args[0].equalsIgnoreCase("set")){ //Set a warp of the given name to the location the sender is standing.
				if(!(sender instanceof Player)){
					sender.sendMessage("Only players can set warps, silly!");
					return true;
				}

				String warpName = args[1];
				// A dot in a config path steps into a nested section, so the warp could not be loaded back.
				if(warpName.contains(".")){
					sender.sendMessage("Warp names can't contain dots.");
					return true;
				}
				boolean isPrivate = args.length > 2 && args[2].equalsIgnoreCase("-p");
				Player player = (Player) sender;

				Warp warp = new Warp(warpName, player.getLocation(), isPrivate);
				warp.addUser(sender.getName());

				// A name that differs only in case replaces the existing warp. The creator is
				// added as a user so a private warp stays usable by them.
				warps.put(warpName.toLowerCase(), warp);
				// Any change to the warp map or to a warp's users or groups must set this.
				// Otherwise /warps list and tab completion keep serving the old per-player lists.
				warpCacheNeedsUpdate = true;
				sender.sendMessage("Warp successfully set.");
				return true;
			}
			else if(args[0].equalsIgnoreCase("delete")){ //Remove a warp of the given name.
				String warpName = args[1];

				if(warps.remove(warpName.toLowerCase()) == null){
					sender.sendMessage("That warp doesn't exist.");
					return false;
				}

				warpCacheNeedsUpdate = true;
				sender.sendMessage("Warp successfully removed.");
				return true;
			}

			if(args.length < 3){
				sender.sendMessage("Please specify a valid warp command.");
				return false;
			}

			if(args[0].equalsIgnoreCase("add")){ //Add a list of players or groups to the given warp's user list.
				Warp warp = warps.get(args[1].toLowerCase());

				if(warp == null){
					sender.sendMessage("That warp doesn't exist.");
					return false;
				}

				String[] addList = args[2].split(",");
				for(String p:addList){
					// Entries are comma-separated with no spaces. A g: prefix marks a group, so
					// g:builders adds the group builders.
					if(p.startsWith("g:")){
						warp.addGroup(p.substring(2));
					}
					else{
						warp.addUser(p);
					}
				}

				warpCacheNeedsUpdate = true;
				sender.sendMessage("Successfully added users and groups to warp.");
				return true;
			}
			else if(args[0].equalsIgnoreCase("remove")){ //Remove a list of players or groups from the given warp's user list.
				Warp warp = warps.get(args[1].toLowerCase());

				if(warp == null){
					sender.sendMessage("That warp doesn't exist.");
					return false;
				}

				String[] removeList = args[2].split(",");
				for(String p:removeList){
					if(p.startsWith("g:")){
						warp.removeGroup(p.substring(2));
					}
					else{
						warp.removeUser(p);
					}
				}

				warpCacheNeedsUpdate = true;
				sender.sendMessage("Successfully removed users and groups from warp.");
				return true;
			}
			else if(args[0].equalsIgnoreCase("send")){ //Send the specified player to the specified warp
				// Admins may send anyone to any warp; the warp's access list is not checked here.
				Player target = getServer().getPlayer(args[1]);
				Warp warp = warps.get(args[2].toLowerCase());

				if(target == null){
					sender.sendMessage("Player is not online.");
					return false;
				}

				if(warp == null){
					sender.sendMessage("That warp does not exist.");
					return false;
				}

				target.teleport(warp.getLocation());
				target.sendMessage(sender.getName() + " has warped you.");
				sender.sendMessage(target.getName() + " has successfully been warped.");
				return true;
			}
		}

		return false;
	} 

	public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
		if(!(sender instanceof Player)){
			return null;
		}

		if(cmd.getName().equalsIgnoreCase("warp")){
			if(args.length == 1){
				getLogger().info(args[0]);
				getLogger().info(userTabCompleteWarpList((Player) sender, args[0]).toString());
				return userTabCompleteWarpList((Player) sender, args[0]); //warps for a user
			}
		}
		else if(cmd.getName().equalsIgnoreCase("warps")){
			// In /warps send <player> <warp>, the third argument is the warp name.
			if(args.length == 3 && args[0].equalsIgnoreCase("send")){
				return userTabCompleteWarpList((Player) sender, args[2]); //warps for a user, send case
			}
			else if(args.length != 2){
				return null;
			}
			else if(		args[0].equalsIgnoreCase("set") || 
						    args[0].equalsIgnoreCase("delete") || 
						    args[0].equalsIgnoreCase("add") || 
						    args[0].equalsIgnoreCase("remove")){
				return userTabCompleteWarpList((Player) sender, args[1]); //warps for a user
			}
		}
		return null;
	}

	public void loadWarps(){

		//Gather our warp data
		ConfigurationSection warpList = this.getConfig().getConfigurationSection("warps");
		// getKeys(false) returns only the top-level warp names, not their nested fields.
		int numWarps = warpList.getKeys(false).size();
		warps = new HashMap<String, Warp>(numWarps); //Initialize warp list
		unloadedWarps = new HashMap<String, ConfigurationSection>();

		getLogger().info("Loading " + numWarps + " warps.");


		//Fill warp list with warps from config
		for(String warpName:warpList.getKeys(false)){
			ConfigurationSection warpSection = warpList.getConfigurationSection(warpName);

			String locText = warpSection.getString("location");
			Location loc = locText == null ? null : locationFromString(locText);
			boolean isPrivate = warpSection.getBoolean("private");
			List<String> users = warpSection.getStringList("users");
			List<String> groups = warpSection.getStringList("groups");

			if(loc == null){ //Skip warps without a location or a loaded world
				if(locText != null){
					unloadedWarps.put(warpName, warpSection);
				}
				continue;
			}

			Warp warp = new Warp(warpName, loc, isPrivate);
			if(users != null){
				warp.setUserList(users);
			}
			if(groups != null){
				warp.setGroupList(groups);
			}
			warps.put(warpName.toLowerCase(), warp);	
		}

		getLogger().info("Successfully loaded " + warps.size() + " warps.");

		// Reloading replaces every Warp, so the cached per-player lists must be rebuilt.
		warpCacheNeedsUpdate = true;
	}

	public void saveWarps(){
		getLogger().info("Saving " + warps.size() + " warps.");

		//Gather our warp data
		ConfigurationSection warpList = this.getConfig().createSection("warps");
		ArrayList<String> keys = new ArrayList<String>(warps.keySet());
		Collections.sort(keys);

		//Fill list with our warpList
		for(String warpKey:keys){
			Warp warp = warps.get(warpKey);
			ConfigurationSection warpSection = warpList.createSection(warp.getName());

			// Stored as Location.toString(), and locationFromString must parse exactly that text
			// back.
			warpSection.set("location",warp.getLocation().toString());
			warpSection.set("private", warp.isPrivate());
			warpSection.set("users", warp.getUserList());
			warpSection.set("groups", warp.getGroupList());
		}

		// Warps skipped on load because their world wasn't loaded are written back as they were,
		// unless a warp of that name has been set since.
		for(String warpName:unloadedWarps.keySet()){
			if(!warps.containsKey(warpName.toLowerCase())){
				warpList.createSection(warpName, unloadedWarps.get(warpName).getValues(false));
			}
		}

		//Write warps to config.
		saveConfig();

		getLogger().info("Successfully saved " + warpList.getKeys(false).size() + " warps.");
	}

	/**
	 * Expects text like ...{name=world},x=1.0,y=64.0,z=-3.5,pitch=0.0,yaw=90.0}. Each split keeps
	 * only the text after its marker, so the fields must be read in this order. Gives null when no
	 * loaded world has that name.
	 */
	public Location locationFromString(String loc){
		double x,y,z;
		float pitch, yaw;
		World world;

		//Parses the text produced by Location.toString()
		loc = loc.split("name=")[1];
		String[] parts = loc.split("}");
		world = getServer().getWorld(parts[0]);
		if(world == null){
			return null;
		}

		loc = loc.split("x=")[1];
		parts = loc.split(",");
		x = Double.parseDouble(parts[0]);

		loc = loc.split("y=")[1];
		parts = loc.split(",");
		y = Double.parseDouble(parts[0]);

		loc = loc.split("z=")[1];
		parts = loc.split(",");
		z = Double.parseDouble(parts[0]);

		loc = loc.split("pitch=")[1];
		parts = loc.split(",");
		pitch = Float.parseFloat(parts[0]);

		loc = loc.split("yaw=")[1];
		parts = loc.split("}");
		yaw = Float.parseFloat(parts[0]);

		// The Location constructor takes yaw before pitch, which is the reverse of the text order.
		return new Location(world, x, y, z, yaw, pitch);
	}

	/**
	 * Admins bypass the access list. Groups are only consulted when the permission backend
	 * supports them.
	 */
	public boolean playerCanWarp(Player player, Warp warp){
		if(permission.has(player, "superSimpleWarps.admin")){
			return true;
		}

		if(permission.hasGroupSupport()){
			return warp.canWarp(player.getName(), Arrays.asList(permission.getPlayerGroups(player)));
		}
		else{
			return warp.canWarp(player.getName());
		}

	}

	public ArrayList<String> userWarpList(Player player){

		//If our warp cache is up to date and has the player in it, throw that in and forget about it.
		if(!warpCacheNeedsUpdate && playerWarpCache.containsKey(player.getName())){
			return playerWarpCache.get(player.getName());
		}
		else if(warpCacheNeedsUpdate){
			playerWarpCache = new HashMap<String, ArrayList<String> >(); //Jettison the cache if the main list has updated.
			warpCacheNeedsUpdate = false;
		}

		ArrayList<String> keys = new ArrayList<String>(warps.keySet());
		Collections.sort(keys);
		ArrayList<String> userList = new ArrayList<String>(keys.size());

		for(String warpKey:keys){
			Warp warp = warps.get(warpKey);
			if(playerCanWarp(player, warp)){
				userList.add(warp.getName());
			}
		}

		// The stored list itself is returned, so callers must copy it before editing, as
		// userTabCompleteWarpList does.
		playerWarpCache.put(player.getName(), userList);
		return userList;
	}

	public ArrayList<String> userTabCompleteWarpList(Player player, String partial){
		ArrayList<String> keys = new ArrayList<String>(userWarpList(player));
		getLogger().info(keys.toString());

		// Removing an entry shifts the next one into slot i, so i-- keeps it from being skipped.
		// With partial sp or SP, Spawn becomes spawn; with Sp it stays Spawn.
		for(int i = 0; i < keys.size(); ++i){ //Purge out things that definitely don't begin with the String
			if(keys.get(i).startsWith(partial)){
			}
			else if(keys.get(i).toLowerCase().startsWith(partial.toLowerCase())){ //Rewrite ones that do with different capitalization
				keys.set(i, keys.get(i).toLowerCase());
			}
			else{
				keys.remove(i);
				i--;
			}
		}
		return keys;
	}

}
