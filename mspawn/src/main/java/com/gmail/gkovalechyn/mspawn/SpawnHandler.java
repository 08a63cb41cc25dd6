/*
 * Turns each entry under "Spawns" in the spawn config into a Spawn and schedules a SpawnItself
 * timer for it. create always runs cleanUp first, which cancels all of the plugin's tasks and
 * clears non-player living entities around every spawn point in a loaded chunk, so calling create
 * again restarts spawning from a clean state. reloadConfig swaps in a fresh config for the next
 * create, and spawnOnEnd is re-read from the main config during each cleanUp.
 */
package com.gmail.gkovalechyn.mspawn;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class SpawnHandler {	

	MSpawn instance = null;
	private FileConfiguration fc;
	private boolean spawnOnEnd;
	/**
	 * Overwritten on every loop iteration; each scheduled task keeps its own Spawn object.
	 */
	Spawn s;

	public SpawnHandler(MSpawn plugin){
		instance = plugin;
		fc = plugin.getCustomConfig();
		spawnOnEnd = plugin.getConfig().getBoolean("spawnOnEnd");
	}

	 
	public void create(){
		cleanUp();
		for (String node : fc.getConfigurationSection("Spawns").getKeys(false)){
			// Entries with a missing or non-positive "seconds" are skipped, here and in cleanUp.
			if (fc.getInt("Spawns." + node + ".seconds") > 0){
				s = new Spawn();
				s.setAmount(fc.getInt("Spawns." + node + ".amount"));
				s.setMob(fc.getString("Spawns." + node + ".mob"));
				s.setSeconds(fc.getInt("Spawns." + node + ".seconds"));
				s.setWorld(fc.getString("Spawns." + node + ".world"));
				s.setX(fc.getDouble("Spawns." + node + ".x"));
				s.setY(fc.getDouble("Spawns." + node + ".y"));
				s.setZ(fc.getDouble("Spawns." + node + ".z"));
				s.setSpawnRadius(fc.getInt("Spawns." + node + ".spawnRadius"));
				s.getSpeed().setX(fc.getDouble("Spawns." + node + ".xspeed"));
				s.getSpeed().setY(fc.getDouble("Spawns." + node + ".yspeed"));
				s.getSpeed().setZ(fc.getDouble("Spawns." + node + ".zspeed"));
				s.setPotions(fc.getStringList("Spawns." + node + ".potions"));				
				s.setArmorEnabled(fc.getBoolean("Spawns." + node + ".armor.enabled"));				
				s.setArmor(loadArmor(node));
				// The current spawnOnEnd value, refreshed by the cleanUp above, is fixed into the
				// task at creation.
				SpawnItself spawnTask = new SpawnItself(s, instance, spawnOnEnd);
				// The first run is after 20 ticks, then every seconds*20 ticks. For example,
				// seconds 30 gives a period of 600 ticks. The task runs on the main thread, as world
				// access must.
				BukkitTask task = instance.getServer().getScheduler().runTaskTimer(instance, spawnTask, 20, s.getSeconds()*20);
				if (task.getTaskId() == -1){ /*Task could not be scheduled: stop the plugin*/
					MSpawn.log.log(Level.SEVERE, instance.getLang().getString("errstarttask"));
					instance.getServer().getScheduler().cancelTasks(instance);
					instance.getPluginLoader().disablePlugin(instance);
					// Returning here leaves the remaining entries unscheduled.
					return;
				}				
			}
		}
	}

	
	/**
	 * The removal box is the spawn radius halved with integer division on each axis around the
	 * spawn point. For example, spawnRadius 10 clears 5 blocks each way, and spawnRadius 1 gives
	 * 0.
	 */
	public void cleanUp(){

		instance.getServer().getScheduler().cancelTasks(instance);

		for (String node : fc.getConfigurationSection("Spawns").getKeys(false)){
			if (fc.getInt("Spawns." + node + ".seconds") > 0){    
				s = new Spawn();
				s.setWorld(fc.getString("Spawns." + node + ".world"));

				s.setX(fc.getDouble("Spawns." + node + ".x"));
				s.setY(fc.getDouble("Spawns." + node + ".y"));
				s.setZ(fc.getDouble("Spawns." + node + ".z"));


				World w = instance.getServer().getWorld(s.getWorld());

				Chunk c = w.getChunkAt(new Location(w, s.getX(), s.getY(), s.getZ()));

				if (c.isLoaded()){    

					int r = fc.getInt("Spawns." + node + ".spawnRadius");
					EntityType type = EntityType.fromName(fc.getString("Spawns." + node + ".mob"));

					Location loc = new Location(w, s.getX(), s.getY(), s.getZ());
					// A probe mob is spawned only so getNearbyEntities can be used from the spawn
					// point; it is removed before the matches are processed.
					Entity ent = w.spawnEntity(loc, type);

					List<Entity> list = ent.getNearbyEntities(r/2,r/2,r/2);

					ent.remove();

					for (Iterator<Entity> it = list.iterator(); it.hasNext();){

						Entity entity = it.next();

						// Players are kept, as are non-living entities such as dropped items;
						// every other living type is removed, not only the configured mob.
						if (entity instanceof LivingEntity && !(entity instanceof Player)){

							entity.remove();
						}
					}
				}
			}
		}
		// Refreshed here so the tasks that create schedules next use the current config value.
		spawnOnEnd = instance.getConfig().getBoolean("spawnOnEnd");
	}




	/**
	 * The slot order (weapon, head, chest, legs, feet) must match the indexes used by
	 * SpawnItself.loadEquipment and addArmor.
	 */
	private String[] loadArmor(String spawn){

		String[] armor = new String[5];

		armor[0] = fc.getString("Spawns." + spawn + ".armor.weapon");
		armor[1] = fc.getString("Spawns." + spawn + ".armor.head");
		armor[2] = fc.getString("Spawns." + spawn + ".armor.chest");
		armor[3] = fc.getString("Spawns." + spawn + ".armor.legs");
		armor[4] = fc.getString("Spawns." + spawn + ".armor.feet");

		return armor;
	}
	
	/**
	 * Only the spawn data is replaced here; spawnOnEnd is re-read at the next cleanUp.
	 */
	public void reloadConfig(MSpawn plugin){
		this.fc = plugin.getCustomConfig();
	}

}
