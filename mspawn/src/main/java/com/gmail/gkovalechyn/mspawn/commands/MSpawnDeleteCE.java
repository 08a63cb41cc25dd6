/*
 * Handles spawn deletion by clearing the Spawns.<name> node in the custom config and saving the
 * file; operators, the console and holders of mspawn.delete may use it.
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

public class MSpawnDeleteCE implements CommandExecutor {

    MSpawn instance;

    public MSpawnDeleteCE(MSpawn instance) {
        this.instance = instance;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        FileConfiguration fc = this.instance.getCustomConfig();

        if (!sender.isOp() && !(sender instanceof ConsoleCommandSender) && !sender.hasPermission("mspawn.delete")) {
            sender.sendMessage(this.instance.getLang().getString("nopermission"));
            return true;
        }

        if (args.length == 0) {
            return false;
        }

        // Setting the path to null removes the whole subtree; a name that isn't present changes
        // nothing, yet the save and success messages still follow.
        fc.set("Spawns." + args[0], null);

        try {
            fc.save(this.instance.getCCFile());
            sender.sendMessage(instance.getLang().getString("successdelete"));
            sender.sendMessage(this.instance.getLang().getString("whenready"));
            return true;
        } catch (IOException e) {
            MSpawn.log.log(Level.SEVERE, e.getMessage());
            // Returning false after a failed save makes Bukkit show the usage text; the deletion
            // stays in memory.
            return false;
        }

    }
}
