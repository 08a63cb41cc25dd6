// Stand-in for the Bukkit API: enchantments by their numeric ids.
package org.bukkit.enchantments;

/**
 * Only some enchantments exist here, so getById gives null for many ids that Bukkit maps.
 */
public enum Enchantment {
    PROTECTION_ENVIRONMENTAL(0), PROTECTION_FIRE(1), PROTECTION_FALL(2), PROTECTION_EXPLOSIONS(3),
    PROTECTION_PROJECTILE(4), OXYGEN(5), WATER_WORKER(6), THORNS(7), DAMAGE_ALL(16), DAMAGE_UNDEAD(17),
    DAMAGE_ARTHROPODS(18), KNOCKBACK(19), FIRE_ASPECT(20), LOOT_BONUS_MOBS(21);

    private final int id;

    Enchantment(int id) {
        this.id = id;
    }

    public static Enchantment getById(int id) {
        for (Enchantment e : values())
            if (e.id == id) return e;
        return null;
    }
}
