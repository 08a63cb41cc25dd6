/*
 * Handles the reload command by re-reading config.yml and Spawns.yml, pointing the spawn handler
 * at the new custom config and rebuilding its tasks.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Reads config.yml and Spawns.yml again and restarts the spawn tasks from them.
 */
public class MSpawnReloadCE implements CommandExecutor {

    MSpawn plugin;

    public MSpawnReloadCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A sender is refused only when it lacks the permission, is not op and is not the console;
        // any one of these lets it through.
        if (!sender.hasPermission("mspawn.reload") && !sender.isOp() && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            // Returning true on both paths means Bukkit never prints the command's usage text.
            return true;
        }

        plugin.reloadConfig();
        plugin.reloadCustomConfig();
        // The handler keeps the config reference it was last given, so it is refreshed from the
        // plugin before create reads the spawns and schedules tasks.
        plugin.getHandler().reloadConfig(plugin);
        plugin.getHandler().create();
        sender.sendMessage(plugin.getLang().getString("reloadsuccess"));
        return true;
    }
}
