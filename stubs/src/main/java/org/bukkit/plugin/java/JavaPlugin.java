// Stand-in for the Bukkit API: the base of a plugin, with its data folder, config.yml, resources
// from its own jar and the commands of its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;

/**
 * Works like Bukkit's JavaPlugin, but resources come from the URL given to init, and the logger
 * adds no "[name]" prefix as Bukkit's plugin logger does.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private String base;
    private File dataFolder;
    private Map<String, Command> commands;
    private FileConfiguration config;
    private Logger logger;

    /** Called by the server that loads the plugin; base is the URL that holds its plugin.yml. */
    public final void init(Server server, String name, String base, File dataFolder, Map<String, Command> commands) {
        this.server = server;
        this.name = name;
        this.base = base;
        this.dataFolder = dataFolder;
        this.commands = commands;
        this.logger = Logger.getLogger(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A command of plugin.yml, in any case. */
    public Command getCommand(String command) {
        return commands.get(command.toLowerCase());
    }

    public PluginLoader getPluginLoader() {
        return new PluginLoader(server.getPluginManager());
    }

    /** The data folder's config.yml over the jar's config.yml. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) config.setDefaults(YamlConfiguration.loadConfiguration(defaults));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** A file of the plugin's own jar, or null. */
    public InputStream getResource(String file) {
        try {
            URLConnection c = new URL(base + file).openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String file, boolean replace) {
        File out = new File(dataFolder, file);
        // An existing file is kept without a word, where Bukkit logs a warning that it already
        // exists.
        if (out.exists() && !replace) return;
        try (InputStream in = getResource(file)) {
            if (in == null) throw new IllegalArgumentException("The jar holds no " + file);
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + file, e);
        }
    }
}
