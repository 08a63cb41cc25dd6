/*
 * Shows the stored settings of one named spawn: its world, radius, coordinates, speeds, mob,
 * seconds and amount as raw config values, then each potion entry broken into its parts.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class MSpawnViewCE implements CommandExecutor {

    MSpawn plugin;

    public MSpawnViewCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.isOp() && !(sender instanceof ConsoleCommandSender) && !sender.hasPermission("mspawn.view")) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            return true;
        }

        // Exactly one argument is accepted; none or more returns false so the usage text shows.
        if (args.length == 1) {
            // For a name with no entry, every line prints null, as get returns null for an absent
            // path, and no potions follow.
            FileConfiguration fc = this.plugin.getCustomConfig();
            sender.sendMessage("World: " + fc.get("Spawns." + args[0] + ".world"));
            sender.sendMessage("Spawn radius: " + fc.get("Spawns." + args[0] + ".spawnRadius"));
            sender.sendMessage("X: " + fc.get("Spawns." + args[0] + ".x"));
            sender.sendMessage("Y: " + fc.get("Spawns." + args[0] + ".y"));
            sender.sendMessage("Z: " + fc.get("Spawns." + args[0] + ".z"));
            sender.sendMessage("Xspeed: " + fc.get("Spawns." + args[0] + ".xspeed"));
            sender.sendMessage("Yspeed: " + fc.get("Spawns." + args[0] + ".yspeed"));
            sender.sendMessage("Zspeed; " + fc.get("Spawns." + args[0] + ".zspeed"));
            sender.sendMessage("Mob: " + fc.get("Spawns." + args[0] + ".mob"));
            sender.sendMessage("Seconds: " + fc.get("Spawns." + args[0] + ".seconds"));
            sender.sendMessage("Amount: " + fc.get("Spawns." + args[0] + ".amount"));
            showPotions(fc, args[0], sender);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each list entry is split on '/' into name, duration and amplification; create's default
     * 'SPEED/-1/1' prints as Potion:SPEED|Duration:-1|Amplification:1. A missing list comes back
     * empty, so nothing prints.
     */
    private void showPotions(FileConfiguration fc, String node, CommandSender sender) {
        List<String> potions = fc.getStringList("Spawns." + node + ".potions");

        for (String potion : potions) {
            String[] parts = potion.split("/");
            sender.sendMessage("Potion:" + parts[0] + "|Duration:" + parts[1] + "|Amplification:" + parts[2]);

        }

    }
}
