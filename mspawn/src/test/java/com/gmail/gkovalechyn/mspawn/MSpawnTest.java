/*
 * Runs the plugin end to end inside an in-process Server rooted in a temporary folder. Each test
 * writes Spawns.yml through start, enables the plugin, sends console lines and advances the
 * scheduler one tick at a time. It then checks the saved YAML, the pending tasks and the mobs in
 * the world. Command replies are read from captured standard output, which run clears before each
 * line.
 */
package com.gmail.gkovalechyn.mspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MSpawn in the stand-in server.
 */
class MSpawnTest {

    @TempDir
    Path dir;
    Server server;
    MSpawn plugin;
    World world;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    /** Starts the plugin over a Spawns.yml whose spawns are given as name, path, value triples. */
    void start(Object... spawns) throws Exception {
        // A fresh server per test over its own temporary directory, so no files, tasks or entities
        // carry over between tests.
        server = new Server(dir.toFile());
        world = server.getWorld("world");
        plugin = (MSpawn) server.loadPlugin(MSpawn.class.getResource("/plugin.yml"), MSpawn.class.getClassLoader());
        YamlConfiguration fc = new YamlConfiguration();
        // Arguments are read three at a time. A repeated name such as z1 adds more paths to the
        // same spawn, because set writes the defaults only the first time.
        for (int i = 0; i < spawns.length; i += 3) set(fc, (String) spawns[i], (String) spawns[i + 1], spawns[i + 2]);
        fc.save(new File(plugin.getDataFolder(), "Spawns.yml"));
        // Output is redirected so run can read replies; stop restores the original stream.
        System.setOut(new PrintStream(out, true));
        server.getPluginManager().enablePlugin(plugin);
    }

    /** A spawn at the world's spawn point with its defaults, then the value at path. */
    static void set(FileConfiguration fc, String spawn, String path, Object value) {
        String node = "Spawns." + spawn + ".";
        // A spawn counts as new when it has no world key yet. The defaults are written then, and
        // the given path is set afterwards, so a path such as seconds overrides its default.
        if (!fc.contains(node + "world")) {
            fc.set(node + "world", "world");
            fc.set(node + "x", 0.0);
            fc.set(node + "y", 64.0);
            fc.set(node + "z", 0.0);
            fc.set(node + "spawnRadius", 16);
            fc.set(node + "mob", "Zombie");
            fc.set(node + "amount", 3);
            // Seconds 5 keeps the spawn timed, so create schedules it. With amount 3 and radius 16
            // the first run, after 20 ticks, counts zombies within 8 blocks each way and spawns 3.
            fc.set(node + "seconds", 5);
            fc.set(node + "potions", List.of());
        }
        fc.set(node + path, value);
    }

    @AfterEach
    void stop() {
        // Stops only a plugin that is still enabled, since a test may already have sent stop
        // itself.
        if (server != null && server.getPluginManager().isEnabled(plugin)) server.console("stop");
        System.setOut(stdout);
    }

    String run(String line) {
        out.reset();
        server.console(line);
        return out.toString();
    }

    String lang(String key) {
        return plugin.getLang().getString(key);
    }

    void ticks(int n) {
        // One scheduler tick per call. A spawn task first runs at tick 20, and seconds 5 gives a
        // period of 100 ticks.
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }

    List<LivingEntity> mobs(EntityType type) {
        // Counts across the whole world, not just the spawn radius, so mobs placed by hand count
        // too.
        return world.getEntities().stream().filter(e -> e.getType() == type).toList();
    }

    FileConfiguration spawns() {
        // Reads the file from disk rather than the plugin's in-memory config, so assertions see
        // what the commands saved.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "Spawns.yml"));
    }

    @Test
    void enableStartsATaskForEachTimedSpawnAndDisableCancelsThem() throws Exception {
        // Spawn b has seconds 0, so create skips it. Only a and c get timers, giving 2 pending
        // tasks.
        start("a", "seconds", 5, "b", "seconds", 0, "c", "seconds", 2);
        File data = plugin.getDataFolder();
        assertTrue(new File(data, "config.yml").exists() && new File(data, "en_us.yml").exists());
        assertTrue(new File(data, "Spawns.yml").exists());
        assertEquals(2, server.getScheduler().getPendingTasks().size());
        run("stop");
        assertEquals(0, server.getScheduler().getPendingTasks().size());
    }

    @Test
    void msListsEveryCommandWithItsDescriptionAndUsage() throws Exception {
        start();
        // A line starting with a name and a colon is sent as that player; a line without one comes
        // from the console.
        String out = run("Steve: MS");
        for (String cmd : new String[] {"MS", "MSCreate", "MSReload", "MSEdit", "MSDelete", "MSCE", "MSList", "MSView"})
            assertTrue(out.contains("Command: " + cmd + "\n"), cmd);
        assertTrue(out.contains("Description: Creates a spawn at your position."));
        assertTrue(out.contains("Usage: /<command> <name> <mob> <amount> <seconds>"));
    }

    @Test
    void createSavesTheSpawnAtThePlayersPosition() throws Exception {
        start();
        // Steve is not op yet, so the first create is refused. After op, the same line succeeds.
        assertTrue(run("Steve: MSCreate z1 Zombie 3 10").contains("[Steve] " + lang("nopermission")));
        run("op Steve");
        assertTrue(run("Steve: MSCreate z1 Zombie 3 10").contains("[Steve] Spawn z1 created."));
        FileConfiguration fc = spawns();
        assertEquals("world", fc.getString("Spawns.z1.world"));
        assertEquals(64.0, fc.getDouble("Spawns.z1.y"));
        assertEquals(16, fc.getInt("Spawns.z1.spawnRadius"));
        assertEquals(3, fc.getInt("Spawns.z1.amount"));
        assertEquals(10, fc.getInt("Spawns.z1.seconds"));
        // Both default potions have duration -1. addPotionEffects breaks at the first non-positive
        // duration, so they add no effect.
        assertEquals(List.of("SPEED/-1/1", "POISON/-1/1"), fc.getStringList("Spawns.z1.potions"));
        assertTrue(run("Steve: MSCreate z1 Pig 1 1").contains("[Steve] Spawn z1 already exists."));
        assertTrue(run("MSCreate z2 Pig 1 1").contains(lang("playeronly")));
        assertTrue(run("Steve: MSCreate z2 Pig").contains("[Steve] /MSCreate <name> <mob> <amount> <seconds>"));
        assertTrue(run("Steve: MSCreate z2 Pig x 1").contains("[Steve] /MSCreate <name> <mob> <amount> <seconds>"));
        // None of the rejected creates (console sender, missing argument, non-numeric amount)
        // leaves a z2 node.
        assertFalse(plugin.getCustomConfig().contains("Spawns.z2"));
    }

    @Test
    void editChangesMobAmountAndSeconds() throws Exception {
        start("z1", "seconds", 5);
        assertTrue(run("MSEdit z1 Skeleton 7 9").contains(lang("updatesuccess")));
        FileConfiguration fc = spawns();
        assertEquals("Skeleton", fc.getString("Spawns.z1.mob"));
        assertEquals(7, fc.getInt("Spawns.z1.amount"));
        assertEquals(9, fc.getInt("Spawns.z1.seconds"));
        assertTrue(run("MSEdit zz Skeleton 7 9").contains(lang("editnotexist")));
    }

    @Test
    void customEditSetsEachNodeWithNumbersAsNumbers() throws Exception {
        start("z1", "seconds", 5);
        assertTrue(run("MSCE z1 spawnRadius:8 mob:Creeper").contains(lang("updatesuccess")));
        FileConfiguration fc = spawns();
        // Numeric values come back as doubles: spawnRadius:8 is stored as 8.0.
        assertEquals(8.0, fc.get("Spawns.z1.spawnRadius"));
        assertEquals("Creeper", fc.get("Spawns.z1.mob"));
        assertTrue(run("MSCE").contains(lang("nospawn")));
        assertTrue(run("MSCE zz mob:Pig").contains(lang("spawnnotexist")));
        // A token without a colon rejects the whole command, so spawnRadius stays 8.0 rather than
        // 4.
        assertTrue(run("MSCE z1 spawnRadius:4 junk").contains("/MSCE <name> <node:value> ..."));
        assertEquals(8.0, plugin.getCustomConfig().get("Spawns.z1.spawnRadius"));
    }

    @Test
    void deleteListAndView() throws Exception {
        start("z1", "potions", List.of("SPEED/200/1"), "z2", "seconds", 5);
        // Spawns are listed with a 0-based index in key order.
        assertEquals("0-z1\n1-z2\n", run("MSList"));
        String view = run("MSView z1");
        assertTrue(view.contains("Mob: Zombie") && view.contains("Spawn radius: 16"), view);
        assertTrue(view.contains("Potion:SPEED|Duration:200|Amplification:1"), view);
        assertTrue(run("MSDelete z1").contains(lang("successdelete")));
        assertNull(spawns().get("Spawns.z1"));
        assertEquals("0-z2\n", run("MSList"));
    }

    @Test
    void reloadAppliesTheChangedSpawnsAndRestartsTheTasks() throws Exception {
        start();
        run("op Steve");
        run("Steve: MSCreate z1 Pig 2 1");
        // Creating a spawn saves it but schedules nothing until MSReload runs create. With amount
        // 2 and seconds 1 the period is 20 ticks, and the first run, at tick 20, adds 2 pigs.
        assertEquals(0, server.getScheduler().getPendingTasks().size());
        assertTrue(run("MSReload").contains(lang("reloadsuccess")));
        assertEquals(1, server.getScheduler().getPendingTasks().size());
        ticks(20);
        assertEquals(2, mobs(EntityType.PIG).size());
    }

    @Test
    void theTaskTopsUpTheMobsCountedWithinTheRadius() throws Exception {
        // Amount 4 and radius 16 give a box 8 blocks each way. The zombies at x 5 and z -5 are
        // inside it, the one at z 50 is not, and the pig is a different type. So 4 - 2 = 2 are
        // spawned, for 5 zombies in the world.
        start("z1", "amount", 4);
        world.spawnEntity(new Location(world, 5, 64, 0), EntityType.ZOMBIE);
        world.spawnEntity(new Location(world, 0, 64, -5), EntityType.ZOMBIE);
        world.spawnEntity(new Location(world, 0, 64, 50), EntityType.ZOMBIE);
        world.spawnEntity(new Location(world, 5, 64, 0), EntityType.PIG);
        ticks(20);
        assertEquals(5, mobs(EntityType.ZOMBIE).size());
        // The next run counts 2 placed and 2 spawned zombies nearby, so 4 - 4 = 0 and nothing
        // spawns.
        ticks(100);
        assertEquals(5, mobs(EntityType.ZOMBIE).size());
    }

    @Test
    void withSpawnOnEndTheWholeAmountSpawnsOnceNoneIsLeft() throws Exception {
        start("z1", "xspeed", 0.5);
        // The reload's cleanUp re-reads spawnOnEnd before create builds the new task.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), "spawnOnEnd: true\n");
        run("MSReload");
        ticks(20);
        List<LivingEntity> first = mobs(EntityType.ZOMBIE);
        // None were present, so the missing count equals amount 3 and all of them spawn.
        assertEquals(3, first.size());
        first.get(0).remove();
        first.get(1).remove();
        ticks(100);
        // With one left, the missing count is 2, not the full 3, so nothing spawns. Only after the
        // last one is removed do all 3 come back, still given the x speed 0.5.
        assertEquals(List.of(first.get(2)), mobs(EntityType.ZOMBIE));
        first.get(2).remove();
        ticks(100);
        assertEquals(3, mobs(EntityType.ZOMBIE).size());
        for (LivingEntity mob : mobs(EntityType.ZOMBIE)) assertEquals(0.5, mob.getVelocity().getX());
    }

    @Test
    void newMobsGetThePotionsUpToANonPositiveDurationAndTheSpeed() throws Exception {
        // SPEED and JUMP are added. POISON has duration 0, so the loop breaks there and WITHER is
        // never reached, leaving 2 effects per mob.
        start("z1", "potions", List.of("SPEED/200/1", "JUMP/100/2", "POISON/0/1", "WITHER/100/1"),
                "z1", "xspeed", 0.5, "z1", "yspeed", 1.0);
        ticks(20);
        assertEquals(3, mobs(EntityType.ZOMBIE).size());
        for (LivingEntity mob : mobs(EntityType.ZOMBIE)) {
            assertEquals(2, mob.getActivePotionEffects().size());
            assertEquals(PotionEffectType.JUMP, mob.getActivePotionEffects().get(1).getType());
            assertEquals(100, mob.getActivePotionEffects().get(1).getDuration());
            assertEquals(2, mob.getActivePotionEffects().get(1).getAmplifier());
            assertEquals(0.5, mob.getVelocity().getX());
            assertEquals(1.0, mob.getVelocity().getY());
        }
    }

    @Test
    void newMobsWearTheArmorWithItsEnchantmentsWhereEnabled() throws Exception {
        // The weapon string holds an item id followed by two id:level pairs, and the chest string
        // holds one pair. Spawn z2 has armor disabled, so its weapon entry is never loaded and the
        // pig's hand stays empty.
        start("z1", "armor.enabled", true, "z1", "armor.weapon", "276 16:5 20:2", "z1", "armor.head", "310",
                "z1", "armor.chest", "311 0:4", "z1", "armor.legs", "312", "z1", "armor.feet", "313",
                "z2", "armor.enabled", false, "z2", "mob", "Pig", "z2", "armor.weapon", "276");
        ticks(20);
        EntityEquipment eq = mobs(EntityType.ZOMBIE).get(0).getEquipment();
        assertEquals(Material.DIAMOND_SWORD, eq.getItemInHand().getType());
        assertEquals(5, eq.getItemInHand().getEnchantments().get(Enchantment.DAMAGE_ALL));
        assertEquals(2, eq.getItemInHand().getEnchantments().get(Enchantment.FIRE_ASPECT));
        assertEquals(Material.DIAMOND_HELMET, eq.getHelmet().getType());
        assertEquals(4, eq.getChestplate().getEnchantments().get(Enchantment.PROTECTION_ENVIRONMENTAL));
        assertEquals(Material.DIAMOND_LEGGINGS, eq.getLeggings().getType());
        assertEquals(Material.DIAMOND_BOOTS, eq.getBoots().getType());
        assertNull(mobs(EntityType.PIG).get(0).getEquipment().getItemInHand());
        run("op Steve");
        // Armor is switched on for a created spawn after the fact. Each skeleton then holds the
        // AIR item with DAMAGE_ALL level 1 asserted below, built from the armor strings that
        // MSCreate saved, and both still spawn.
        run("Steve: MSCreate z3 Skeleton 2 1");
        FileConfiguration fc = spawns();
        fc.set("Spawns.z3.armor.enabled", true);
        fc.save(new File(plugin.getDataFolder(), "Spawns.yml"));
        assertTrue(run("MSReload").contains(lang("reloadsuccess")));
        ticks(20);
        for (LivingEntity mob : mobs(EntityType.SKELETON)) {
            assertEquals(Material.AIR, mob.getEquipment().getItemInHand().getType());
            assertEquals(1, mob.getEquipment().getItemInHand().getEnchantments().get(Enchantment.DAMAGE_ALL));
        }
        assertEquals(2, mobs(EntityType.SKELETON).size());
    }
}
