/*
 * Reports when a player's VIP ends. Without a second argument it shows the sender's own status.
 * With one, it shows another player's, if the sender is the console or a player holding
 * easyvip.end.others. The stored date comes from TimeControl in flatfile mode or from the shared
 * database helper otherwise. The chosen language message then has $player and $date filled in.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class End
{
	EasyVIP plugin;
	TimeCalculation tCal = new TimeCalculation();
	
	public End(EasyVIP plugin)
	{
		this.plugin = plugin;
	}
	
	public boolean command(CommandSender sender, String[] args)
	{
		String date;
		String message;
		boolean other;
		// Without that permission, a second argument is ignored and the sender's own status is
		// shown; three or more arguments also fall back to the sender's own status.
		other = args.length == 2 ? ((sender instanceof Player && sender.hasPermission("easyvip.end.others")) || sender instanceof ConsoleCommandSender) : false;
		date = "";
		// The sender's own status needs a player.
		if(!other && !(sender instanceof Player))
		{
			sender.sendMessage(plugin.getLang().getString("mustBePlayer"));
			return true;
		}
		
		if(this.plugin.getConfig().getBoolean("flatfile"))
		{
			TimeControl tc = new TimeControl(plugin);
			
			if(other)
			{
				if(tc.exists(args[1]))
				{
					message = plugin.getLang().getString("leftOther");
					date = (String) tc.getLastOnline().get("users." + args[1]);
				}
				else
				{
					message = this.plugin.getLang().getString("leftNotVIPOther");
				}
			}
			else
			{
				if(tc.exists(((Player)sender).getName()))
				{
					message = this.plugin.getLang().getString("leftSelf");
					date = (String) tc.getLastOnline().get("users." + ((Player)sender).getName());
				}
				else
				{
					message = this.plugin.getLang().getString("lefNotVIPSelf");
				}
			}

		}
		else//Database mode
		{
			if(other)
			{	
				if(EasyVIP.bd.wasOnline(args[1]))
				{
					message = this.plugin.getLang().getString("leftOther");
					date = (EasyVIP.bd.getLastOnline(args[1])).replace("-", "/");
				}
				else
				{
					message = this.plugin.getLang().getString("leftNotVIPOther");
				}
			}
			else
			{
				if(EasyVIP.bd.wasOnline(((Player)sender).getName()))
				{
					message = this.plugin.getLang().getString("leftSelf");
					date = (EasyVIP.bd.getLastOnline(((Player)sender).getName())).replace("-", "/");
				}
				else
				{
					message = this.plugin.getLang().getString("lefNotVIPSelf");
				}
			}
		}
		
		// No stored date (null from a missing key, or still the empty default) means the not-VIP
		// message, which has only $player to fill.
		if(date == null || date.length() == 0)
		{			
			sender.sendMessage(message.replace("$player", other ? args[1] : ((Player)sender).getName()));
		}
		else
		{
			date = parseDate(date);
			message = message.replace("$player", other ? args[1] : ((Player)sender).getName());
			message = message.replace("$date", date);
			
			sender.sendMessage(message);
		}
				
		return true;
	}
	
	//Reverses the order of the slash-separated date parts
	private String parseDate(String oldDate)
	{
		// Needs at least three parts, and each part keeps its text, so a/b/c becomes c/b/a.
		String[] parts = oldDate.split("/");
		oldDate = parts[2] + "/" + parts[1] + "/" + parts[0];
		
		return oldDate;
	}
	
}
