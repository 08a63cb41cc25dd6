// Stand-in for the Bukkit API: the chat colours the plugins use.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), GOLD('6'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
