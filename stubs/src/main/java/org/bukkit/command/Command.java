// Stand-in for the Bukkit API: a command that a plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {

    private final String usage;
    private final Plugin plugin;
    private CommandExecutor executor;

    public Command(String usage, Plugin plugin) {
        this.usage = usage;
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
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
