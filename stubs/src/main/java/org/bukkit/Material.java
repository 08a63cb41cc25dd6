// Stand-in for the Bukkit API: item types by their numeric ids.
package org.bukkit;

/**
 * Only these ids resolve; Bukkit's enum lists many more materials.
 */
public enum Material {
    AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), IRON_INGOT(265), GOLD_INGOT(266), DIAMOND(264),
    IRON_SWORD(267), DIAMOND_SWORD(276), BREAD(297), IRON_HELMET(306), IRON_CHESTPLATE(307),
    IRON_LEGGINGS(308), IRON_BOOTS(309), DIAMOND_HELMET(310), DIAMOND_CHESTPLATE(311),
    DIAMOND_LEGGINGS(312), DIAMOND_BOOTS(313);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(int id) {
        for (Material m : values())
            if (m.id == id) return m;
        return null;
    }
}
