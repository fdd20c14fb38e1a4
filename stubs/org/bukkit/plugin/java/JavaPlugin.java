/*
 * A plug-in's host side: setEnabled runs onEnable or onDisable on a change of state, and
 * saveConfig writes the live YAML tree.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's JavaPlugin: the server hands it its name and data folder; its config is
 * the data folder's config.yml, or the jar's default config.yml while there is none, read and
 * written with SnakeYAML. Log lines print to the stand-in server's console.
 */
public class JavaPlugin {

	private Server server;
	private File dataFolder;
	private Logger logger;
	private ConfigurationSection config;
	private boolean enabled;

	public void init(Server server, String name, File dataFolder){
		this.server = server;
		this.dataFolder = dataFolder;
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler(){
			public void publish(LogRecord record){
				System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			public void flush(){
			}

			public void close(){
			}
		});
	}

	public Server getServer(){
		return server;
	}

	public Logger getLogger(){
		return logger;
	}

	public boolean isEnabled(){
		return enabled;
	}

	/** Runs onEnable or onDisable when the state changes, as the server does. */
	public void setEnabled(boolean enabled){
		if(this.enabled != enabled){
			this.enabled = enabled;
			if(enabled){
				onEnable();
			}
			else{
				onDisable();
			}
		}
	}

	public ConfigurationSection getConfig(){
		if(config == null){
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig(){
		File file = new File(dataFolder, "config.yml");
		// Unlike Bukkit, which keeps the jar's config.yml only as defaults, this stub loads it as
		// the config, so saveConfig writes its values.
		try(Reader in = file.exists() ? new FileReader(file, StandardCharsets.UTF_8)
				: new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8)){
			Map<String, Object> values = new Yaml().load(in);
			config = new ConfigurationSection(values == null ? new LinkedHashMap<String, Object>() : values);
		}
		catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig(){
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dataFolder.mkdirs();
		try(Writer out = new FileWriter(new File(dataFolder, "config.yml"), StandardCharsets.UTF_8)){
			new Yaml(options).dump(getConfig().getValues(false), out);
		}
		catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}

	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args){
		return null;
	}
}
