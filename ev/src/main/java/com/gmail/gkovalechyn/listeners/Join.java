/*
 * Demotes players in a configured group once their stored date has passed. On join, the date comes
 * from lastOnline.yml through TimeControl or from EasyVIP.bd, depending on the "flatfile" setting.
 * If today is later, the date is cleared from that same store and the primary group is swapped for
 * the fallback group.
 */
package com.gmail.gkovalechyn.listeners;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class Join implements Listener{
	EasyVIP plugin;
	TimeCalculation tCal = new TimeCalculation();
	List<String> groups = new ArrayList<String>();

	public Join(EasyVIP plugin){
		this.plugin = plugin;
		// Group names are read only once here, so groups added to the config later are not seen by
		// this listener.
		for(String s : plugin.getConfig().getConfigurationSection("VIPConfig.groups").getKeys(false)){
			groups.add(s);
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerJoin(PlayerJoinEvent evt){
		if(groups.contains(EasyVIP.perms.getPrimaryGroup(evt.getPlayer()))){	
			String before = getDateBefore(evt.getPlayer());
			String now=(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

			// Demotes only when today is strictly later than the stored date; on that date itself
			// the group is kept, and with no stored date too.
			if(before != null && isAfter(now, before)){
				remove(evt.getPlayer());
			}
		}
	}

	private String getDateBefore(Player p){
		String result;
		if(plugin.getConfig().getBoolean("flatfile")){
			// A fresh TimeControl re-reads the file on each join, so dates saved through other
			// instances are visible.
			TimeControl tc = new TimeControl(plugin);
			result = (String)tc.getLastOnline().get("users."+p.getName());
		}else{
			// Dates from EasyVIP.bd have dashes replaced by slashes so that isAfter can split
			// them.
			result = EasyVIP.bd.wasOnline(p.getName()) ? EasyVIP.bd.getLastOnline(p.getName()).replace("-", "/") : null;
		}
		return result;
	}

	private void remove(Player p){
		if(plugin.getConfig().getBoolean("flatfile")){
			TimeControl tc = new TimeControl(plugin);
			tc.getLastOnline().set("users." + p.getName(), null);
			tc.save();
		}
		else{
			EasyVIP.bd.removeOnline(p.getName());
		}
		EasyVIP.perms.playerRemoveGroup(p, EasyVIP.perms.getPrimaryGroup(p));
		EasyVIP.perms.playerAddGroup(p, plugin.getConfig().getString("VIPConfig.fallbackGroup"));
	}

	/**
	 * For example, now 2013/01/02 against 2012/12/30 differs in year, so it returns true without
	 * looking at month or day.
	 */
	private boolean isAfter(String now, String after){
		TimeCalculation tcal = new TimeCalculation();
		int[] b = tcal.parseArray(now.split("/"));
		int[] a = tcal.parseArray(after.split("/"));

		// Compare year, then month, then day
		if(b[0] != a[0]){
			return b[0] > a[0];
		}
		if(b[1] != a[1]){
			return b[1] > a[1];
		}
		return b[2] > a[2];
	}
}
