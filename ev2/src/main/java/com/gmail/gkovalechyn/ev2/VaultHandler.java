/*
 * Looks up Vault's Economy and Permission providers once in the constructor and keeps them in
 * public fields; either field stays null when no plugin has registered that service, so callers
 * should check it before use.
 */
package com.gmail.gkovalechyn.ev2;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Holds Vault's permission and economy services, looked up in the ServicesManager.
 */
public class VaultHandler {

	public Permission perms;
	public Economy econ;
	
	public VaultHandler(EasyVipV2 plugin)
	{
		RegisteredServiceProvider<Economy> econProvider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
		if(econProvider != null)
		{
			this.econ = econProvider.getProvider();
		}
		
		RegisteredServiceProvider<Permission> permsProvider = plugin.getServer().getServicesManager().getRegistration(Permission.class);
		if(permsProvider != null)
		{
			this.perms = permsProvider.getProvider();
		}
	}
}
