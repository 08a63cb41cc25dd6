/*
 * Routes the plugin's single command to a subcommand handler chosen by its first argument (list,
 * claim, gen or end), checking each one's permission first and sending the language file's usage
 * text for anything else. In database mode (config flag flatfile false) it opens the shared
 * connection before dispatch and closes it after the handler returns. That way each handler runs
 * against an open connection and never has to close it. The handler's boolean becomes the command
 * result; under Bukkit, false makes the server show the command's usage.
 */
package com.gmail.gkovalechyn.ev;

import com.gmail.gkovalechyn.ev.commands.Claim;
import com.gmail.gkovalechyn.ev.commands.End;
import com.gmail.gkovalechyn.ev.commands.Generate;
import com.gmail.gkovalechyn.ev.commands.ListC;

import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class EasyVIPCE implements CommandExecutor
{
	EasyVIP plugin;
	
	public EasyVIPCE(EasyVIP plugin)
	{
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		boolean result;
		
		// This return comes before the connection is opened, so a bare command leaves nothing to
		// close.
		if(args.length == 0)
		{
			sender.sendMessage(this.plugin.getLang().getString("usage"));
			return true;
		}
		
		if(!this.plugin.getConfig().getBoolean("flatfile"))//Open the database connection if needed
		{
			try 
			{
				// A failure to connect is only logged, and dispatch still goes ahead afterwards.
				if(EasyVIP.bd.getCon() == null || EasyVIP.bd.getCon().isClosed())
					EasyVIP.bd.conexao();
			} 
			catch (SQLException e) 
			{
				EasyVIP.log.log(Level.SEVERE, e.getMessage());
			}
		}
		
		if(args[0].equalsIgnoreCase("list"))
		{
			if(sender.isOp() || sender.hasPermission("easyvip.list") || sender instanceof ConsoleCommandSender)
			{
				ListC list = new ListC(this.plugin.getConfig().getBoolean("flatfile"));
				result = list.command(sender, plugin);
			}
			else
			{
				sender.sendMessage(this.plugin.getLang().getString("noPermission"));
				result = true;
			}
		}
		else if(args[0].equalsIgnoreCase("claim"))//claim <code>
		{
			// Claim checks only the permission node, with no op or console bypass; Claim itself
			// then refuses senders that are not players.
			if(sender.hasPermission("easyvip.claim"))
			{
				Claim c = new Claim(this.plugin);
				result = c.command(sender, args, plugin);
			}
			else
			{
				sender.sendMessage(this.plugin.getLang().getString("noPermission"));
				result = true;
			}
		}
		else if(args[0].equalsIgnoreCase("gen"))
		{
			if (sender.hasPermission("easyvip.gen") || sender.isOp() || sender instanceof ConsoleCommandSender) 
			{
				Generate g = new Generate(this.plugin);
				result = g.command(sender, args);
			}
			else
			{
				sender.sendMessage(this.plugin.getLang().getString("noPermission"));
				result = true;
			}
		}
		else if(args[0].equalsIgnoreCase("end"))
		{
			if (sender.hasPermission("easyvip.end") || sender.isOp() || sender instanceof ConsoleCommandSender) 
			{
				End end = new End(plugin);
				result = end.command(sender, args);
			} 
			else 
			{
				sender.sendMessage(this.plugin.getLang().getString("noPermission"));
				result = true;
			}
		}
		else
		{
			sender.sendMessage(this.plugin.getLang().getString("usage"));
			result = true;
		}
		
		
		// Runs after every subcommand path, pairing with the open above.
		if(!this.plugin.getConfig().getBoolean("flatfile"))
			EasyVIP.bd.fechar();
				
		return result;
	}
}
