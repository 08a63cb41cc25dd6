/*
 * Prints every command declared in the plugin's bundled plugin.yml, with its description and
 * usage, as three colored lines per command.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MSpawnMSCE implements CommandExecutor {

    MSpawn plugin;

    public MSpawnMSCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("mspawn.listcommands") && !sender.isOp() && !(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            return true;
        }

        // plugin.yml is loaded afresh from the plugin jar's resources on every call, so the list
        // follows the commands section declared there.
        FileConfiguration fc = YamlConfiguration.loadConfiguration(this.plugin.getResource("plugin.yml"));
        String description;
        String usage;

        for (String s : fc.getConfigurationSection("commands").getKeys(false)) {
            // A command with no description or usage in plugin.yml prints null after its label,
            // since getString returns null for a missing path.
            description = fc.getString("commands." + s + ".description");
            usage = fc.getString("commands." + s + ".usage");

            sender.sendMessage(ChatColor.YELLOW + "Command: " + s);
            sender.sendMessage(ChatColor.WHITE + "Description: " + description);
            sender.sendMessage(ChatColor.AQUA + "Usage: " + usage);
        }

        return true;
    }
}
