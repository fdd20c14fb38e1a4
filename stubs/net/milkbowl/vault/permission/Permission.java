package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's Permission service. On a real server a permissions plug-in provides it
 * through Vault; here it answers from the nodes and groups that the stand-in server gives each
 * player as they join, and the console holds every node.
 */
public class Permission {

	private final Map<String, List<String>> nodes = new HashMap<String, List<String>>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();

	public void give(String player, List<String> playerNodes, List<String> playerGroups){
		nodes.put(player, playerNodes);
		groups.put(player, playerGroups);
	}

	public boolean has(CommandSender sender, String node){
		return !(sender instanceof Player) || nodes.get(sender.getName()).contains(node);
	}

	public boolean hasGroupSupport(){
		return true;
	}

	public String[] getPlayerGroups(Player player){
		return groups.get(player.getName()).toArray(new String[0]);
	}
}
