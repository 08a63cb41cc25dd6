/*
 * Bukkit plugin entry point that loads three YAML configurations (the Spawns.yml spawnpoint file,
 * a language file and the standard config), merges in the defaults bundled in the jar and writes
 * each back to disk. It then registers the command executors and builds the SpawnHandler that
 * schedules the spawn tasks. The spawns and language configurations are cached in fields: the
 * getters load them on first use, and each File handle is created once and then reused on every
 * reload. On disable, every task this plugin scheduled is cancelled.
 */
package com.gmail.gkovalechyn.mspawn;

import com.gmail.gkovalechyn.mspawn.commands.MSpawnCreateCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnCustomEditCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnDeleteCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnEditCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnListCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnMSCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnReloadCE;
import com.gmail.gkovalechyn.mspawn.commands.MSpawnViewCE;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MSpawn extends JavaPlugin {
	public static Logger log;
	private FileConfiguration CConfig = null;
	private File CCFile = null;
	private FileConfiguration langConfig = null;
	private File langFile = null;
	private SpawnHandler handler;

	@Override
	public void onEnable() {
		log = getLogger();
		reloadCustomConfig();
		// With copyDefaults on, the save below writes into Spawns.yml any bundled keys the file
		// lacks, so a newly created empty file ends up holding the bundled contents.
		getCConfig().options().copyDefaults(true);
		saveCustomConfig();
		reloadLangConfig();
		getLang().options().copyDefaults(true);
		saveLang();
		getConfig().options().copyDefaults(true);
		// copyHeader also carries the bundled config.yml header comment into the saved file.
		getConfig().options().copyHeader(true);
		saveConfig();
		setCommands();

		// Built after all three configurations are loaded, because the constructor reads both the
		// spawns config and the spawnOnEnd key of the main config.
		handler = new SpawnHandler(this);
		getHandler().create();
		log.log(Level.INFO, getLang().getString("translatedby"));
	}

	@Override
	public void onDisable() {
		log.log(Level.INFO, getLang().getString("disabletasks"));
		// Stops the repeating spawn tasks that SpawnHandler.create scheduled.
		Bukkit.getServer().getScheduler().cancelTasks(this);
		// The static logger is cleared here and assigned again by the next onEnable.
		log = null;
	}

	public File getCCFile() {
		return CCFile;
	}

	/*
	 * Getting the config that handles the spawnpoints
	 */
	public FileConfiguration getCustomConfig() {
		if (getCConfig() == null) {
			reloadCustomConfig();
		}
		return getCConfig();
	}

	/*
	 * Reloading the spawns configuration file
	 */
	public void reloadCustomConfig() {
		// The file handle is set only on the first call, so later reloads re-read the same
		// Spawns.yml. If createNewFile fails, the error is logged and loading still goes ahead.
		if (getCCFile() == null) {
			CCFile = new File(getDataFolder(), "Spawns.yml");
			if (!CCFile.exists()) {
				try {
					getCCFile().createNewFile();
				} catch (IOException e) {
					log.log(Level.SEVERE, e.getMessage());
				}
			}
		}
		// Replaces the cached object with a fresh read from disk, so any in-memory edits that were
		// not saved are lost.
		CConfig = YamlConfiguration.loadConfiguration(getCCFile());

		InputStream defConfigStream = this.getResource("Spawns.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			// Lookups of keys missing from the disk file fall back to the bundled Spawns.yml
			// values.
			getCConfig().setDefaults(defConfig);
		}
	}

	/*
	 * Saving the spawn configuration file
	 */
	public void saveCustomConfig() {
		// Returns without writing when nothing has been loaded yet. That also means
		// getCustomConfig below never needs to trigger a reload.
		if (getCConfig() == null || getCCFile() == null) {
			return;
		}
		try {
			getCustomConfig().save(getCCFile());
		} catch (IOException ex) {
			getLogger().log(Level.SEVERE,
					"Could not save config to " + getCCFile(), ex);
		}
	}

	/*
	 * Getting the language config
	 */
	public FileConfiguration getLang() {
		if (langConfig == null) {
			reloadLangConfig();
		}
		return langConfig;
	}

	/*
	 * Reloading the language file
	 */
	private void reloadLangConfig() {
		// The language file name comes from the main config's "language" key. It is read only on
		// the first load, and later reloads keep that same file.
		if (langFile == null) {
			langFile = new File(getDataFolder(), getConfig()
					.getString("language"));
			if (!langFile.exists()) {
				try {
					langFile.createNewFile();
				} catch (IOException e) {
					log.log(Level.SEVERE, e.getMessage());
				}
			}
		}
		langConfig = YamlConfiguration.loadConfiguration(langFile);

		// The bundled en_us.yml is the default for every chosen language, so keys missing from a
		// translation resolve to those entries.
		InputStream defConfigStream = this.getResource("en_us.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
					.loadConfiguration(defConfigStream);
			langConfig.setDefaults(defConfig);
		}
	}

	private void saveLang() {
		if (langConfig == null || langFile == null) {
			return;
		}
		try {
			langConfig.save(langFile);
		} catch (IOException ex) {
			log.log(Level.SEVERE, "Could not save config to " + langFile,
					ex.getMessage());
		}
	}

	public FileConfiguration getCConfig() {
		return CConfig;
	}

	public SpawnHandler getHandler() {
		return handler;
	}

	/*
	 * Loading the CommandExecutors
	 */
	private void setCommands() {
		// Each command name must be declared in the plugin's plugin.yml, or getCommand returns
		// null. Every executor receives this plugin instance.
		getCommand("MS").setExecutor(new MSpawnMSCE(this));
		getCommand("MSCreate").setExecutor(new MSpawnCreateCE(this));
		getCommand("MSReload").setExecutor(new MSpawnReloadCE(this));
		getCommand("MSEdit").setExecutor(new MSpawnEditCE(this));
		getCommand("MSDelete").setExecutor(new MSpawnDeleteCE(this));
		getCommand("MSCE").setExecutor(new MSpawnCustomEditCE(this));
		getCommand("MSList").setExecutor(new MSpawnListCE(this));
		getCommand("MSView").setExecutor(new MSpawnViewCE(this));
	}
}
