package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: a view of one map of the YAML tree that JavaPlugin
 * reads and writes with SnakeYAML. Changes go straight into that tree.
 */
public class ConfigurationSection {

	private final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values){
		this.values = values;
	}

	/** The keys of this section alone; deep listing is not needed here. */
	public Set<String> getKeys(boolean deep){
		return values.keySet();
	}

	/** The live map behind this section. */
	public Map<String, Object> getValues(boolean deep){
		return values;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path){
		Object value = values.get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public ConfigurationSection createSection(String path){
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		values.put(path, section);
		return new ConfigurationSection(section);
	}

	public String getString(String path){
		Object value = values.get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(values.get(path));
	}

	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		if(values.get(path) instanceof List<?> value){
			for(Object entry : value){
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	public void set(String path, Object value){
		values.put(path, value);
	}
}
