/*
 * A plain holder for one spawn point's settings: where it is, which mob and how many, how often,
 * and what effects, velocity and equipment new mobs get. Each field has a getter and a setter,
 * except speed. Speed is changed in place through its getter.
 */
package com.gmail.gkovalechyn.mspawn;

import java.util.List;

import org.bukkit.util.Vector;

/**
 * One spawn point of Spawns.yml, as SpawnHandler reads it and SpawnItself uses it.
 */
public class Spawn {

	private int amount;
	private String mob;
	/**
	 * Interval between runs in seconds. SpawnHandler schedules only spawns with a value above 0,
	 * and multiplies it by 20 to get the period in ticks.
	 */
	private int seconds;
	private String world;
	private double x;
	private double y;
	private double z;
	/**
	 * Created with the object and never replaced, since it has no setter. SpawnHandler writes its
	 * x, y and z through getSpeed, and addVelocity hands this same instance to every new mob.
	 */
	private Vector speed = new Vector();
	private int spawnRadius;
	/**
	 * Holds the list reference passed to the setter. Each entry is a slash-separated name,
	 * duration and amplifier string that SpawnItself splits once.
	 */
	private List<String> potions;
	private boolean armorEnabled;
	private String[] armor;

	public int getAmount(){
		return amount;
	}

	public void setAmount(int amount){
		this.amount = amount;
	}

	public String getMob(){
		return mob;
	}

	public void setMob(String mob){
		this.mob = mob;
	}

	public int getSeconds(){
		return seconds;
	}

	public void setSeconds(int seconds){
		this.seconds = seconds;
	}

	public String getWorld(){
		return world;
	}

	public void setWorld(String world){
		this.world = world;
	}

	public double getX(){
		return x;
	}

	public void setX(double x){
		this.x = x;
	}

	public double getY(){
		return y;
	}

	public void setY(double y){
		this.y = y;
	}

	public double getZ(){
		return z;
	}

	public void setZ(double z){
		this.z = z;
	}

	/**
	 * The velocity each new mob gets; SpawnHandler sets its parts.
	 */
	public Vector getSpeed(){
		return speed;
	}

	public int getSpawnRadius(){
		return spawnRadius;
	}

	public void setSpawnRadius(int spawnRadius){
		this.spawnRadius = spawnRadius;
	}

	public List<String> getPotions(){
		return potions;
	}

	public void setPotions(List<String> potions){
		this.potions = potions;
	}

	public boolean isArmorEnabled(){
		return armorEnabled;
	}

	public void setArmorEnabled(boolean armorEnabled){
		this.armorEnabled = armorEnabled;
	}

	/**
	 * Weapon, head, chest, legs, feet.
	 */
	public String[] getArmor(){
		return armor;
	}

	public void setArmor(String[] armor){
		this.armor = armor;
	}
}
