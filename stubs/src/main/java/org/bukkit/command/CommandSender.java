// Stand-in for the Bukkit API: who runs a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String node);

    boolean isOp();

    String getName();
}
