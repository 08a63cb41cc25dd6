/*
 * Routes the subcommands of the ev command by their first argument, matched case-insensitively, to
 * a new handler object on each call. Each handler gets the plugin so it can reach storage, config
 * and messages.
 */
package com.gmail.gkovalechyn.ev2;

import com.gmail.gkovalechyn.ev2.cmds.Claim;
import com.gmail.gkovalechyn.ev2.cmds.End;
import com.gmail.gkovalechyn.ev2.cmds.Generate;
import com.gmail.gkovalechyn.ev2.cmds.Import;
import com.gmail.gkovalechyn.ev2.cmds.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class EV2CE implements CommandExecutor{

	EasyVipV2 plugin;
	
	public EV2CE(EasyVipV2 plugin)
	{
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no subcommand, or an unknown one at the end, false is returned so Bukkit replies
		// with the command's usage text.
		if(args.length == 0)
			return false;
		
		if(args[0].equalsIgnoreCase("claim"))
		{
			return new Claim().command(plugin, sender, args);
		}
		else if(args[0].equalsIgnoreCase("end"))
		{
			return new End().command(plugin, sender, args);
		}
		else if(args[0].equalsIgnoreCase("gen"))
		{
			return new Generate().command(plugin, sender, args);
		}
		else if(args[0].equalsIgnoreCase("list"))
		{
			return new List().command(plugin,sender,args);
		}
		else if(args[0].equalsIgnoreCase("import"))
		{
			// Import takes no argument array, so anything after the subcommand is ignored.
			return new Import().command(plugin,sender);
		}
		
		return false;
	}

}
