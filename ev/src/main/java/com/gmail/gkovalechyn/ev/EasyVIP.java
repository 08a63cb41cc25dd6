/*
 * Bukkit plugin entry point that looks up the Vault economy and permission providers and publishes
 * them, with its logger, storage and language settings, through public static fields that other
 * classes read. On enable it writes the default config and loads a language YAML file backed by
 * the bundled en_us.yml. It then picks storage: a Codes.yml flat file or a DbCommands database. It
 * registers the "ev" command executor and, when time.enabled is set, join and quit listeners plus
 * a map loaded from Time.bin. On disable it closes the database in database mode, saves the time
 * map and clears several statics.
 */
package com.gmail.gkovalechyn.ev;

import com.gmail.gkovalechyn.ev.db.DbCommands;
import com.gmail.gkovalechyn.ev.utils.SLAPI;
import com.gmail.gkovalechyn.listeners.Join;
import com.gmail.gkovalechyn.listeners.Quit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EasyVIP extends JavaPlugin {

	public static Logger log;
	public static DbCommands bd = null;
	public static Economy econ = null;
	public static Permission perms = null;
	public static Map<String, String> timeControl = null;
        public static Map<String, String> secondary = null;
        
	@Override
	public void onEnable(){
		// The logger must be assigned first, because setupEconomy and reloadLangConfig report
		// errors through it.
		log=getLogger();
		// If Vault is missing, setupEconomy calls getLang, which loads the language file before
		// setupConfig has run.
		setupEconomy();
		setupPermissions();
		setupConfig();
                // The language file path is resolved only once per enable, so if getLang already
                // ran, this call reloads the same file.
                reloadLangConfig();
        
	  	// With copyDefaults on, saveLang writes any keys missing from the user's language file
	  	// back to disk, taking them from en_us.yml.
	  	langConfig.options().copyDefaults(true);
	  	saveLang();
	  	if(getConfig().getBoolean("flatfile"))
	  		doFlatFileStuff();
	  	else
	  		bd=new DbCommands(this);
	  	getCommand("ev").setExecutor(new EasyVIPCE(this));
                // When time tracking is off, timeControl and secondary stay null, so callers must
                // not assume either map exists.
                if(getConfig().getBoolean("time.enabled")){
                    getServer().getPluginManager().registerEvents(new Quit(this), this);
                    getServer().getPluginManager().registerEvents(new Join(this), this);
                    timeControl=loadTime();
                    secondary=new HashMap<String, String>();
                }
                log.log(Level.INFO, langConfig.getString("translatedBy"));
	}
	
	@Override
	public void onDisable(){
		// bd is created only in database mode, so in flatfile mode it is null and there is nothing
		// to close.
		if(!getConfig().getBoolean("flatfile"))
			bd.fechar();
                saveTime();
		freeMem();
	}

	private void setupConfig(){
		getConfig().options().copyHeader(true); 
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
        
	public static FileConfiguration langConfig = null;
	private File langFile = null;
	
	public FileConfiguration getLang() {
		if (langConfig == null) 
			reloadLangConfig();
		return langConfig;
	}

	private void reloadLangConfig() {
		if (langFile == null) {
			// The file name comes from the "language" config key and sits in the data folder; a
			// missing file is created empty so the bundled defaults can fill it on save.
			langFile = new File(getDataFolder(), getConfig().getString("language"));
			if(!langFile.exists())
				try {
					langFile.createNewFile();
				} catch (IOException e) {
					log.log(Level.SEVERE, e.getMessage());
				}
		}
		langConfig = YamlConfiguration.loadConfiguration(langFile);
 
		InputStream defConfigStream = this.getResource("en_us.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			langConfig.setDefaults(defConfig);
		}
	}

	/**
	 * Codes.yml read afresh from the data folder.
	 */
	public FileConfiguration getCodes() {
		return YamlConfiguration.loadConfiguration(new File(getDataFolder(), "Codes.yml"));
	}

	private void saveLang() {
		// Does nothing if the language file has not been loaded yet.
		if (langConfig == null || langFile == null)
			return;

		try {
			langConfig.save(langFile);
		} catch (IOException e) {
			log.log(Level.SEVERE, "Could not save config to " + langFile, e.getMessage());
		}
	}

        	
	private boolean setupEconomy()
        {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			log.log(Level.SEVERE,getLang().getString("noVault"));
			getServer().getPluginManager().disablePlugin(this);
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
		// onEnable ignores this result, so without a registered provider econ simply stays null.
		if (rsp == null) 
			return false;
		
		econ = rsp.getProvider();
		return (econ!=null);
	}
	
    private boolean setupPermissions(){
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (rsp == null)
            return false;
        perms = rsp.getProvider();
        return (perms != null);
    }
	
	private void freeMem(){
		// langConfig, timeControl and secondary keep their values here.
		bd=null;
		langFile=null;
		perms=null;
                econ=null;
	}
	
	private void doFlatFileStuff(){
		File f = new File(getDataFolder(),"Codes.yml");
		// A missing file loads as an empty configuration, so on first run copyDefaults and save
		// write out the bundled Codes.yml template.
		FileConfiguration codes=YamlConfiguration.loadConfiguration(f);
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				log.log(Level.SEVERE, e.getMessage());
			}
		}
		InputStream defConfigStream = this.getResource("Codes.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			codes.setDefaults(defConfig);
		}
		codes.options().copyDefaults(true);
		try {
			codes.save(f);
		} catch (IOException e) {
			log.log(Level.SEVERE, e.getMessage());
		}
	}
	
        private Map loadTime(){
            try{
                // Any exception from creating or reading Time.bin is logged and an empty map is
                // returned, so enable still completes.
                File f = new File(getDataFolder()+"/Time.bin");
                if(!f.exists())
                    f.createNewFile();
                return SLAPI.load(getDataFolder()+"/Time.bin");
            }
            catch(Exception e){
                log.log(Level.SEVERE, e.getMessage());
                return new HashMap<String, String>();
            }
        }
        
        private void saveTime(){
            try{
                // Writes to the same Time.bin path that loadTime reads.
                SLAPI.save(timeControl, getDataFolder()+"/Time.bin");
            }
            catch(Exception e){
                log.log(Level.SEVERE, e.getMessage());
            }
        }
        
}
