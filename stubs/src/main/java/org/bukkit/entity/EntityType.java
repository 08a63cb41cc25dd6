// Stand-in for the Bukkit API: the kinds of entity.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE("Zombie"), SKELETON("Skeleton"), CREEPER("Creeper"), SPIDER("Spider"), PIG("Pig"),
    COW("Cow"), SHEEP("Sheep"), CHICKEN("Chicken"), PLAYER(null);

    private final String name;

    EntityType(String name) {
        this.name = name;
    }

    /** The type of that name, in any case, or null. */
    public static EntityType fromName(String name) {
        for (EntityType t : values())
            if (t.name != null && t.name.equalsIgnoreCase(name)) return t;
        return null;
    }
}
