/*
 * Lists the names of all spawns, each prefixed with a running index from 0, by reading the direct
 * children of the Spawns section in the custom config.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class MSpawnListCE implements CommandExecutor {

    MSpawn plugin;

    public MSpawnListCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("mspawn.list") && !sender.isOp() && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            return true;
        }

        FileConfiguration fc = this.plugin.getCustomConfig();
        int i = 0;

        // getKeys(false) returns only the top-level spawn names, not nested nodes such as x or
        // armor.head; the index is only for display.
        for (String s : fc.getConfigurationSection("Spawns").getKeys(false)) {
            sender.sendMessage(Integer.toString(i++) + "-" + s);
        }

        return true;
    }
}
