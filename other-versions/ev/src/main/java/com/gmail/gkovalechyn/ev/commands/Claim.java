/*
 * Redeems a VIP code for a player. The code's leading characters pick a group from the config, and
 * the code is marked used either in Codes.yml (flatfile) or through the shared database helper.
 * Only after a successful claim does the player get time, the group and the group's rewards.
 * command checks the arguments and that the sender is a player, claim runs the steps in that
 * order, and getGroup, addTime, giveStuff and log are its helpers. The group from getGroup also
 * names the reward node, so a code outside every match earns the default group's rewards.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Claim 
{
	/**
	 * Read once at construction; addTime reads the same config flag again instead of using this
	 * field.
	 */
	boolean flatfile;
	private final String PARENT = "Codes.";
	EasyVIP plugin;
	
	public Claim(EasyVIP plugin)
	{
		this.plugin = plugin;
		this.flatfile = plugin.getConfig().getBoolean("flatfile");
	}
	
	public boolean command(CommandSender sender, String args[], EasyVIP plugin)
	{
		// With no code argument, false lets Bukkit print the command's usage.
		if(args.length <= 1)
			return false;

		if(sender instanceof Player)
		{
			return claim((Player)sender, args[1]);
		}		
		else
		{
			sender.sendMessage(plugin.getLang().getString("mustBePlayer"));
		}
		
		return true;
	}
	
	private void saveConfig(FileConfiguration fc, String file)
	{
		try 
    	{
			fc.save(file);
		} 
    	catch (IOException e) 
		{
			EasyVIP.log.log(Level.SEVERE, e.getMessage());
		}
	}
	
	//Give xp, items, Money and execute commands
	
	private void giveStuff(Player player, String parent)
	{
		// parent ends with a dot, e.g. VIPConfig.groups.vip. gives keys like
		// VIPConfig.groups.vip.xp.
		player.giveExp(this.plugin.getConfig().getInt(parent + "xp"));//Give xp
		
		List<String> list = this.plugin.getConfig().getStringList(parent + "items");//Give items
		Iterator<String> i = list.iterator();
		String[] values;
		
		while(i.hasNext())
		{
			String cc = i.next();
			// Each entry is "id quantity", e.g. "264 5" gives five of item 264; an id of zero or
			// less stops the loop, so later entries are skipped.
			values = cc.split(" ");
			
			if(Integer.parseInt(values[0]) <= 0)
				break;
			
			int id = Integer.parseInt(values[0]);
			int q = Integer.parseInt(values[1]);
						
			player.getInventory().addItem(new ItemStack[]{new ItemStack(id, q)});
		}
		
		EasyVIP.econ.depositPlayer(player.getName(), this.plugin.getConfig().getDouble(parent + "money"));
		
		if(this.plugin.getConfig().getBoolean(parent + "commands.enabled"))
		{
			list = this.plugin.getConfig().getStringList(parent + "commands.list");
			
			Iterator<String> iterator = list.iterator();
			String s;
			
			while(iterator.hasNext())
			{
				// Commands run as the console, with every $player replaced by the claimer's name.
				s = iterator.next().replace("$player", player.getName());
				this.plugin.getServer().dispatchCommand(this.plugin.getServer().getConsoleSender(), s);
			}
		}
	}
	
	private boolean claim(Player player, String code)
	{
		boolean result;
		boolean sendMessage;
		
		String group = getGroup(code);
		String giveStuffNode = "VIPConfig.groups." + group + ".";
				
		if(this.flatfile)
		{
			// In flatfile mode each code is a key under Codes. whose value 1 means used; any other
			// number counts as unused.
			FileConfiguration fc = YamlConfiguration.loadConfiguration(new File(this.plugin.getDataFolder(), "Codes.yml"));
			
			if(fc.get(PARENT + code) == null)
			{
				player.sendMessage(plugin.getLang().getString("codeNotExist"));
				sendMessage = false;
				result = false;
			}
			else
			{				
				if(fc.getInt(PARENT + code) == 1)
				{
					player.sendMessage(plugin.getLang().getString("codeAlreadyUsed"));					
					result = false;
					sendMessage = false;
				}
				else
				{
					// The code is marked before saving, so a second claim reads 1 and is refused;
					// a save error is only logged.
					fc.set(PARENT + code, 1);
					player.sendMessage(plugin.getLang().getString("codeUsed"));
					result = true;
					saveConfig(fc, plugin.getDataFolder() + "/Codes.yml");			
					sendMessage = false;
				}
			}
		}
		else//Database mode
		{
			// Only this path can set sendMessage to true, so the generic errClaim text appears
			// just when bd.claim fails; flatfile failures have already sent their specific
			// message.
			result = EasyVIP.bd.claim(player, code);
			
			if(result)
			{
				sendMessage = false;
				player.sendMessage(plugin.getLang().getString("codeUsed"));
				
				// Redemptions are logged only in database mode.
				this.log(player, code);				
			}
			else
			{
				sendMessage = true;
			}
		}
		
		//Add time
		//Add Group
		
		if(result)
		{
			TimeCalculation tcal = new TimeCalculation();
			
			// A player already in the group keeps their expiry and gets days added to it; anyone
			// else gets a fresh expiry of today plus time.days, replacing any old entry.
			if(EasyVIP.perms.playerInGroup(player, group))
			{				
				addTime(player);
			}
			else
			{
				// The date is formatted yyyy/MM/dd, the same slash form addTime hands to addDays.
				String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());//Date when the code was used.				
				
				if(this.flatfile)
				{
					TimeControl tc = new TimeControl(plugin);
					
					tc.remove(player.getName());
					tc.getLastOnline().set("users." + player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
					tc.save();
				}
				else
				{
					EasyVIP.bd.removeOnline(player.getName());
					EasyVIP.bd.insertIntoOnline(player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
				}
			}
			
			//Add group
			
			if(EasyVIP.perms.getPrimaryGroup(player) != null)
				EasyVIP.perms.playerRemoveGroup(player, EasyVIP.perms.getPrimaryGroup(player));
			
			// Only the primary group was removed above; any other groups the player holds stay.
			EasyVIP.perms.playerAddGroup(player, group);
			
			//Give prize
			
			this.giveStuff(player, giveStuffNode);
		}
		else
		{
			if(sendMessage)
				player.sendMessage(plugin.getLang().getString("errClaim"));
		}
				
		return result;
	}
	
	//// Database mode only

	private boolean log(Player player, String code)
	{
		if(!EasyVIP.bd.logExists(player.getName()))
			return EasyVIP.bd.logInsert(player.getName(), code);
		else
			return EasyVIP.bd.logAddCode(player.getName(), code);
	}
	
	/*
	 * Finds the group whose identification match appears in the code at its start position,
	 * falling back to the default group.
	 */
	private String getGroup(String code)
	{
		String parent = "VIPConfig.groups.";
		FileConfiguration fc = this.plugin.getConfig(); 
		char[] codeC = code.toCharArray();
		
		for(String group : fc.getConfigurationSection("VIPConfig.groups").getKeys(false))
		{
			// startAt counts from 1, so startAt 1 with match VIP checks the code's first three
			// characters: code VIPX9 selects the group, XVIP9 does not.
			int start = fc.getInt(parent + group + ".identification.startAt") - 1;
			char[] chars = fc.getString(parent + group + ".identification.match").toCharArray();
			int counter = 0;
			
			// Every character of match must equal the code from start on; the first group in key
			// order that matches wins. An empty match never selects its group, nor does a code too
			// short to hold the match.
			for(int i = 0; i < chars.length; i++)
			{
				if(i + start < codeC.length && chars[i] == codeC[i + start])
				{
					counter++;
					
					if(counter == chars.length)
					{
						return group;
					}
				}
				else
				{
					counter = 0;//Reset counter
					break;
				}
			}
		}
			
		// Reached when no group matched, including when the groups section has no keys.
		return fc.getString("VIPConfig.defaultGroup");
	}
	
	/*
	 * Adds x number of days to the user
	 */
	private void addTime(Player player)
	{
		TimeCalculation tcal = new TimeCalculation();
		String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		
		if(this.plugin.getConfig().getBoolean("flatfile"))
		{
			TimeControl tc = new TimeControl(plugin);
			
			if(tc.exists(player.getName()))
			{
				// Extends from the stored expiry rather than from today, so time still running is
				// kept.
				String oldTime = (String) tc.getLastOnline().get("users." + player.getName());
				String newTime = tcal.addDays(oldTime, this.plugin.getConfig().getInt("time.days"));
				
				tc.getLastOnline().set("users." + player.getName(), newTime);
				tc.save();
			}
			else
			{
				tc.getLastOnline().set("users." + player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
				tc.save();
			}
		}
		else//Database mode
		{
			if(EasyVIP.bd.wasOnline(player.getName()))
			{
				// Dashes in the database value become slashes, so addDays gets the same form as in
				// flatfile mode.
				String oldTime = (EasyVIP.bd.getLastOnline(player.getName())).replaceAll("-", "/");
				String newTime = tcal.addDays(oldTime, this.plugin.getConfig().getInt("time.days"));
				
				EasyVIP.bd.updateOnline(player.getName(), newTime);
			}
			else
			{
				EasyVIP.bd.insertIntoOnline(player.getName(), tcal.addDays(now, this.plugin.getConfig().getInt("time.days")));
			}
		}
	}
}
