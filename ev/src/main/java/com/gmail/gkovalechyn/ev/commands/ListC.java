/*
 * Sends the sender one chat line per code, showing the code and its used value. The codes come
 * from the "Codes" section of Codes.yml in flat-file mode, or from the map returned by
 * EasyVIP.bd.getCodes otherwise.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ListC {

    boolean flatfile;
    private final String PARENT = "Codes.";

    public ListC(boolean flatfile){
        this.flatfile = flatfile;
    }

    public boolean command(CommandSender sender, EasyVIP plugin) {
        if(this.flatfile){
            // The file is reloaded from disk on each call, so codes saved by Generate or Claim
            // show up immediately.
            FileConfiguration fc = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(),"Codes.yml"));
            Set<String> s = fc.getConfigurationSection("Codes").getKeys(false);

            for(String node : s)
                sender.sendMessage(ChatColor.AQUA+"Code:"+ChatColor.GOLD+node+ChatColor.AQUA+" Used:"+ChatColor.GOLD+fc.getInt(PARENT+node));

            return true;
        }else{
            Map map = EasyVIP.bd.getCodes();
            Iterator it = map.entrySet().iterator();

            while(it.hasNext()){
                Map.Entry pairs = (Map.Entry)it.next();
                sender.sendMessage(ChatColor.AQUA+"Code:"+ChatColor.GOLD+pairs.getKey()+ChatColor.AQUA+" Used:"+ChatColor.GOLD+pairs.getValue());
                // Each entry is removed from the returned map after it is printed, so the map is
                // empty when the loop ends.
                it.remove();
            }
            return true;
        }
    }

}
