/*
 * Sends each line of the data handler's code list as its own message to ops, holders of
 * easyvipv2.list, or the console. Anyone else gets the no-permission message, and both outcomes
 * return true, so no usage text appears.
 */
package com.gmail.gkovalechyn.ev2.cmds;

import com.gmail.gkovalechyn.ev2.EasyVipV2;

import java.util.Iterator;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class List {

	public boolean command(EasyVipV2 plugin,CommandSender sender, String[] args)
	{
		if(sender.isOp() || sender.hasPermission("easyvipv2.list") || sender instanceof ConsoleCommandSender)
		{
			java.util.List<String> lines = plugin.dh.getCodeList();
			
			Iterator<String> it = lines.iterator();
			while(it.hasNext())
			{
				sender.sendMessage(it.next());
			}
		}
		else
		{
			sender.sendMessage(plugin.messages.getString("noPermission"));
			return true;
		}
		
		
		return true;
	}
}
