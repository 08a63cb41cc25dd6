/*
 * Declares the storage contract for redeemable codes, players' end dates and a per-player code
 * log. DBDataHandler keeps these in MySQL tables and FileDataHandler in YAML files, so callers
 * work the same way with either storage.
 */
package com.gmail.gkovalechyn.ev2.dh;

import java.util.List;

public abstract class DataHandler {
	
	public abstract void setUsed(String player, String code, boolean used);
	public abstract void addCode(String code);
	public abstract void addMultipleCodes(String[] codes);
	public abstract boolean hasPlayerAEndDate(String player);
	public abstract boolean doesCodeExist(String code);
	public abstract boolean isCodeUsed(String code);
	public abstract void setPlayerEndDate(String player, String date);
	public abstract String getPlayerEndDate(String player);
	public abstract boolean hasDateExpired(String player, String date);
	public abstract void removePlayer(String player);
	public abstract List<String> getCodeList();
	public abstract void deleteCode(String code);
	public abstract void log(String player, String code);
}
