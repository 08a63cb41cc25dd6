/*
 * Repeating spawn task for one spawn point. The constructor resolves the world and parses the
 * potion strings and, when armor is enabled, the equipment strings just once. Each run then acts
 * only if the spawn chunk is loaded: it counts mobs of the configured type near the point, spawns
 * the shortfall, and applies potions, armor and velocity to the new mobs only. With spawnOnEnd it
 * waits until none of the type are nearby and then spawns the full amount.
 */
package com.gmail.gkovalechyn.mspawn;

import java.util.Iterator;
import java.util.List;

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

public class SpawnItself implements Runnable {

	private Spawn s;
	private World w;
	private boolean spawnOnEnd;
	/**
	 * Rows of {name, duration, amplifier}, parsed from "name/duration/amplifier" strings.
	 */
	String[][] potions;
	/**
	 * Slots hold weapon, head, chest, legs, feet; the array stays null when armor is disabled, and
	 * addArmor is only called in that case.
	 */
	ItemStack[] items;

	public SpawnItself(Spawn s, MSpawn plugin, boolean spawnOnEnd){
		this.s = s;
		this.w = plugin.getServer().getWorld(s.getWorld());
		this.spawnOnEnd = spawnOnEnd;
		this.potions = loadPotions();
		if (s.isArmorEnabled())		
			items = loadEquipment();		
	}

	@Override
	public void run() {
		Location spawnLoc = new Location(w,s.getX(),s.getY(),s.getZ());
		if (w.getChunkAt(spawnLoc).isLoaded()){ /*Check if the chunk is loaded before doing anything*/
			EntityType mob = EntityType.fromName(s.getMob());
			// i is the shortfall. For example, with amount 5 and 3 of the type nearby, i is 2;
			// with 7 nearby it is -2, and nothing spawns.
			int i = checkAmount(s.getAmount(), mob, spawnLoc);
			// With spawnOnEnd, nothing spawns until none of the type is left, then the whole amount.
			if (i > 0 && (!spawnOnEnd || i == s.getAmount())){	
				// The array is sized to i so every slot is filled before the helpers loop over it;
				// in the spawnOnEnd branch i equals the full amount.
				LivingEntity[] mobListToAdd = new LivingEntity[i];
				int position = 0;
				if (!spawnOnEnd){ /*Spawns the missing mobs up to the configured amount*/
					while (i > 0){
						Entity se = w.spawnEntity(spawnLoc, mob);
						// The cast requires the configured mob type to be a living entity.
						mobListToAdd[position] = (LivingEntity)se;
						i--;
						position++;
					}
				}

				else {
					if (i == s.getAmount()){
						for (int amount = 0; amount < mobListToAdd.length; amount++){
							Entity se = w.spawnEntity(spawnLoc, mob);
							mobListToAdd[position] = (LivingEntity)se;
							i--;
							position++;
						}
					}
				}					

				addPotionEffects(mobListToAdd);
				if (s.isArmorEnabled()){	
					addArmor(mobListToAdd);

				}  
				addVelocity(mobListToAdd);          					
			}

		}
	}


	/**
	 * A probe mob is spawned to measure from the spawn point; getNearbyEntities does not include
	 * the probe itself. The box extends spawnRadius/2 blocks on each axis, so radius 8 checks 4
	 * blocks each way.
	 */
	private int checkAmount(int initialValue, EntityType type, Location loc){
		/*Check if there isnt too much similar mobs in the radius of the spawn*/
		int mobs = initialValue;
		int r = s.getSpawnRadius();
		LivingEntity ent = (LivingEntity)w.spawnEntity(loc, type);
		List<Entity> entities = ent.getNearbyEntities(r/2,r/2,r/2);
		ent.remove();

		for (Iterator<Entity> it = entities.iterator(); it.hasNext();){
			Entity e = it.next();
			if (e.getType().equals(type))
				mobs--;
		}	
		return mobs;
	}


	private void addPotionEffects(LivingEntity[] le){
		for (LivingEntity e : le){

			// The bound matches the number of rows, because the table was built from this same
			// list.
			for (int i = 0; i < s.getPotions().size(); i++){

				int potionDuration = Integer.parseInt(potions[i][1]);
				// The first non-positive duration ends the loop for this mob, so entries after it
				// are not applied.
				if (potionDuration <= 0)
					break;
				String potionName = potions[i][0];
				int potionAmplifier = Integer.parseInt(potions[i][2]);

				e.addPotionEffect(new PotionEffect( PotionEffectType.getByName(potionName), potionDuration, potionAmplifier));
			}
		}
	}

	private void addVelocity(LivingEntity[] le){

		for (LivingEntity e:le){
			// Every new mob receives the same configured velocity vector.
			e.setVelocity(s.getSpeed());
		}
	}


	private void addArmor(LivingEntity[] le){

		for (LivingEntity e : le){
			// All mobs share the ItemStack instances built once in the constructor.
			e.getEquipment().setItemInHand(items[0]);
			e.getEquipment().setBoots(items[4]);
			e.getEquipment().setChestplate(items[2]);
			e.getEquipment().setHelmet(items[1]);
			e.getEquipment().setLeggings(items[3]);
		}
	}
	private String[][] loadPotions(){

		// Each entry must split into at least three "/" fields. For example, "SPEED/200/1" gives
		// the name SPEED, duration 200 and amplifier 1.
		String[][] potions = new String[s.getPotions().size()][3];
		int counter = 0;
		for (Iterator it = s.getPotions().iterator(); it.hasNext();){

			String potion = (String) it.next();
			String[] potionArgs = potion.split("/");
			potions[counter][0] = potionArgs[0];
			potions[counter][1] = potionArgs[1];
			potions[counter][2] = potionArgs[2];
			counter++;
		}
		return potions;
	}

	private ItemStack[] loadEquipment(){

		ItemStack[] equipment = new ItemStack[5];


		// Each slot string is a numeric material id, optionally followed by space-separated
		// "enchantId:level" entries.
		String[] weap = s.getArmor()[0].split(" ");
		String[] boots = s.getArmor()[4].split(" ");
		String[] legs = s.getArmor()[3].split(" ");
		String[] chest = s.getArmor()[2].split(" ");
		String[] head = s.getArmor()[1].split(" ");

		equipment[0] = new ItemStack(Material.getMaterial(Integer.parseInt(weap[0])), 1);
		equipment[1] = new ItemStack(Material.getMaterial(Integer.parseInt(head[0])), 1);
		equipment[2] = new ItemStack(Material.getMaterial(Integer.parseInt(chest[0])), 1);
		equipment[3] = new ItemStack(Material.getMaterial(Integer.parseInt(legs[0])), 1);
		equipment[4] = new ItemStack(Material.getMaterial(Integer.parseInt(boots[0])), 1);

		if (weap.length > 1)
			addEnchants(equipment[0], weap);
		if (boots.length > 1)
			addEnchants(equipment[4], boots);
		if (legs.length > 1)
			addEnchants(equipment[3], legs);
		if (chest.length > 1)
			addEnchants(equipment[2], chest);
		if (head.length > 1)
			addEnchants(equipment[1], head);

		return equipment;
	}

	private void addEnchants(ItemStack orig, String[] enchants){

		for (int i = 1; i < enchants.length; i++){

			int id = Integer.parseInt(enchants[i].split(":")[0]); /*Each entry after the item id: enchant id:enchant level*/
			int level = Integer.parseInt(enchants[i].split(":")[1]);

			// The unsafe variant accepts levels and item types that normal enchanting rejects. For
			// example, the entry "16:3" adds enchantment id 16 at level 3.
			orig.addUnsafeEnchantment(Enchantment.getById(id), level);
		}
	}

}
