/*
 * On each player quit, when time tracking is enabled and the player is in the configured VIP
 * group, reads the player's stored last-online date and compares it with today's date. The
 * flatfile setting picks the store: TimeControl for a flat file, EasyVIP.bd for the database.
 * calculateTime turns the two yyyy/MM/dd strings into a day count. If that count exceeds
 * time.days, the player's primary group is taken away and remove clears the stored date from the
 * same store.
 */
package com.gmail.gkovalechyn.listeners;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class Quit implements Listener{
    EasyVIP plugin;
    String group;
    Date d;
    DateFormat format;
    
    public Quit(EasyVIP plugin){
        this.plugin = plugin;
        // The group name is read once here, so a later change to vipGroup in the config does not
        // reach this listener.
        this.group = plugin.getConfig().getString("vipGroup");
    }
    
    @EventHandler(priority=EventPriority.LOW)
    public void onPlayerQuit(PlayerQuitEvent evt){
        if (plugin.getConfig().getBoolean("time.enabled") && (EasyVIP.perms.playerInGroup(evt.getPlayer(), group))) {
            d = new Date();
            format = new SimpleDateFormat("yyyy/MM/dd");
            int days = 0;
            String data = format.format(d);

            if(plugin.getConfig().getBoolean("flatfile")){
                TimeControl tc = new TimeControl(plugin);
                String start = tc.getLastOnline().getString("users." + evt.getPlayer().getName());
                
                // A player in the group with no stored date is not counted.
                if(start != null)
                    days = calculateTime(data,start);
            }else if(EasyVIP.bd.wasOnline(evt.getPlayer().getName())){
                // Database dates use '-'. They are turned into '/' for calculateTime.
                String start = EasyVIP.bd.getLastOnline(evt.getPlayer().getName()).replace("-", "/");
                
                days = calculateTime(data,start);
            }
            // days stays 0 when no start date was found, so such a player loses the group only if
            // time.days is negative.
            if(days > plugin.getConfig().getInt("time.days")){
                // This removes whatever the primary group is, which need not be the configured
                // vipGroup.
                EasyVIP.perms.playerRemoveGroup(evt.getPlayer(), EasyVIP.perms.getPrimaryGroup(evt.getPlayer()));
                remove(evt.getPlayer().getName());
            }
        }
    }
    
    // Rough day count between two yyyy/MM/dd dates, using 30-day months and 365-day years.
    private int calculateTime(String after, String before) {
        int days = 0;
        
        // Each part is parsed as [year, month, day]; a part that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        int[] afterArray = parseArray(after.split("/"));
        int[] beforeArray = parseArray(before.split("/"));
        
        // With an after day of 10 and a before day of 5, this adds 30 - 10 + 5 = 25.
        days += 30 - afterArray[2] + beforeArray[2];
        
        // The year gap picks the branch: a gap of exactly one, a gap above one that adds 365 for
        // each full year in between, or else a month difference within the same year.
        if (beforeArray[0] - afterArray[0] == 1) {
            days += (12 - afterArray[1] + beforeArray[1] - 1) * 30;
        }else if(beforeArray[0] - afterArray[0] > 1){
            days += ((beforeArray[0] - afterArray[0] - 1) * 365);
            days += (12 - afterArray[1] + beforeArray[1] -1) * 30;
        }else {
            days += (beforeArray[1] - afterArray[1] - 1) * 30;
        }

        return days;
    }

    private int[] parseArray(String[] array) {
        int[] newArray = new int[array.length];
        
        for(int i = 0;i < array.length;i++){
            newArray[i] = Integer.parseInt(array[i]);
        }
        
        return newArray;
    }

    /**
     * flatfile is checked again so the date is cleared from the same store the quit handler read
     * it from.
     */
    private void remove(String player) {
        if (plugin.getConfig().getBoolean("flatfile")) {
            TimeControl tc = new TimeControl(plugin);
            
            tc.remove(player);
        } else {
            EasyVIP.bd.removeOnline(player);
        }
    }
}
