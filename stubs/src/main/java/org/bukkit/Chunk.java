// Stand-in for the Bukkit API: a chunk of the world; every chunk is loaded.
package org.bukkit;

public class Chunk {

    public boolean isLoaded() {
        return true;
    }
}
