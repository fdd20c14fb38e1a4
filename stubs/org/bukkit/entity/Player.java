package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player at a location. Messages and teleports print to
 * the stand-in server's console.
 */
public class Player implements CommandSender {

	private final String name;
	private Location location;

	public Player(String name, Location location){
		this.name = name;
		this.location = location;
	}

	public String getName(){
		return name;
	}

	public void sendMessage(String message){
		System.out.println("[" + name + "] " + message);
	}

	public Location getLocation(){
		return location;
	}

	public void teleport(Location to){
		location = to;
		System.out.println(name + " is now at " + to);
	}
}
