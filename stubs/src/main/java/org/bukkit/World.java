// Stand-in for the Bukkit API: the one world, "world", holding the spawned entities.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public class World {

    private final String name;
    private final List<LivingEntity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Fixed at 0, 64, 0 here; Bukkit returns the world's stored spawn point.
        return new Location(this, 0, 64, 0);
    }

    public Chunk getChunkAt(Location loc) {
        return new Chunk();
    }

    public List<LivingEntity> getEntities() {
        return entities;
    }

    public LivingEntity spawnEntity(Location loc, EntityType type) {
        LivingEntity e = new LivingEntity(type, loc);
        entities.add(e);
        System.out.println("Spawned " + type + " at " + loc);
        return e;
    }
}
