/*
 * Holds one warp: its name, location, privacy flag and sets of user and group names allowed to use
 * it. A public warp admits anyone. A private one admits its listed users, and the two-argument
 * check also admits anyone sharing a listed group.
 */
package io.github.fenlevan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Location;

public class Warp{
	
	private String name;
	private Location loc;
	private boolean isPrivate;
	private HashSet<String> users;
	private HashSet<String> groups;
	
	public Warp(String warpName, Location location, boolean priv){
		name = warpName;
		loc = location;
		isPrivate = priv;
		
		users = new HashSet<String>();
		groups = new HashSet<String>();
	}
	
	public Warp(String warpName, Location location){
		this(warpName, location, false);
	}
	
	public String getName(){
		return name;
	}
	
	public void addUser(String user){
		users.add(user);
	}
	
	public void addUsers(Collection<String> userList){
		users.addAll(userList);
	}
	
	/**
	 * Builds a new set from the input, so later changes to the caller's collection don't reach the
	 * warp, and duplicates collapse.
	 */
	public void setUserList(Collection<String>userList){
		users = new HashSet<String>(userList);
	}
	
	public boolean removeUser(String user){
		return users.remove(user);
	}
	
	public void addGroup(String group){
		groups.add(group);
	}
	
	public void addGroups(Collection<String> groupList){
		groups.addAll(groupList);
	}
	
	public void setGroupList(Collection<String>groupList){
		groups = new HashSet<String>(groupList);
	}
	
	public boolean removeGroup(String group){
		return groups.remove(group);
	}
	
	public Location getLocation(){
		return loc;
	}
	
	public boolean isPrivate(){
		return isPrivate;
	}
	
	/**
	 * Returns a copy in no fixed order.
	 */
	public List<String> getUserList(){
		return new ArrayList<String>(users);
	}

	public List<String> getGroupList(){
		return new ArrayList<String>(groups);
	}
	
	public boolean canWarp(String user){
		return !isPrivate || users.contains(user);
	}
	
	public boolean canWarp(String user, Collection<String> groupList){
		return canWarp(user) || groupsOverlap(groupList);
	}
	
	/**
	 * removeAll on a copy is true when any name is shared, leaving groups unchanged: {a,b} against
	 * [b] gives true.
	 */
	private boolean groupsOverlap(Collection<String> groupList){
		HashSet<String> temp = new HashSet<String>(groups);
		return temp.removeAll(groupList);
	}
	
}
