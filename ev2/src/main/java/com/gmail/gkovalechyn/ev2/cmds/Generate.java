/*
 * Handles the gen subcommand. args[1] is a count of plain codes, and each further argument of the
 * form count:text:number requests patterned codes. Every generated batch is added to the data
 * handler.
 */
package com.gmail.gkovalechyn.ev2.cmds;

import com.gmail.gkovalechyn.ev2.CodeGenerator;
import com.gmail.gkovalechyn.ev2.EasyVipV2;

import org.bukkit.command.CommandSender;

public class Generate {

	CodeGenerator cg = new CodeGenerator();
	
	public boolean command(EasyVipV2 plugin,CommandSender sender, String[] args)
	{
		if(args.length <= 1)
		{
			sender.sendMessage(plugin.messages.getString("genError"));
			return false;
		}
		
		String[] nCodes = null;
		
		// A count of zero or less makes no plain codes, so only patterned arguments apply, e.g.
		// "ev gen 0 5:VP:3".
		if(Integer.parseInt(args[1]) > 0)
		{
			nCodes = cg.generate(Integer.parseInt(args[1]));
		}
		
		if(args.length > 2)
		{
			for(int i = 2; i < args.length; i++)
			{
				// Each argument splits on colons into three parts, passed in order to the
				// generator.
				String[] parts = args[i].split(":");
				
				String[] codes = cg.generate(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2]));
				
				plugin.dh.addMultipleCodes(codes);
			}
		}
		
		// Patterned codes are stored before the plain ones.
		if(nCodes != null)
			plugin.dh.addMultipleCodes(nCodes);
		
		sender.sendMessage(plugin.messages.getString("genSuccess"));
		
		return true;
	}
}
