// Stand-in for the Bukkit API: what loaded a plugin.
package org.bukkit.plugin;

public class PluginLoader {

    private final PluginManager manager;

    public PluginLoader(PluginManager manager) {
        this.manager = manager;
    }

    public void disablePlugin(Plugin plugin) {
        manager.disablePlugin(plugin);
    }
}
