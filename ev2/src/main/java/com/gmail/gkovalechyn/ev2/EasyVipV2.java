/*
 * Plugin entry point. On enable it loads messages, writes the default config if absent, picks
 * MySQL or file storage from mysql.use, detects Vault, then registers the join listener and the ev
 * command executor. The public fields dh, messages, vh and hasVault are the shared state that the
 * listener and command classes read. On disable it closes the database connection or saves codes
 * and dates.
 */
package com.gmail.gkovalechyn.ev2;

import com.gmail.gkovalechyn.ev2.dh.DBDataHandler;
import com.gmail.gkovalechyn.ev2.dh.DataHandler;
import com.gmail.gkovalechyn.ev2.dh.FileDataHandler;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class EasyVipV2 extends JavaPlugin{

	public DataHandler dh;
	public FileConfiguration messages;
	/**
	 * Set only when Vault is present, so callers check hasVault before using it.
	 */
	public VaultHandler vh;
	
	public boolean hasVault;
	
	@Override
	public void onEnable() {
		// Messages are loaded first because later steps, such as the Vault notice, log through
		// them.
		this.loadMessages();
		
		this.saveDefaultConfig();
		
		if(this.getConfig().getBoolean("mysql.use"))
		{
			try{
				this.dh = new DBDataHandler(this);
			}
			catch(ClassNotFoundException cnf){this.getLogger().severe(cnf.toString());}
			catch(InstantiationException i){this.getLogger().severe(i.toString());}
			catch(IllegalAccessException il){this.getLogger().severe(il.toString());}
		}
		else
		{
			this.dh = new FileDataHandler(this);
		}
		
		// Without its storage, e.g. when the MySQL driver can't be loaded, the plugin disables itself.
		if(this.dh == null)
		{
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		if(this.getServer().getPluginManager().getPlugin("Vault") != null)
		{
			this.getLogger().info(this.messages.getString("foundVault"));
			this.vh = new VaultHandler(this);
			this.hasVault = true;
		}
		
		this.getServer().getPluginManager().registerEvents(new EV2Listener(this),this);
		
		this.getCommand("ev").setExecutor(new EV2CE(this));
	}
	
	@Override
	public void onDisable() {
		// dh is null when enable stopped early, so there is nothing to close or save.
		if(this.dh == null)
			return;
		// The casts rely on mysql.use still having the value read in onEnable, which chose the
		// handler type.
		if(this.getConfig().getBoolean("mysql.use"))
		{
			DBDataHandler dbHandler = (DBDataHandler)this.dh;
			dbHandler.closeConnection();
		}
		else
		{
			FileDataHandler fileHandler = (FileDataHandler)this.dh;
			fileHandler.saveCodes();
			fileHandler.saveDates();
		}
	}
	
	private void loadMessages()
	{
		// messages.yml is read from the resource bundled in the plugin jar.
		this.messages = YamlConfiguration.loadConfiguration(this.getResource("messages.yml"));
	}
	

}
