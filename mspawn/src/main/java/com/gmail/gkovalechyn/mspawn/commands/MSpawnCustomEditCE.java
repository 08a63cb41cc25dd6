/*
 * Handles free-form edits of an existing spawn: each argument after the spawn name is a node:value
 * pair written under Spawns.<name>.<node> in the custom config, after which the file is saved. All
 * pairs are checked for shape before any is applied, so a malformed pair leaves the in-memory
 * config untouched.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class MSpawnCustomEditCE implements CommandExecutor {

    MSpawn plugin;

    public MSpawnCustomEditCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // <name> "node":"value"
        if (!sender.hasPermission("mspawn.customedit") && !sender.isOp() && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(plugin.getLang().getString("nospawn"));
            return true;
        }

        String spawn = args[0];
        String[] parts;
        FileConfiguration fc = plugin.getCustomConfig();

        // A spawn counts as present only if its x coordinate is set, which a successful create
        // writes.
        if (fc.get("Spawns." + args[0] + ".x") == null) {
            // Spawn doesn't exist
            sender.sendMessage(plugin.getLang().getString("spawnnotexist"));
            return true;
        }

        // Every pair needs a node and a value; otherwise nothing is set and the usage shows.
        for (int i = 1; i < args.length; i++) {
            if (args[i].split(":").length < 2)
                return false;
        }

        // Pairs are applied left to right, so a node given twice keeps its last value; with only
        // the spawn name the loop does nothing and the file is saved unchanged.
        for (int i = 1; i < args.length; i++) {
            parts = args[i].split(":");
            update(fc, spawn, parts);

        }

        try {
            fc.save(plugin.getCCFile());
            sender.sendMessage(plugin.getLang().getString("updatesuccess"));
            sender.sendMessage(plugin.getLang().getString("whenready"));
            return true;

        } catch (IOException e) {
            MSpawn.log.log(Level.SEVERE, e.getMessage());
            sender.sendMessage(plugin.getLang().getString("errsave"));
            return true;
        }
    }

    /**
     * Values that parse as a double are stored as numbers, all else as text: 'x:12.5' stores 12.5,
     * 'amount:5' stores 5.0 rather than an int, and 'mob:ZOMBIE' stores the string; anything after
     * a second ':' is dropped.
     */
    private void update(FileConfiguration fc, String spawn, String[] args) {
        try {
            // args[0] = node
            // args[1] = value
            double value = Double.parseDouble(args[1]);
            fc.set("Spawns." + spawn + "." + args[0], value);
        } catch (NumberFormatException e) {
            fc.set("Spawns." + spawn + "." + args[0], args[1]);
        }
    }
}
