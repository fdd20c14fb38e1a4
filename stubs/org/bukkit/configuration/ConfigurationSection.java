package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection: a view of one map of the YAML tree that JavaPlugin
 * reads and writes with SnakeYAML. Changes go straight into that tree. As in Bukkit, a dot in a path
 * steps into a nested section.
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
	private Object get(String path){
		Object value = values;
		for(String key : path.split("\\.")){
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path){
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public ConfigurationSection createSection(String path){
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		set(path, section);
		return new ConfigurationSection(section);
	}

	public ConfigurationSection createSection(String path, Map<?, ?> map){
		ConfigurationSection section = createSection(path);
		map.forEach((key, value) -> section.set(key.toString(), value));
		return section;
	}

	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		if(get(path) instanceof List<?> value){
			for(Object entry : value){
				list.add(String.valueOf(entry));
			}
		}
		return list;
	}

	public void set(String path, Object value){
		int dot = path.indexOf('.');
		if(dot < 0){
			values.put(path, value);
			return;
		}
		ConfigurationSection parent = getConfigurationSection(path.substring(0, dot));
		(parent == null ? createSection(path.substring(0, dot)) : parent).set(path.substring(dot + 1), value);
	}
}
