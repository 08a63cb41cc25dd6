/*
 * Runs on each player join: if that player's stored end date has passed, they are demoted either
 * by a configured console command or through Vault, and then their stored date is dropped. The
 * three onEnd settings are read once in the constructor, so later config changes only apply to a
 * newly built listener.
 */
package com.gmail.gkovalechyn.ev2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EV2Listener implements Listener{

	EasyVipV2 plugin;
	boolean useCommand;
	String group;
	String command;
	
	public EV2Listener(EasyVipV2 plugin)
	{
		this.plugin = plugin;
		
		this.useCommand = plugin.getConfig().getBoolean("generalConfig.onEnd.useCommandsToRemoveFromGroup");
		this.group = plugin.getConfig().getString("generalConfig.onEnd.group");
		this.command = plugin.getConfig().getString("generalConfig.onEnd.cmd");
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent evt)
	{
		if(plugin.dh.hasPlayerAEndDate(evt.getPlayer().getName()))
		{
			// Today's date is passed as a yyyy/MM/dd string, the same pattern Claim uses for
			// "now".
			if(plugin.dh.hasDateExpired(evt.getPlayer().getName(), new SimpleDateFormat("yyyy/MM/dd").format(new Date())))
			{
				if(useCommand || plugin.hasVault)
				{	
					if(useCommand)
					{
						// Every $player in the configured command becomes the joining player's
						// name, and the command runs as the console.
						plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("$player", evt.getPlayer().getName()));
					}
					else
					{
						plugin.vh.perms.playerRemoveGroup(evt.getPlayer(), plugin.vh.perms.getPrimaryGroup(evt.getPlayer()));
						plugin.vh.perms.playerAddGroup(evt.getPlayer(), group);
					}
					// The record is removed only after a demotion ran. With neither a command nor
					// Vault, the error is logged and the date is kept, so the check repeats on the
					// next join.
					plugin.dh.removePlayer(evt.getPlayer().getName());
				}
				else
				{
					plugin.getLogger().severe(plugin.messages.getString("mustHaveVault"));
				}
			}
		}
	}
}
