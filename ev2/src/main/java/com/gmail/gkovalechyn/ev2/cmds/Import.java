/*
 * Handles the import subcommand. Both storage modes return false, so Bukkit sends the usage text.
 */
package com.gmail.gkovalechyn.ev2.cmds;

import com.gmail.gkovalechyn.ev2.EasyVipV2;

import org.bukkit.command.CommandSender;

public class Import {
	
	//TODO write import command
	public boolean command(EasyVipV2 plugin, CommandSender sender){
		if(plugin.getConfig().getBoolean("mysql.use"))
		{
			return false;
		}
		else
		{
			return false;
		}
	}

}
