// Stand-in for the Bukkit API: a player; messages to a player print as "[NAME] text", and each
// change of xp prints too.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PlayerInventory inventory;
    private boolean op;
    private int totalExperience;

    public Player(String name, World world) {
        super(EntityType.PLAYER, world.getSpawnLocation());
        this.name = name;
        this.inventory = new PlayerInventory(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    /** True for ops and for the nodes that a plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String node) {
        return op || Bukkit.getServer().isDefaultPermission(node);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public World getWorld() {
        return getLocation().getWorld();
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void giveExp(int amount) {
        setTotalExperience(totalExperience + amount);
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int exp) {
        System.out.println(name + "'s xp went from " + totalExperience + " to " + exp);
        totalExperience = exp;
    }
}
