package com.gmail.gkovalechyn.listeners;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * On join, gives a player in the VIP group a starting time balance and records the join date in
 * secondary, which Quit subtracts from.
 */
public class Join implements Listener {
    
    EasyVIP plugin;
    public Join(EasyVIP plugin){
        this.plugin = plugin;
    }
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoin(PlayerJoinEvent evt){
        Date d = new Date();
        String group = plugin.getConfig().getString("vipGroup");
        
        //define os valores que não foram configurados
        if(EasyVIP.perms.playerInGroup(evt.getPlayer(), group)){
            // Only seeds when absent, so the balance Quit stored on the last leave is kept.
            if(!EasyVIP.timeControl.containsKey(evt.getPlayer().getName())){
                EasyVIP.timeControl.put(evt.getPlayer().getName(), plugin.getConfig().getString("time.amount"));
            }
            
            // This format must match the one Quit picks, since both strings are split on "/" and
            // compared field by field, from the smallest unit up.
            if(plugin.getConfig().getBoolean("time.real-time") == true){
                DateFormat format = new SimpleDateFormat("ss/mm/kk/dd/MM/yyyy");
                String data = format.format(d);
                
                EasyVIP.secondary.put(evt.getPlayer().getName(), data);
            } else {
                DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                String data = format.format(d);

                EasyVIP.secondary.put(evt.getPlayer().getName(), data);
            }
        }

    }
    
}
