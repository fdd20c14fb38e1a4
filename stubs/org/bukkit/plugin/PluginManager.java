package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: disabling runs the plug-in's onDisable once, and, as on a
 * server, an error thrown there is logged rather than passed on.
 */
public class PluginManager {

	public void disablePlugin(JavaPlugin plugin){
		try{
			plugin.setEnabled(false);
		}
		catch(RuntimeException e){
			plugin.getLogger().severe("Error while disabling: " + e);
		}
	}
}
