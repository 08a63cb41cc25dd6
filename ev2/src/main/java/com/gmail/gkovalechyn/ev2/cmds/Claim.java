/*
 * Handles the claim subcommand, where a player redeems a code. The code is mapped to a config
 * group by matching characters at a set position. The player then gets a new end date and is moved
 * into that group by command or Vault. Finally the code is deleted, or marked used and logged.
 * Afterwards optional console commands, money and experience are granted, and messages report a
 * missing, already used or successful code.
 */
package com.gmail.gkovalechyn.ev2.cmds;

import com.gmail.gkovalechyn.ev2.EasyVipV2;
import com.gmail.gkovalechyn.ev2.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Claim {

	public boolean command(EasyVipV2 plugin, CommandSender sender, String[] args)
	{
		if(sender instanceof ConsoleCommandSender)
		{
			sender.sendMessage(plugin.messages.getString("mustBePlayer"));
			return true;
		}
		
		// Only "ev claim <code>" is accepted; any other argument count returns false for the usage
		// text.
		if(args.length != 2)
		{
			return false;
		}
		
		if(!(sender.hasPermission("easyvipv2.claim") || sender.isOp()))
		{
			sender.sendMessage(plugin.messages.getString("noPermission"));
			return true;
		}
		
		String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		String dateToSet;
		Player player = (Player)sender;
		
		if(plugin.dh.doesCodeExist(args[1]))
		{
			if(!plugin.dh.isCodeUsed(args[1]))
			{
				String group = this.getCodeGroup(plugin,args[1]);
				String groupName = plugin.getConfig().getString("groupConfig." + group + ".name");
				
				if(plugin.hasVault)
				{
					if(plugin.dh.hasPlayerAEndDate(player.getName()))
					{
						// When the player's Vault primary group differs from the code's group
						// name, resetDateIfDifferentGroup decides between counting from today and
						// stacking on the existing date. Example: with 30 days and an end date 10
						// days away, stacking gives 40 days away and resetting gives 30.
						if(!plugin.vh.perms.getPrimaryGroup(player).equalsIgnoreCase(groupName))
						{
							if(plugin.getConfig().getBoolean("generalConfig.resetDateIfDifferentGroup"))
							{
								dateToSet = Utils.addDays(now, plugin.getConfig().getInt("groupConfig." + group + ".days"));
							}
							else
							{
								dateToSet = Utils.addDays(plugin.dh.getPlayerEndDate(player.getName()),plugin.getConfig().getInt("groupConfig." + group + ".days"));
							}
							
							
						}
						else
						{
							dateToSet = Utils.addDays(plugin.dh.getPlayerEndDate(player.getName()),plugin.getConfig().getInt("groupConfig." + group + ".days"));
						}
					}
					else
					{
						dateToSet = Utils.addDays(now, plugin.getConfig().getInt("groupConfig." + group + ".days"));
					}
				}
				else
				{
					// Without Vault the current group cannot be read, so an existing end date is
					// always extended.
					if(plugin.dh.hasPlayerAEndDate(player.getName()))
					{
						dateToSet = Utils.addDays(plugin.dh.getPlayerEndDate(player.getName()),plugin.getConfig().getInt("groupConfig." + group + ".days"));
					}
					else
					{
						dateToSet = Utils.addDays(now, plugin.getConfig().getInt("groupConfig." + group + ".days"));
					}
				}
				
				// A configured console command changes the group; otherwise Vault is required.
				// Without Vault the claim returns false here, before the date is saved or the code
				// consumed.
				if(plugin.getConfig().getBoolean("groupConfig." + group + ".onActivate.commands.useCommandsToAddPlayerToGroup"))
				{
					String cmd = plugin.getConfig().getString("groupConfig." + group + ".onActivate.commands.cmd");
					
					plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replace("$player", player.getName()));
				}
				else
				{
					if(plugin.hasVault)
					{
						plugin.vh.perms.playerRemoveGroup(player, plugin.vh.perms.getPrimaryGroup(player));
						plugin.vh.perms.playerAddGroup(player, groupName);
					}
					else
					{
						plugin.getLogger().severe(plugin.messages.getString("mustHaveVault"));
						return false;
					}
				}
				
				plugin.dh.setPlayerEndDate(player.getName(), dateToSet);
				
				// With deleteCodeOnUse the code is removed and no log entry is written. Otherwise
				// the code stays, flagged used by this player, and the use is logged.
				if(plugin.getConfig().getBoolean("generalConfig.deleteCodeOnUse"))
					plugin.dh.deleteCode(args[1]);
				else
				{
					plugin.dh.setUsed(player.getName(), args[1], true);
					plugin.dh.log(player.getName(), args[1]);
				}
				
				//Do extra
				this.doCmds(player, plugin, group);
				this.giveMoney(player, plugin, group);
				this.giveXp(player, plugin, group);
				
				player.sendMessage(plugin.messages.getString("code.used"));
			}
			else
			{
				sender.sendMessage(plugin.messages.getString("code.areadyUsed"));
			}
		}
		else
		{
			sender.sendMessage(plugin.messages.getString("code.notExist"));
		}
		
		return true;
	}
	
	/**
	 * Tries each groupConfig key in order, requiring its identification.match string to appear in
	 * the code from the 1-based identification.startAt. Example: match "VP" with startAt 3
	 * compares code indexes 2 and 3, so "ABVPX" selects that group. The first full match wins, and
	 * with none, generalConfig.defaultVipGroup is returned. An empty match string never selects a
	 * group, because the count is checked only after a matching character.
	 */
	private String getCodeGroup(EasyVipV2 plugin, String code)
	{
		String parent = "groupConfig.";
		FileConfiguration fc = plugin.getConfig();
		char[] codeC = code.toCharArray();
		
		for(String s : fc.getConfigurationSection("groupConfig").getKeys(false))
		{
			int counter = 0;
			int start = fc.getInt(parent+s+".identification.startAt")-1;
			char[] chars = fc.getString(parent + s + ".identification.match").toCharArray();
			
			for(int i = 0; i < chars.length; i++)
			{
				if(chars[i] == codeC[i+start])
				{
					counter++;
					
					if(counter == chars.length)
					{
						return s;
					}
				}
				else
				{
					break;
				}
			}
		}
		
		return fc.getString("generalConfig.defaultVipGroup");
	}

	/**
	 * Deposits the group's configured amount through Vault economy when giveMoney is set. Without
	 * Vault only an error is logged, and the claim still completes.
	 */
	private void giveMoney(Player player, EasyVipV2 plugin, String group)
	{
		if(plugin.getConfig().getBoolean("groupConfig." + group + ".onActivate.extra.giveMoney"))
		{
			if(plugin.hasVault)
			{
				plugin.vh.econ.depositPlayer(player.getName(), plugin.getConfig().getDouble("groupConfig." + group + ".onActivate.extra.amount"));
			}
			else
			{
				plugin.getLogger().severe(plugin.messages.getString("mustHaveVaultEcon"));
			}
		}
	}
	
	/**
	 * Adds the configured xp to the player's total experience when giveXp is set.
	 */
	private void giveXp(Player player, EasyVipV2 plugin, String group)
	{
		if(plugin.getConfig().getBoolean("groupConfig." + group + ".onActivate.extra.giveXp"))
		{
			player.setTotalExperience(player.getTotalExperience() + plugin.getConfig().getInt("groupConfig." + group + ".onActivate.extra.xp"));
		}
	}
	
	/**
	 * When doCmds is true, each listed command runs as the console in list order, with $player
	 * replaced by the claimer's name.
	 */
	private void doCmds(Player player, EasyVipV2 plugin, String group)
	{
		if(plugin.getConfig().getBoolean("groupConfig." + group + ".onActivate.commands.doCmds"))
		{
			java.util.List<String> cmds = plugin.getConfig().getStringList("groupConfig." + group + ".onActivate.commands.cmds");
			
			Iterator<String> it = cmds.iterator();
			while(it.hasNext())
			{
				String cmd = it.next();
				
				plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replace("$player", player.getName()));
			}
		}
	}
}
