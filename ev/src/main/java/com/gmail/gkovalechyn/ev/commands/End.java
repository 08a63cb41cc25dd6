/*
 * Tells a player when their VIP time ends, or, with a name argument, when another player's does.
 * The date is read from the TimeControl file or from EasyVIP.bd, depending on the flatfile
 * setting. A stored yyyy/MM/dd date is shown reversed into dd/MM/yyyy, and "$player" and "$date"
 * in the language message are filled in.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class End {

    EasyVIP plugin;
    TimeCalculation tCal = new TimeCalculation();

    public End(EasyVIP plugin){
        this.plugin = plugin;
    }

    public boolean command(CommandSender sender, String[] args){

        String date = "";
        String message;
        boolean isOtherPlayer = false;

        // A name is only used with exactly two arguments and easyvip.end.others or the console.
        // Otherwise the sender's own record is shown, which only a player has.
        if(args.length == 2){
            if( (sender instanceof Player && sender.hasPermission("easyvip.end.others")) || sender instanceof ConsoleCommandSender )
                isOtherPlayer = true;
        }
        // A console sender who gave no name, or more than one argument, lands here, since only a
        // player has a record of its own.
        if(!isOtherPlayer && !(sender instanceof Player)){
            sender.sendMessage(plugin.getLang().getString("mustBePlayer"));
            return true;
        }

        if(plugin.getConfig().getBoolean("flatfile")){
            TimeControl tc = new TimeControl(plugin);

            if(isOtherPlayer){
                if(tc.exists(args[1])){
                    message = plugin.getLang().getString("leftOther");
                    // date stays "" when no record is found, so the not-VIP message is sent below
                    // without any placeholder replacement.
                    date = (String)tc.getLastOnline().get("users." + args[1]);
                }else{
                    message = plugin.getLang().getString("leftNotVIPOther");
                }
            }else{
                if(tc.exists(((Player)sender).getName())){
                    message = plugin.getLang().getString("leftSelf");
                    date = (String) tc.getLastOnline().get("users." + ((Player)sender).getName());
                }else{
                    message = plugin.getLang().getString("lefNotVIPSelf");
                }
            }

        }else{
            if(isOtherPlayer){
                if(EasyVIP.bd.wasOnline(args[1])){
                    message = plugin.getLang().getString("leftOther");
                    // The database uses dashes, so they become slashes to match the split done by
                    // parseDate.
                    date = EasyVIP.bd.getLastOnline(args[1]).replace("-", "/");
                }else{
                    message = plugin.getLang().getString("leftNotVIPOther");
                }
            }else{
                if(EasyVIP.bd.wasOnline(((Player)sender).getName())){
                    message = plugin.getLang().getString("leftSelf");
                    date = EasyVIP.bd.getLastOnline(((Player)sender).getName()).replace("-", "/");
                }else{
                    message = plugin.getLang().getString("lefNotVIPSelf");
                }
            }
        }

        // null covers a file entry that exists but has no string value.
        if(date == null || date.length() == 0)
            sender.sendMessage(message);
        else{
            String parsedDate = this.parseDate(date);
            // The name shown is the argument as typed for another player, or the sender's own
            // name.
            sender.sendMessage(message.replace("$player", isOtherPlayer ? args[1] : ((Player)sender).getName()).replace("$date", parsedDate));
        }
        return true;
    }

    /**
     * Splits on "/" and reverses the three parts, so "a/b/c" becomes "c/b/a", turning yyyy/MM/dd
     * into dd/MM/yyyy. The input must contain at least two slashes.
     */
    private String parseDate(String oldDate){
        String[] parts = oldDate.split("/");

        return parts[2]+"/"+parts[1]+"/"+parts[0];
    }
}
