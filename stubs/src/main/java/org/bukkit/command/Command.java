// Stand-in for the Bukkit API: a command that a plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {

    private final String name;
    private final String usage;
    private final String description;
    private final Plugin plugin;
    private CommandExecutor executor;

    public Command(String name, String usage, String description, Plugin plugin) {
        this.name = name;
        this.usage = usage;
        this.description = description;
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public String getName() {
        return name;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    /** Runs the executor and, where it returns false, sends the usage, as Bukkit does. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean result = executor != null && executor.onCommand(sender, this, label, args);
        if (!result && usage != null)
            for (String line : usage.replace("<command>", label).split("\n"))
                sender.sendMessage(line);
        return result;
    }
}
