/*
 * Handles the end subcommand: it shows the sender's own end date, or that of the player named in
 * the second argument. Permission and message template are chosen by whether a name was given.
 */
package com.gmail.gkovalechyn.ev2.cmds;

import com.gmail.gkovalechyn.ev2.EasyVipV2;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class End {

	public boolean command(EasyVipV2 plugin, CommandSender sender, String[] args)
	{
		String date;
		if(args.length > 1)
		{
			// Looking up another player needs op, easyvipv2.end.others or the console. Arguments
			// after the name are ignored.
			if(!(sender.isOp() || sender.hasPermission("easyvipv2.end.others") || sender instanceof ConsoleCommandSender))
			{
				sender.sendMessage(plugin.messages.getString("noPermission"));
				return true;
			}
			
			date = plugin.dh.getPlayerEndDate(args[1]);
		}
		else
		{
			if(!(sender.isOp() || sender.hasPermission("easyvipv2.end")))
			{
				sender.sendMessage(plugin.messages.getString("noPermission"));
				return true;
			}
			date = plugin.dh.getPlayerEndDate(sender.getName());
		}
		
		// A null and an empty stored date both count as not being a VIP.
		if(date == null || date.isEmpty())//Not a vip
		{
			if(args.length > 1)
			{
				sender.sendMessage(plugin.messages.getString("commands.notVipOther").replace("$player", args[1]));
			}
			else
			{
				sender.sendMessage(plugin.messages.getString("commands.notVipSelf"));
			}
		}
		else
		{
			if(args.length > 1)
			{
				String message = plugin.messages.getString("commands.endOther");
				// $date and $player in the template are both substituted.
				sender.sendMessage(message.replace("$date", date).replace("$player", args[1]));
			}
			else
			{
				String message = plugin.messages.getString("commands.end");
				sender.sendMessage(message.replace("$date", date));
			}
		}
		
		return true;
	}
}
