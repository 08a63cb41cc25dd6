/*
 * Redeems a VIP code for a player. The group is found from the code's characters, then the code is
 * marked as used, either in Codes.yml (0 unused, 1 used) or through EasyVIP.bd. On success, the
 * player's expiry date is extended or started, their primary group is replaced by the matched
 * group, and the group's rewards are given. The rewards are xp, items, money and console commands,
 * all read from "VIPConfig.groups.<group>." in the main config.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Handles players claiming vip using codes
 */
public class Claim {

    /**
     * Read once in the constructor; addTime reads the setting again from the config instead of
     * using this field.
     */
    boolean flatfile;
    private final String PARENT = "Codes.";
    EasyVIP plugin;

    public Claim(EasyVIP plugin){
        this.plugin = plugin;
        this.flatfile = this.plugin.getConfig().getBoolean("flatfile");
    }

    /**
     * args[1] is the code. Returning false when it is missing makes Bukkit show the usage. The
     * plugin argument is used here only for the console message.
     */
    public boolean command(CommandSender player, String[] args, EasyVIP plugin) {
        if(args.length <= 1){
            return false;
        }

        if(player instanceof Player){
            return this.claim((Player)player, args[1]);
        }else{
            player.sendMessage(plugin.getLang().getString("mustBePlayer"));
            return true;
        }
    }
    /**
     * Saves the codes.yml file
     */
    private void saveConfig(FileConfiguration fc, String file){
        // An IOException is only logged, so claim() still reports success even when the used flag
        // was not written to disk.
        try{
            fc.save(file);
        }catch (IOException e){
            EasyVIP.log.log(Level.SEVERE, e.getMessage());
        }
    }
    /**
     * Gives the rewards to the player
     */
    private void giveStuff(Player player, String parent){

        // parent ends with a dot, for example "VIPConfig.groups.gold.", so the keys read are
        // "VIPConfig.groups.gold.xp", "...items", "...money" and "...commands.list".
        player.giveExp(plugin.getConfig().getInt(parent + "xp"));

        List l = plugin.getConfig().getStringList(parent+"items");
        Iterator it = l.iterator();

        while(it.hasNext()){
            String s = (String)it.next();
            // Each entry is "id amount", for example "264 5", which adds 5 of item id 264. The
            // first entry with an id of zero or less stops the loop, so no later entries are
            // given.
            String[] values = s.split(" ");

            if(Integer.parseInt(values[0]) <=0){
                break;
            }
            int id = Integer.parseInt(values[0]);
            int amount = Integer.parseInt(values[1]);

            player.getInventory().addItem(new ItemStack(id, amount));
        }
        // The deposit goes through the Vault economy by player name; a missing money key reads as
        // 0.0.
        EasyVIP.econ.depositPlayer(player.getName(), this.plugin.getConfig().getDouble(parent+"money"));

        if(this.plugin.getConfig().getBoolean(parent + "commands.enabled")){
            l = this.plugin.getConfig().getStringList(parent+"commands.list");
            Iterator it1 = l.iterator();

            while(it1.hasNext()){
                String message = (String)it1.next();
                // Each configured command runs as the console, with every "$player" replaced by
                // the claimer's name.
                this.plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), message.replace("$player", player.getName()));
            }
        }
    }

    private boolean claim(Player player, String code){
        // Resolved before the code is checked, so an unknown code still gets a group name, but
        // that name is used only if the claim succeeds.
        String group = this.getGroup(code);
        String giveStuffNode = "VIPConfig.groups." + group + ".";
        boolean sendMessage;
        boolean result;

        if(this.flatfile){
            FileConfiguration fc = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(),"Codes.yml"));

            // In flat-file mode every outcome leaves sendMessage false, because each branch
            // already sent its own message; errClaim is only sent after a failed database claim.
            if(fc.get(PARENT+code) == null){
                player.sendMessage(plugin.getLang().getString("codeNotExist"));
                sendMessage = false;
                result = false;
            }else{
                if(fc.getInt(PARENT+code) == 1){
                    player.sendMessage(plugin.getLang().getString("codeAlreadyUsed"));
                    sendMessage = false;
                    result = false;
                }else{
                    fc.set(PARENT+ code, 1);
                    player.sendMessage(plugin.getLang().getString("codeUsed"));
                    this.saveConfig(fc, plugin.getDataFolder()+"/Codes.yml");

                    result = true;
                    sendMessage = false;
                }
            }
        }else{
            // In database mode, bd.claim decides whether the code is valid and unused. A
            // successful claim is also recorded in the per-player log.
            result = EasyVIP.bd.claim(player, code);
            if(result){
                sendMessage = false;
                player.sendMessage(plugin.getLang().getString("codeUsed"));
                this.log(player, code);
            }else
                sendMessage = true;
        }
        if(result){
            TimeCalculation tcal = new TimeCalculation();

            // A player already in the group keeps their current expiry, which addTime extends.
            // Anyone else gets a fresh expiry of today plus time.days, and any old record is
            // removed first.
            if(EasyVIP.perms.playerInGroup(player, group)){
                this.addTime(player);
            }else{
                // Dates are stored as yyyy/MM/dd strings, the slash form that
                // TimeCalculation.addDays receives and that End reorders for display.
                String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                if(this.flatfile){
                    TimeControl tc = new TimeControl(plugin);

                    tc.remove(player.getName());
                    tc.getLastOnline().set("users."+player.getName(), tcal.addDays(now, plugin.getConfig().getInt("time.days")));
                    tc.save();
                }else{
                    EasyVIP.bd.removeOnline(player.getName());
                    EasyVIP.bd.insertIntoOnline(player.getName(), tcal.addDays(now, plugin.getConfig().getInt("time.days")));
                }
            }
            // The current primary group is removed before the new one is added, so the player ends
            // up with the matched group in its place.
            if(EasyVIP.perms.getPrimaryGroup(player) !=null)
                EasyVIP.perms.playerRemoveGroup(player, EasyVIP.perms.getPrimaryGroup(player));
            
            EasyVIP.perms.playerAddGroup(player, group);
            this.giveStuff(player, giveStuffNode);
        }else if(sendMessage)
            player.sendMessage(plugin.getLang().getString("errClaim"));
        
        return result;
    }

    /**
     * A log row is created for the player's first code; later codes are appended to the existing
     * row.
     */
    private boolean log(Player p, String code){
        if(!EasyVIP.bd.logExists(p.getName()))
            return EasyVIP.bd.logInsert(p.getName(), code);

        return EasyVIP.bd.logAddCode(p.getName(), code);
    }

    /**
     * Groups are tried in the order the config keys return. For each group, the characters of
     * "identification.match" are compared with the code, starting at the 1-based
     * "identification.startAt". Example: startAt 3 and match "VP" against code "ABVPXY" compares
     * indices 2 and 3, finds 'V' and 'P', and returns that group. A code too short for the match
     * fails without error. If no group matches, or a group's match text is empty, the result falls
     * back to VIPConfig.defaultGroup.
     */
    private String getGroup(String code){
        String parent = "VIPConfig.groups.";
        FileConfiguration fc = plugin.getConfig();
        char[] codeC = code.toCharArray();

        Set<String> s = fc.getConfigurationSection("VIPConfig.groups").getKeys(false);

        for(String groups : s){
            int start = fc.getInt(parent + groups + ".identification.startAt")-1;
            char[] chars = fc.getString(parent + groups + ".identification.match").toCharArray();
            int counter = 0;

            for(int i = 0; i<chars.length;i++){
                if(i+start >= codeC.length || chars[i] != codeC[i+start]){
                    counter = 0;
                    break;
                }
                counter++;
                if(counter == chars.length)
                    return groups;
            }
        }
        return fc.getString("VIPConfig.defaultGroup");
    }
    /**
    * Adds time to a player who is already in the group
    */
    private void addTime(Player player){
        String oldTime;
        String newTime;
        TimeCalculation tcal = new TimeCalculation();
        String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

        if(this.plugin.getConfig().getBoolean("flatfile")){
            TimeControl tc = new TimeControl(this.plugin);
            if(tc.exists(player.getName())){
                oldTime = (String)tc.getLastOnline().get("users."+player.getName());
                newTime = tcal.addDays(oldTime, this.plugin.getConfig().getInt("time.days"));

                tc.getLastOnline().set("users."+player.getName(), newTime);
                tc.save();
            }else{
                tc.getLastOnline().set("users."+player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
                tc.save();
            }
        }else{
            if(EasyVIP.bd.wasOnline(player.getName())){
                // Database dates come back with dashes, so they are turned into the slash form
                // before the days are added.
                oldTime = EasyVIP.bd.getLastOnline(player.getName()).replaceAll("-", "/");
                newTime = tcal.addDays(oldTime, this.plugin.getConfig().getInt("time.days"));
                EasyVIP.bd.updateOnline(player.getName(), newTime);
            }else
                EasyVIP.bd.insertIntoOnline(player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
        }
    }
}
