/*
 * Turns each entry under "Spawns" in the spawns config that has a positive seconds value into a
 * Spawn, and schedules a SpawnItself task that repeats at that interval. create first runs
 * cleanUp, which cancels all of this plugin's tasks and clears non-player living entities from
 * loaded spawnpoint chunks, so a second call replaces the earlier tasks instead of adding to them.
 * fc is captured once in the constructor; a later reloadCustomConfig builds a new object that this
 * handler does not see.
 */
package com.gmail.gkovalechyn.mspawn;

import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class SpawnHandler {
	MSpawn instance = null;
	private FileConfiguration fc;
	private boolean spawnOnEnd;
	Spawn s;

	/*
	 * Handles all the spawnpoint spawns
	 */
	public SpawnHandler(MSpawn plugin) {
		instance = plugin;
		fc = plugin.getCustomConfig();
		// Read again at the end of cleanUp, so every create uses the key's current value.
		spawnOnEnd = plugin.getConfig().getBoolean("spawnOnEnd");
	}

	/*
	 * Schedules a repeating spawn task for every configured spawnpoint
	 */
	public void create() {
		cleanUp();
		// getKeys(false) returns only the direct children of "Spawns", that is, the spawnpoint
		// names.
		for (String node : fc.getConfigurationSection("Spawns").getKeys(false)) {
			// A missing key reads as 0, so an entry without seconds, or with seconds of 0 or
			// below, stays in the file but gets no task.
			if (fc.getInt("Spawns." + node + ".seconds") > 0) {
				// Each task needs its own Spawn object, because a shared one would leave every
				// task holding the last entry's values.
				s = new Spawn();
				s.setAmount(fc.getInt("Spawns." + node + ".amount"));
				s.setMob(fc.getString("Spawns." + node + ".mob"));
				s.setSeconds(fc.getInt("Spawns." + node + ".seconds"));
				s.setWorld(fc.getString("Spawns." + node + ".world"));
				s.setX(fc.getDouble("Spawns." + node + ".x"));
				s.setY(fc.getDouble("Spawns." + node + ".y"));
				s.setZ(fc.getDouble("Spawns." + node + ".z"));
				s.getSpeed().setX(fc.getDouble("Spawns." + node + ".xspeed"));
				s.getSpeed().setY(fc.getDouble("Spawns." + node + ".yspeed"));
				s.getSpeed().setZ(fc.getDouble("Spawns." + node + ".zspeed"));
				s.setPotions(fc.getStringList("Spawns." + node + ".potions"));
				s.setArmorEnabled(fc.getBoolean("Spawns." + node
						+ ".armor.enabled"));
				s.setArmor(loadArmor(node));

				// The interval is converted from seconds to ticks, e.g. 5 seconds gives a period
				// of 100 ticks. The task runs on the main thread, as world access must.
				SpawnItself spawnTask = new SpawnItself(s, instance, spawnOnEnd);
				// The scheduler returns -1 when it cannot schedule. A delay of 0 starts the first
				// run on the next tick.
				if (instance.getServer().getScheduler()
						.scheduleSyncRepeatingTask(instance, spawnTask, 0L, s.getSeconds() * 20)
						== -1) {
					MSpawn.log
							.log(Level.SEVERE, instance.getLang()
									.getString("errstarttask"));
					// On failure, the tasks already scheduled are cancelled and the plugin is
					// disabled, so no partial set of spawnpoints keeps running.
					instance.getServer().getScheduler().cancelTasks(instance);
					instance.getPluginLoader().disablePlugin(instance);
					return;
				}
			}
		}
	}

	/*
	 * Clean up some entities in spawn locations
	 */
	private void cleanUp() {
		// Cancelling first is what stops repeated create calls from stacking duplicate tasks.
		instance.getServer().getScheduler().cancelTasks(instance);
		for (String node : fc.getConfigurationSection("Spawns").getKeys(false)) {
			if (fc.getInt("Spawns." + node + ".seconds") > 0) {
				s = new Spawn();
				s.setWorld(fc.getString("Spawns." + node + ".world"));
				s.setX(fc.getDouble("Spawns." + node + ".x"));
				s.setY(fc.getDouble("Spawns." + node + ".y"));
				s.setZ(fc.getDouble("Spawns." + node + ".z"));
				World w = instance.getServer().getWorld(s.getWorld());
				Location loc = new Location(w, s.getX(), s.getY(), s.getZ());
				// isChunkLoaded, unlike getChunkAt, does not load the chunk.
				if (w.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
					Chunk c = w.getChunkAt(loc);
					Entity[] list = c.getEntities();
					for (int i = 0; i < list.length; i++) {
						// Every non-player living entity in the chunk is removed, whatever its
						// type, while dropped items and players stay.
						if (list[i] instanceof LivingEntity
								&& !(list[i] instanceof Player)) {
							list[i].remove();
						}
					}
				}
			}
		}
		spawnOnEnd = instance.getConfig().getBoolean("spawnOnEnd");
	}

	/*
	 * Loads the armor (equipment) entries: weapon, head, chest, legs, feet
	 */
	private String[] loadArmor(String spawn) {
		// SpawnItself.loadEquipment reads this order: 0 weapon, 1 head, 2 chest, 3 legs, 4 feet. A
		// missing key leaves null in that slot.
		String[] armor = new String[5];
		armor[0] = fc.getString("Spawns." + spawn + ".armor.weapon");
		armor[1] = fc.getString("Spawns." + spawn + ".armor.head");
		armor[2] = fc.getString("Spawns." + spawn + ".armor.chest");
		armor[3] = fc.getString("Spawns." + spawn + ".armor.legs");
		armor[4] = fc.getString("Spawns." + spawn + ".armor.feet");
		return armor;
	}
}
