/*
 * Keeps each player's date as "yyyy/MM/dd" under "users.<name>" in lastOnline.yml inside the
 * plugin data folder. The constructor loads the file, creating it if it is absent, and layers on
 * defaults from a jar resource with the same name. insert and remove change the in-memory
 * configuration and write it straight back through save, so the file always matches after each
 * call.
 */
package com.gmail.gkovalechyn.ev.utils;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TimeControl {
	private FileConfiguration lastOnline;
	private File lastOnlineFile;
	private final String FILENAME = "lastOnline.yml";
	EasyVIP plugin;

	public TimeControl(EasyVIP plugin){
		this.plugin = plugin;
		reloadConfig();
	}

	private void reloadConfig(){
		if (lastOnlineFile == null) {
			lastOnlineFile = new File(plugin.getDataFolder(), FILENAME);
			if(!lastOnlineFile.exists()){
				try {
					lastOnlineFile.createNewFile();
				} catch (IOException e) {
					EasyVIP.log.log(Level.SEVERE,e.getMessage());
				}
			}
		}
		lastOnline = YamlConfiguration.loadConfiguration(lastOnlineFile);

		// Reading defaults from the plugin jar
		InputStream defConfigStream = plugin.getResource(FILENAME);
		// Values in the jar copy only answer lookups for keys that the file lacks.
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			lastOnline.setDefaults(defConfig);
		}
	}

	public void save() {
		if (lastOnline == null || lastOnlineFile == null) {
			return;
		}
		try {
			lastOnline.save(lastOnlineFile);
		} catch (IOException e) {
			EasyVIP.log.log(Level.SEVERE, "Could not save config to " + lastOnlineFile, e.getMessage());
		}
	}

	public FileConfiguration getLastOnline(){
		return lastOnline;
	}

	public boolean exists(String player){
		// Any stored value, not just a date string, counts as present.
		if(lastOnline.get("users." + player) != null)
			return true;
		else
			return false;
	}

	public void insert(String player, Date d){
		// The same pattern as the readers in Join, so stored dates split into year, month and day
		// fields.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		String date = format.format(d);

		lastOnline.set("users." + player, date);
		save();
	}	

	public void remove(String player){
		// Setting null deletes the key, and save persists the deletion at once.
		lastOnline.set("users." + player, null);
		save();
	}
}
