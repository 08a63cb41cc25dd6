/*
 * Handles the spawn-creation command: a player gives a spawn name, a mob, an amount and a period
 * in seconds, and a new entry under Spawns.<name> in the plugin's custom config is filled from the
 * player's current position plus fixed defaults. Checks run in order (player only, permission,
 * argument count, name taken, numeric parsing), and each failure stops before anything is written.
 * The config is then saved to the custom config file, and the entry is removed from memory if
 * saving fails.
 */
package com.gmail.gkovalechyn.mspawn.commands;

import com.gmail.gkovalechyn.mspawn.MSpawn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MSpawnCreateCE implements CommandExecutor{

    MSpawn plugin;

    public MSpawnCreateCE(MSpawn plugin) {
        this.plugin = plugin;
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        /*
         * <name> <mob> <amount> <seconds>
         */
        if( !(sender instanceof Player)){
            sender.sendMessage(plugin.getLang().getString("playeronly"));
            return true;
        }
        
        // Either the mspawn.create permission or operator status admits the sender; the console
        // was already turned away above.
        if (!sender.hasPermission("mspawn.create") && !sender.isOp()) {
            sender.sendMessage(plugin.getLang().getString("nopermission"));
            return true;
        }

        // Returning false lets Bukkit print the command's usage text; arguments past the fourth
        // are ignored.
        if (args.length < 4) {
            return false;
        }

        Player p = (Player) sender;
        Location loc = p.getLocation();

        FileConfiguration fc = this.plugin.getCustomConfig();

        // Any existing node at that path, not only a full spawn entry, blocks creation, so an
        // existing spawn is never overwritten here.
        if (fc.contains("Spawns." + args[0])) {
            sender.sendMessage(String.format(plugin.getLang().getString("spawnexists"), args[0]));
            return true;
        }

        // Amount and seconds must be whole numbers; otherwise nothing is set and the usage shows.
        int amount, seconds;
        try {
            amount = Integer.parseInt(args[2]);
            seconds = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            return false;
        }

        fc.set("Spawns." + args[0] + ".world", p.getWorld().getName());
        fc.set("Spawns." + args[0] + ".x", loc.getX());
        fc.set("Spawns." + args[0] + ".y", loc.getY());
        fc.set("Spawns." + args[0] + ".z", loc.getZ());

        // Speeds start at zero and the radius at 16; the customedit command can change these nodes
        // later.
        fc.set("Spawns." + args[0] + ".xspeed", 0);
        fc.set("Spawns." + args[0] + ".yspeed", 0);
        fc.set("Spawns." + args[0] + ".zspeed", 0);

        fc.set("Spawns." + args[0] + ".spawnRadius", 16);

        fc.set("Spawns." + args[0] + ".mob", args[1]);
        fc.set("Spawns." + args[0] + ".amount", amount);
        fc.set("Spawns." + args[0] + ".seconds", seconds);

        // Armor starts disabled, with every slot value written as a literal default.
        fc.set("Spawns." + args[0] + ".armor.enabled", false);

        fc.set("Spawns." + args[0] + ".armor.head", 0);
        fc.set("Spawns." + args[0] + ".armor.chest", 0);
        fc.set("Spawns." + args[0] + ".armor.legs", 0);
        fc.set("Spawns." + args[0] + ".armor.feet", 0);
        fc.set("Spawns." + args[0] + ".armor.weapon", "0 16:1");
        
        createPotions(fc, args[0]);
        
        // The whole custom config is written to disk. On IOException the message is logged, the
        // sender is told and the unsaved spawn is dropped.
        try {
            fc.save(this.plugin.getCCFile());
            this.plugin.reloadConfig();
            sender.sendMessage(String.format(plugin.getLang().getString("successcreate"), args[0]));
            sender.sendMessage(plugin.getLang().getString("whenready"));
            return true;
        } catch (IOException ex) {
            MSpawn.log.log(Level.SEVERE, ex.getMessage());
            fc.set("Spawns." + args[0], null);
            sender.sendMessage(plugin.getLang().getString("errsave"));
            return true;
        }
    }
    
    /**
     * Writes a default list of two potion entries, each in NAME/duration/amplification form, which
     * the view command splits on '/' to display.
     */
    private void createPotions(FileConfiguration fc, String spawn){
        List<String> potions = new ArrayList<String>();
        potions.add("SPEED/-1/1");
        potions.add("POISON/-1/1");
        
        fc.set("Spawns." + spawn + ".potions", potions);
    }
}
