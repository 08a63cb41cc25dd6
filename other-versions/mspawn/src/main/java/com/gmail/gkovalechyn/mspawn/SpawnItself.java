package com.gmail.gkovalechyn.mspawn;

import java.util.Iterator;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Repeating task for one spawnpoint. The world, potions and equipment are resolved once, in the
 * constructor.
 */
public class SpawnItself implements Runnable {

	private Spawn s;
	private World w;
	private boolean spawnOnEnd;
	String[][] potions;
	ItemStack[] items;

	public SpawnItself(Spawn s, MSpawn plugin, boolean spawnOnEnd) {
		this.s = s;
		w = plugin.getServer().getWorld(s.getWorld());
		this.spawnOnEnd = spawnOnEnd;
		potions = loadPotions();
		if (s.isArmorEnabled()) {
			// items stays null unless armor is enabled, and addArmor is only called under the same
			// check.
			items = loadEquipment();
		}
	}

	/*
	 * Spawns the mobs configured
	 */
	@Override
	public void run() {
		Location spawnLoc = new Location(w, s.getX(), s.getY(), s.getZ());
		// Nothing spawns unless the spawnpoint's chunk is loaded; isChunkLoaded, unlike getChunkAt,
		// does not load it.
		if (w.isChunkLoaded(spawnLoc.getBlockX() >> 4, spawnLoc.getBlockZ() >> 4)) {

			EntityType mob = EntityType.fromName(s.getMob());
			int i = checkAmount(s.getAmount(), mob, spawnLoc);

			// With spawnOnEnd, nothing spawns until none of the type is left, then the whole amount.
			if (i > 0 && (!spawnOnEnd || i == s.getAmount())) {
				int position = 0;
				LivingEntity[] mobListToAdd = new LivingEntity[i];
				if (!spawnOnEnd) {
					while (i > 0) {
						Entity se = w.spawnEntity(spawnLoc, mob);
						// The cast requires the configured mob to be a living entity type.
						mobListToAdd[position] = (LivingEntity) se;
						i--;
						position++;
					}
				} else {
					if (i == s.getAmount()) {
						for (int amount = 0; amount < mobListToAdd.length; amount++) {
							Entity se = w.spawnEntity(spawnLoc, mob);
							mobListToAdd[position] = (LivingEntity) se;
							i--;
							position++;
						}
					}
				}

				/*
				 * Adding the effects (potion + armor + velocity)
				 */
				addPotionEffects(mobListToAdd);
				if (s.isArmorEnabled()) {
					addArmor(mobListToAdd);
				}

				addVelocity(mobListToAdd);
			}
		}
	}

	/*
	 * Returns the configured amount minus the mobs of this type already in the chunk
	 */
	private int checkAmount(int initialValue, EntityType type, Location loc) {
		// Counts the whole chunk, not just the spawn point. For example, amount 5 with 3 of that
		// mob already present gives 2.
		Chunk c = w.getChunkAt(loc);
		int mobs = initialValue;
		Entity[] list = c.getEntities();

		for (Entity e : list) {
			// Counting stops at the first null entry.
			if (e == null) {
				break;
			} else {
				if (e.getType().equals(type)) {
					mobs--;
				}
			}
		}

		return mobs;
	}

	/*
	 * Add potion effects to the living entities
	 */
	private void addPotionEffects(LivingEntity[] le) {
		for (LivingEntity e : le) {
			for (int i = 0; i < s.getPotions().size(); i++) {
				int potionDuration = Integer.parseInt(potions[i][1]);
				// A non-positive duration ends this mob's list, so its later effects are skipped.
				if (potionDuration <= 0) {
					break;
				}
				String potionName = potions[i][0];
				int potionAmplifier = Integer.parseInt(potions[i][2]);
				e.addPotionEffect(new PotionEffect(PotionEffectType
						.getByName(potionName),
						potionDuration, potionAmplifier));
			}
		}
	}

	/*
	 * Set the initial velocity
	 */
	private void addVelocity(LivingEntity[] le) {
		for (LivingEntity e : le) {
			e.setVelocity(s.getSpeed());
		}
	}

	/*
	 * Adding armor (must be enabled)
	 */
	private void addArmor(LivingEntity[] le) {
		for (LivingEntity e : le) {
			// Item indices follow the order used by loadArmor.
			EntityEquipment.setWeapon(e, items[0]);
			EntityEquipment.setBoots(e, items[4]);
			EntityEquipment.setChestplate(e, items[2]);
			EntityEquipment.setHelmet(e, items[1]);
			EntityEquipment.setPants(e, items[3]);
		}
	}

	/*
	 * Loads the potion effects ("name/duration/amplifier")
	 */
	private String[][] loadPotions() {
		// Each entry is "name/duration/amplifier", e.g. "SPEED/200/1". The duration is in ticks,
		// and an entry with fewer than three parts throws.
		String[][] potions = new String[s.getPotions().size()][3];
		int counter = 0;
		for (Iterator it = s.getPotions().iterator(); it.hasNext();) {
			String potion = (String) it.next();
			String[] potionArgs = potion.split("/");
			potions[counter][0] = potionArgs[0];
			potions[counter][1] = potionArgs[1];
			potions[counter][2] = potionArgs[2];
			counter++;
		}
		return potions;
	}

	/*
	 * Armor (equipment) initializer
	 */
	private ItemStack[] loadEquipment() {
		ItemStack[] equipment = new ItemStack[5];

		// Each entry is "materialId enchantId:level ...", separated by spaces. All five must be
		// present when armor is enabled.
		String[] weap = s.getArmor()[0].split(" ");
		String[] boots = s.getArmor()[4].split(" ");
		String[] legs = s.getArmor()[3].split(" ");
		String[] chest = s.getArmor()[2].split(" ");
		String[] head = s.getArmor()[1].split(" ");

		equipment[0] = new ItemStack(Material.getMaterial(Integer
				.parseInt(weap[0])));
		equipment[1] = new ItemStack(Material.getMaterial(Integer
				.parseInt(head[0])));
		equipment[2] = new ItemStack(Material.getMaterial(Integer
				.parseInt(chest[0])));
		equipment[3] = new ItemStack(Material.getMaterial(Integer
				.parseInt(legs[0])));
		equipment[4] = new ItemStack(Material.getMaterial(Integer
				.parseInt(boots[0])));

		if (weap.length > 1) {
			addEnchants(equipment[0], weap); // weapon
		}
		if (boots.length > 1) {
			addEnchants(equipment[4], boots); // boots
		}
		if (legs.length > 1) {
			addEnchants(equipment[3], legs); // legs
		}
		if (chest.length > 1) {
			addEnchants(equipment[2], chest); // chest
		}
		if (head.length > 1) {
			addEnchants(equipment[1], head); // head
		}

		return equipment;
	}

	/*
	 * Applies the "id:level" enchantments that follow the material id
	 */
	private void addEnchants(ItemStack orig, String[] enchants) {
		// Starts at 1 because index 0 holds the material id.
		for (int i = 1; i < enchants.length; i++) {
			int id = Integer.parseInt(enchants[i].split(":")[0]);
			int level = Integer.parseInt(enchants[i].split(":")[1]);
			// addEnchantment throws if the level or the item does not fit the enchantment.
			orig.addEnchantment(Enchantment.getById(id), level);
		}
	}
}
