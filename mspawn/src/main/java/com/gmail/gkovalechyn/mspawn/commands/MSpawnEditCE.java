/*
 * Handles the basic edit command, which rewrites only the mob, amount and seconds of a spawn that
 * already exists and leaves position, speeds, armor and potions untouched; other nodes go through
 * the custom edit command. The change is then saved to the custom config file.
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

public class MSpawnEditCE implements CommandExecutor {

    MSpawn instance;

    public MSpawnEditCE(MSpawn instance) {
        this.instance = instance;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.isOp() && !(sender instanceof ConsoleCommandSender) && !sender.hasPermission("mspawn.edit")) {
            sender.sendMessage(this.instance.getLang().getString("nopermission"));
            return true;
        }

        // Four arguments are needed, in the same order as create: name, mob, amount, seconds.
        if (args.length < 4) {
            return false;
        }

        FileConfiguration fc = this.instance.getCustomConfig();

        // Existence is judged by the world node that create writes first.
        if (!fc.contains("Spawns." + args[0] + ".world")) {
            sender.sendMessage(this.instance.getLang().getString("editnotexist"));
            return true;
        }

        // Amount and seconds are stored as ints, the same types create writes; when one isn't a
        // whole number nothing is set and the usage shows.
        int amount, seconds;
        try {
            amount = Integer.parseInt(args[2]);
            seconds = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            return false;
        }
        // The mob name is stored exactly as typed.
        fc.set("Spawns." + args[0] + ".mob", args[1]);
        fc.set("Spawns." + args[0] + ".amount", amount);
        fc.set("Spawns." + args[0] + ".seconds", seconds);

        try {
            fc.save(this.instance.getCCFile());
            sender.sendMessage(this.instance.getLang().getString("updatesuccess"));
            sender.sendMessage(this.instance.getLang().getString("whenready"));
            return true;
        } catch (IOException e) {
            // A failed save is logged and false returned, so the usage text shows; the in-memory
            // changes are kept.
            MSpawn.log.log(Level.SEVERE, e.getMessage());
            return false;
        }

    }
}
