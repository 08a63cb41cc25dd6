package com.gmail.gkovalechyn.listeners;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class Quit implements Listener {
    EasyVIP plugin;
    String group;
    Date d;
    DateFormat format;
    
    public Quit(EasyVIP plugin){
        this.plugin = plugin;
        // vipGroup is read once here, while the group removal below rereads it from config.
        this.group = plugin.getConfig().getString("vipGroup");
    }
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerQuit(PlayerQuitEvent evt){
        // A player who became VIP after joining has no join entry yet, so this session isn't counted.
        if(EasyVIP.perms.playerInGroup(evt.getPlayer(), group) && EasyVIP.secondary.containsKey(evt.getPlayer().getName())){
            d = new Date();
            // Holds the string Join wrote in the same format. The balance left is the stored
            // balance less this session's time.
            String sec = EasyVIP.secondary.get(evt.getPlayer().getName());
            String balance = EasyVIP.timeControl.get(evt.getPlayer().getName());
            if(plugin.getConfig().getBoolean("time.real-time") == true){
                format = new SimpleDateFormat("ss/mm/kk/dd/MM/yyyy");
                String data = format.format(d);
                String remainingTime = calculateTime(balance, calculateTime(data, sec));

                if(!isAllZeroes(remainingTime)){ //verifica para ver se está tendo algum valor
                    EasyVIP.timeControl.put(evt.getPlayer().getName(), remainingTime);
                } else {
                    // Dropping the entry lets the next join seed time.amount again.
                    EasyVIP.timeControl.remove(evt.getPlayer().getName());
                    EasyVIP.perms.playerRemoveGroup(evt.getPlayer(), plugin.getConfig().getString("vipGroup"));
                }
            } else {
                format = new SimpleDateFormat("dd/MM/yyyy");
                String data = format.format(d);
                String remainingTime = calculateTime(balance, calculateTime(data, sec));

                if(!isAllZeroes(remainingTime)){ //verifica para ver se está tendo algum valor
                    EasyVIP.timeControl.put(evt.getPlayer().getName(), remainingTime);
                } else {
                    EasyVIP.timeControl.remove(evt.getPlayer().getName());
                    EasyVIP.perms.playerRemoveGroup(evt.getPlayer(), plugin.getConfig().getString("vipGroup"));
                }
            }
        }
    }
    
    /**
     * Subtracts date2 from date1 field by field. Fields run from the smallest unit up, so a field
     * that goes negative adds its base and takes one from the next field; a negative last field
     * makes every field 0. Fields are joined with '/': "05/03/2024" minus "03/03/2024" gives
     * "2/0/0".
     */
    private String calculateTime(String date1, String date2){
        String time = "";
        
        String[] antes = date1.split("/");
        String[] depois = date2.split("/");
        String[] finalValues = new String[antes.length];
        int[] aValues = new int[antes.length];
        int[] dValues = new int[depois.length];
        // 30 days a month and 12 months a year; 60 seconds, 60 minutes and 24 hours with real-time.
        int[] base = antes.length == 3 ? new int[]{30, 12} : new int[]{60, 60, 24, 30, 12};
        
        // date2 must have at least as many fields as date1.
        for(int i = 0; i < antes.length; i++){
            aValues[i] = Integer.parseInt(antes[i]);
            dValues[i] = Integer.parseInt(depois[i]);
            int value = aValues[i] - dValues[i];
            if(value < 0){
                if(i == antes.length - 1){ //o último valor não possui um valor seguinte para requerir
                    Arrays.fill(finalValues, "0");
                    value = 0;
                } else {
                    value += base[i];
                    antes[i+1] = Integer.toString(Integer.parseInt(antes[i+1]) - 1);
                }
            }
            finalValues[i] = Integer.toString(value);
        }
        for(int i = 0; i < finalValues.length; i++){
            time += (i == 0 ? "" : "/") + finalValues[i];
        }
        
        return time;
    }
    
    private boolean isAllZeroes(String date){
        String[] values = date.split("/");
        for(int i = 0; i < values.length; i++){
            // Negative fields count as zero; any other non-zero field means time remains.
            if(Integer.parseInt(values[i]) < 0){
                values[i] = "00";
            }
            if(!values[i].equals("00") && !values[i].equals("0")){
                return false;
            }
        }
        return true;               
    }
}
