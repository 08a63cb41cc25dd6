// Stand-in for Vault: a plugin that registers in-memory Economy and Permission services.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicesManager;

public class Vault implements Plugin {

    public Vault(ServicesManager services) {
        // Vault's own Economy and Permission are abstract; this registers concrete ones.
        services.register(Economy.class, new Economy());
        services.register(Permission.class, new Permission());
    }

    @Override
    public String getName() {
        return "Vault";
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
