// Stand-in for a Minecraft server: loads the plugin jars named on its command line, each in its own
// class loader, and reads console lines from standard input:
//   join NAME, quit NAME   fire PlayerJoinEvent and PlayerQuitEvent
//   op NAME                makes the player op
//   NAME: COMMAND          runs the command as that player
//   stop                   disables every plugin and exits
//   anything else          runs as a command of the console
// It runs 20 ticks a second. Tests start it in-process with the plugin from the classpath.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.Vault;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface that the server software implements; this is a class that also
 * runs the tick thread and the console loop.
 */
public class Server {

    private final File folder;
    private final World world = new World("world");
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<Player> online = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** A server whose plugins keep their data under folder/plugins. It always has Vault. */
    public Server(File folder) {
        this.folder = folder;
        // Bukkit.setServer refuses a second server; here each new Server quietly replaces the
        // static one.
        Bukkit.server = this;
        Vault vault = new Vault(servicesManager);
        pluginManager.addPlugin(vault);
        pluginManager.enablePlugin(vault);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        for (String jar : args) server.load(new File(jar));
        for (Plugin p : server.pluginManager.getPlugins()) {
            // Plugins enable in load order; Bukkit also follows plugin.yml depend and softdepend,
            // which are not read here.
            if (!server.pluginManager.isEnabled(p)) server.pluginManager.enablePlugin(p);
        }
        Thread ticks = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                    synchronized (server) {
                        server.scheduler.tick();
                    }
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        ticks.setDaemon(true);
        ticks.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        boolean running = true;
        while (running) {
            line = in.readLine();
            synchronized (server) {
                try {
                    running = line == null ? server.console("stop") : server.console(line);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        System.exit(0);
    }

    /** Loads a plugin jar in its own class loader. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        return loadPlugin(new URL("jar:" + jar.toURI() + "!/plugin.yml"), loader);
    }

    /** Loads the plugin that the plugin.yml at descriptor names, from loader, without enabling it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(URL descriptor, ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, Command> own = new HashMap<>();
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> e : cmds.entrySet()) {
            Map<String, Object> c = e.getValue() == null ? Collections.emptyMap() : e.getValue();
            Command cmd = new Command((String) c.get("usage"), plugin);
            // The plugin.yml aliases of a command are not registered here, unlike Bukkit.
            own.put(e.getKey().toLowerCase(), cmd);
            commands.put(e.getKey().toLowerCase(), cmd);
        }
        Map<String, Object> perms = (Map<String, Object>) yml.getOrDefault("permissions", Collections.emptyMap());
        for (Map.Entry<String, Object> e : perms.entrySet()) {
            // Only a default of true counts; Bukkit's op and not op defaults grant nothing here.
            if (e.getValue() instanceof Map && "true".equals(String.valueOf(((Map<String, Object>) e.getValue()).get("default"))))
                defaultPermissions.add(e.getKey());
        }
        String url = descriptor.toString();
        plugin.init(this, name, url.substring(0, url.length() - "plugin.yml".length()), new File(folder, "plugins/" + name), own);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Runs one console line; false after "stop". */
    public boolean console(String line) {
        String[] w = line.trim().split(" ", 2);
        if (w[0].equals("stop")) {
            List<Plugin> plugins = pluginManager.getPlugins();
            Collections.reverse(plugins);
            for (Plugin p : plugins) pluginManager.disablePlugin(p);
            return false;
        } else if (w.length == 2 && w[0].equals("join")) {
            Player p = player(w[1]);
            online.add(p);
            System.out.println(p.getName() + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(p));
        } else if (w.length == 2 && w[0].equals("quit")) {
            Player p = player(w[1]);
            pluginManager.callEvent(new PlayerQuitEvent(p));
            online.remove(p);
            System.out.println(p.getName() + " left the game");
        } else if (w.length == 2 && w[0].equals("op")) {
            player(w[1]).setOp(true);
        } else if (w.length == 2 && w[0].endsWith(":")) {
            dispatchCommand(player(w[0].substring(0, w[0].length() - 1)), w[1]);
        } else if (!line.isBlank()) {
            dispatchCommand(console, line);
        }
        return true;
    }

    /** The player of that name, made on first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), n -> new Player(name, world));
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        Command cmd = commands.get(parts[0].toLowerCase());
        // A disabled plugin's command reads as unknown here; Bukkit's plugin command throws a
        // CommandException instead.
        if (cmd == null || !pluginManager.isEnabled(cmd.getPlugin())) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        return cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public boolean isDefaultPermission(String node) {
        return defaultPermissions.contains(node);
    }

    /** The online player of that name, or null. */
    public Player getPlayer(String name) {
        // Exact names only, ignoring case; Bukkit's getPlayer also matches a name prefix.
        Player p = players.get(name.toLowerCase());
        return online.contains(p) ? p : null;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
