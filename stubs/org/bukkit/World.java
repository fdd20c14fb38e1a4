package org.bukkit;

/**
 * Stand-in for Bukkit's World: only its name, shown by toString() as a real world shows it.
 */
public class World {

	private final String name;

	public World(String name){
		this.name = name;
	}

	@Override
	public String toString(){
		return "World{name=" + name + "}";
	}
}
