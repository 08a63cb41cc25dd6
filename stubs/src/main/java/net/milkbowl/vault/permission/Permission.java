// Stand-in for Vault's Permission: groups kept in memory; each change is printed. A new player is
// in the group "default", and the primary group is the player's first.
package net.milkbowl.vault.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class Permission {

    private final Map<String, List<String>> groups = new HashMap<>();

    private List<String> groupsOf(Player player) {
        return groups.computeIfAbsent(player.getName(), n -> new ArrayList<>(List.of("default")));
    }

    public boolean playerInGroup(Player player, String group) {
        return groupsOf(player).contains(group);
    }

    public String getPrimaryGroup(Player player) {
        List<String> g = groupsOf(player);
        return g.isEmpty() ? null : g.get(0);
    }

    public boolean playerAddGroup(Player player, String group) {
        if (groupsOf(player).contains(group)) return false;
        groupsOf(player).add(group);
        System.out.println("[Vault] " + player.getName() + " added to group " + group);
        return true;
    }

    public boolean playerRemoveGroup(Player player, String group) {
        boolean removed = groupsOf(player).remove(group);
        if (removed) System.out.println("[Vault] " + player.getName() + " removed from group " + group);
        return removed;
    }
}
