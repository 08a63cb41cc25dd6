// Stand-in for the Bukkit API: a class whose @EventHandler methods handle events.
package org.bukkit.event;

public interface Listener {
}
