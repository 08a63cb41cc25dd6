/*
 * Keeps the same data in two YAML files in the plugin's data folder. codes.yml maps codes.<code>
 * to 0 for unused or 1 for used, and endDate.yml maps players.<name> to an end date string. Both
 * files live in memory as FileConfiguration objects, and changes reach disk through saveCodes or
 * saveDates, which write the whole file. The constructor loads both files, attaches the jar's
 * bundled copies as defaults, and then copies a bundled file to disk where none exists yet. No
 * usage log is stored.
 */
package com.gmail.gkovalechyn.ev2.dh;

import com.gmail.gkovalechyn.ev2.EasyVipV2;
import com.gmail.gkovalechyn.ev2.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileDataHandler extends DataHandler {

	private FileConfiguration codes;
	private File codesFile;
	
	private FileConfiguration endDate;
	private File endDateFile;

	private final String CODEPARENT = "codes.";
	private final String DATEPARENT = "players.";
	
	public FileDataHandler(EasyVipV2 plugin) {
		loadDates(plugin);
		loadCodes(plugin);
		
		saveDefaultDates(plugin);
		saveDefaultCodes(plugin);
	}
	
	@Override
	public void setUsed(String player, String code, boolean used) {
		// The file format has no player field, so only the flag value 1 is stored.
		codes.set(CODEPARENT + code, 1);
		saveCodes();
	}

	@Override
	public void addCode(String code) {
		codes.set(CODEPARENT + code, 0);
		saveCodes();
	}

	@Override
	public boolean doesCodeExist(String code) {
		return codes.contains(CODEPARENT + code);
	}
	
	@Override
	public boolean isCodeUsed(String code) {
		// A code absent from both the file and the bundled defaults reads as 0 through getInt, so
		// it counts as unused.
		if (codes.getInt(CODEPARENT + code) == 1) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setPlayerEndDate(String player, String date) {
		// Changes only the in-memory copy; the value reaches endDate.yml the next time saveDates
		// runs, as it does in removePlayer.
		endDate.set(DATEPARENT + player, date);
	}
	
	@Override
	public String getPlayerEndDate(String player) {
		return endDate.getString(DATEPARENT + player);
	}
	
	@Override
	public boolean hasDateExpired(String player, String date) {
		// The date counts as expired when today is strictly later than the player's stored end
		// date.
		String now = new SimpleDateFormat("yyyy/MM/dd").format(new Date());

		return Utils.isDateAfter(now, getPlayerEndDate(player));
	}
	
	@Override
	public void removePlayer(String player) {
		// Setting a path to null removes the key from the configuration.
		endDate.set(DATEPARENT + player, null);
		saveDates();
	}
	
	private void loadDates(EasyVipV2 plugin) {
		if (endDateFile == null) {
			endDateFile = new File(plugin.getDataFolder(), "endDate.yml");
		}
		// A file that does not exist yet loads as an empty configuration instead of failing.
		endDate = YamlConfiguration.loadConfiguration(endDateFile);
 
		InputStream defaults = plugin.getResource("endDate.yml");
		if (defaults != null) {
			YamlConfiguration def = YamlConfiguration.loadConfiguration(defaults);
			// Values from the bundled endDate.yml answer lookups for paths the file lacks.
			endDate.setDefaults(def);
		}
	}
	
	public void saveDates() {
	    if (endDate == null || endDateFile == null) {
	    return;
	    }
	    try {
	    	endDate.save(endDateFile);
	    } catch (IOException ignored) {}
	}
	
	private void saveDefaultDates(EasyVipV2 plugin) {
	    // The exists check skips the copy once the file is on disk. Because this runs after
	    // loading, the first run works from an empty configuration backed by the defaults.
	    if (!endDateFile.exists()) {            
	         plugin.saveResource("endDate.yml", false);
		}
	}
	
	private void loadCodes(EasyVipV2 plugin) {
		if (codesFile == null) {
			codesFile = new File(plugin.getDataFolder(), "codes.yml");
		}
		codes = YamlConfiguration.loadConfiguration(codesFile);
 
		InputStream defaults = plugin.getResource("codes.yml");
		if (defaults != null) {
			YamlConfiguration def = YamlConfiguration.loadConfiguration(defaults);
			codes.setDefaults(def);
		}
	}
	
	public void saveCodes() {
	    if (codes == null || codesFile == null) {
	    return;
	    }
	    try {
	    	codes.save(codesFile);
	    } catch (IOException ignored) {}
	}
	
	private void saveDefaultCodes(EasyVipV2 plugin) {
	    if (!codesFile.exists()) {            
	         plugin.saveResource("codes.yml", false);
		}
	}
	
	@Override
	public void addMultipleCodes(String[] codes) {
		// Sets every code in memory first and saves once at the end, one file write for the whole
		// batch.
		for (String s : codes) {
			this.codes.set(CODEPARENT + s, 0);
		}
		saveCodes();
	}
	
	@Override
	public boolean hasPlayerAEndDate(String player) {
		return endDate.contains(DATEPARENT + player);
	}

	@Override
	public List<String> getCodeList() {
		List<String> codeList = new ArrayList<String>();
		boolean used;
		// substring drops the trailing dot to get the section name codes, and getKeys(false) lists
		// only that section's direct children, the code names.
		for (String s : codes.getConfigurationSection(CODEPARENT.substring(0, CODEPARENT.length() - 1)).getKeys(false)) {
			used = (codes.getInt(CODEPARENT + s) == 1) ? true : false;
			codeList.add("§4Code: §2" + s + "§1| §4Used: §2" + used);
		}
		return codeList;
	}
	
	@Override
	public void deleteCode(String code) {
		codes.set(CODEPARENT + code, null);
		saveCodes();
	}
	
	@Override
	public void log(String player, String code) {
		// No log is kept for file storage.
	}
	

}
