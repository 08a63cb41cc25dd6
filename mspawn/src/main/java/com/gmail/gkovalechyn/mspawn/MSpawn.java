/*
 * Bukkit plugin entry point that loads three YAML files (the spawn list in Spawns.yml, a language
 * file named by the main config's "language" key, and the main config), registers the command
 * executors and starts the spawn timers. onEnable must run its steps in order: the logger first,
 * since load errors are logged through it; the main config before the language file, since the
 * file name comes from it; and the spawn config before SpawnHandler, whose constructor reads it.
 * Other classes reach the configs and handler through the getters here, and onDisable cancels
 * every scheduled task.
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

	/**
	 * Shared by other classes for logging; it is set in onEnable and cleared in onDisable, so it
	 * is usable only while the plugin is enabled.
	 */
	public static Logger log;
	private FileConfiguration CConfig = null;
	private File CCFile = null;
	private FileConfiguration langConfig = null;
	private File langFile = null;
	private SpawnHandler handler;

	@Override
	public void onEnable() {
		MSpawn.log = getLogger();        
		reloadCustomConfig();
		// With copyDefaults on, keys that exist only in the jar's defaults are written out by the
		// save that follows.
		getCConfig().options().copyDefaults(true);
		saveCustomConfig();
		reloadLangConfig();
		getLang().options().copyDefaults(true);
		saveLang();
		getConfig().options().copyDefaults(true);
		getConfig().options().copyHeader(true);
		saveConfig();
		setCommands();               
		handler = new SpawnHandler(this);
		// create cancels any earlier tasks and then schedules one repeating task per spawn entry.
		handler.create();
		log.log(Level.INFO, getLang().getString("translatedby"));
	}

	@Override
	public void onDisable() {
		log.log(Level.INFO, getLang().getString("disabletasks"));
		// Stops every repeating spawn timer that SpawnHandler scheduled for this plugin.
		Bukkit.getServer().getScheduler().cancelTasks(this);
		log = null;        
	}

	public File getCCFile(){
		return CCFile;
	}

	public FileConfiguration getCustomConfig() {
		if (getCConfig() == null) {
			reloadCustomConfig();
		}        
		return getCConfig();
	}

	/**
	 * The File is resolved and created only on the first call; later calls reuse it and just
	 * re-read the YAML, so the spawn file path never changes while the plugin runs.
	 */
	public void reloadCustomConfig() {
		if (getCCFile() == null) {
			CCFile = new File(getDataFolder(), "Spawns.yml");
			if (!CCFile.exists()){
				try {
					getCCFile().createNewFile();
				} catch (IOException e) {
					log.log(Level.SEVERE, e.getMessage());
				}
			}
		}
		// Jar defaults are attached as a fallback rather than merged, so getters return them for
		// keys missing from the file.
		CConfig = YamlConfiguration.loadConfiguration(getCCFile());
		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("Spawns.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			getCConfig().setDefaults(defConfig);
		}        
	}

	public void saveCustomConfig() {
		// Saving before any load is a silent no-op.
		if (getCConfig() == null || getCCFile() == null) {
			return;
		}
		try {        	
			getCustomConfig().save(getCCFile());
		} catch (IOException ex) {
			this.getLogger().log(Level.SEVERE, "Could not save config to " + getCCFile(), ex);
		}
	}

	public FileConfiguration getLang(){    	
		if (langConfig == null) {
			reloadLangConfig();
		}        
		return langConfig;
	}


	/**
	 * The file name is read from the "language" key only once, when langFile is still null.
	 * Defaults always come from en_us.yml, whichever language file is chosen.
	 */
	public void reloadLangConfig() {
		if (langFile == null) {
			langFile = new File(getDataFolder(), getConfig().getString("language"));
			if (!langFile.exists()){
				try {
					langFile.createNewFile();                    
				} catch (IOException e) {
					MSpawn.log.log(Level.SEVERE, e.getMessage());
				}
			}            
		}
		langConfig = YamlConfiguration.loadConfiguration(langFile);
		// Look for defaults in the jar
		InputStream defConfigStream = this.getResource("en_us.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			langConfig.setDefaults(defConfig);
		}
	}


	public void saveLang() {
		if (langConfig == null || langFile == null) {
			return;
		}
		try {        	
			langConfig.save(langFile);
		} catch (IOException ex) {
			MSpawn.log.log(Level.SEVERE, "Could not save config to " + langFile, ex.getMessage());
		}
	}

	/**
	 * Returns the raw field, which is null before the first reload, while getCustomConfig loads it
	 * on demand.
	 */
	public FileConfiguration getCConfig(){
		return CConfig;
	}

	public SpawnHandler getHandler(){
		return handler;
	}	

	/**
	 * Each name must be declared in plugin.yml; getCommand returns null for undeclared commands.
	 */
	private void setCommands(){
		this.getCommand("MS").setExecutor(new MSpawnMSCE(this));
		this.getCommand("MSCreate").setExecutor(new MSpawnCreateCE(this));
		this.getCommand("MSReload").setExecutor(new MSpawnReloadCE(this));
		this.getCommand("MSEdit").setExecutor(new MSpawnEditCE(this));
		this.getCommand("MSDelete").setExecutor(new MSpawnDeleteCE(this));
		this.getCommand("MSCE").setExecutor(new MSpawnCustomEditCE(this));
		this.getCommand("MSList").setExecutor(new MSpawnListCE(this));
		this.getCommand("MSView").setExecutor(new MSpawnViewCE(this));
	}

}
