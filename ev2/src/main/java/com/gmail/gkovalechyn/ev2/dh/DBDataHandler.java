/*
 * Serves the storage operations from MySQL. The constructor reads connection settings under the
 * mysql. config prefix, opens a direct connection, and uses a pooled connection to create the
 * Codes, EndDate and Log tables. After that, each operation gives a fresh pooled connection to the
 * one shared DatabaseCommands instance before it runs its query. All SQL and row handling live in
 * DatabaseCommands; this class adds the insert-or-update choice for end dates and formats the code
 * listing for chat.
 */
package com.gmail.gkovalechyn.ev2.dh;

import com.gmail.gkovalechyn.ev2.EasyVipV2;
import com.gmail.gkovalechyn.ev2.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBDataHandler extends DataHandler {

	/**
	 * Shared query helper whose connection field is swapped for a freshly pooled one at the start
	 * of every operation below, before any query runs.
	 */
	private DatabaseCommands bd;
	private final String DRIVER = "com.mysql.jdbc.Driver";
	private final String PARENT = "mysql.";
	
	private String user;
	private String password;
	private String database;
	private String url;
	private int port;
	
	private String fullUrl = "jdbc:mysql://";
	
	/**
	 * Direct DriverManager connection from connect(); the queries go through pool connections
	 * instead, and closeConnection closes only this one.
	 */
	private Connection con;
	
	MySQLConnectionPool pool;
	
	public DBDataHandler(EasyVipV2 plugin) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		// Loading the MySQL driver class lets DriverManager resolve jdbc:mysql URLs; a missing
		// driver surfaces here as ClassNotFoundException from the constructor.
		Class.forName(DRIVER).newInstance();
		pool = new MySQLConnectionPool(plugin);
		
		user = plugin.getConfig().getString(PARENT + "username");
		password = plugin.getConfig().getString(PARENT + "password");
		url = plugin.getConfig().getString(PARENT + "url");
		database = plugin.getConfig().getString(PARENT + "database");
		port = plugin.getConfig().getInt(PARENT + "port");
		
		fullUrl += url + ":" + port + "/" + database;
		connect();
		
		// CREATE TABLE IF NOT EXISTS leaves tables and rows from earlier starts untouched.
		bd = new DatabaseCommands(getConnection());
		bd.createCodesTable();
		bd.createDateTable();
		bd.createLogTable();
	}
	
	/**
	 * If the pool throws SQLException, this throws it on as an IllegalStateException, so no caller
	 * runs a query on a null connection.
	 */
	public Connection getConnection(){
		try {
			return pool.getConnection();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public void setUsed(String player, String code, boolean used) {
		bd.setConnection(getConnection());
		bd.setCodeUsed(player, code, used);
	}

	@Override
	public void addCode(String code) {
		bd.setConnection(getConnection());
		bd.addCode(code);
	}

	@Override
	public boolean doesCodeExist(String code) {
		bd.setConnection(getConnection());
		return bd.doesTheCodeExist(code);
	}

	@Override
	public boolean isCodeUsed(String code) {
		bd.setConnection(getConnection());
		return bd.isCodeUsed(code);
	}

	@Override
	public void setPlayerEndDate(String player, String date) {
		bd.setConnection(getConnection());
		// Check then write: an existing EndDate row is updated, otherwise one is inserted, since
		// setPlayerDate alone changes nothing for a player without a row.
		if (bd.hasPlayerADate(player)) {
			bd.setPlayerDate(player, date);
		} else {
			bd.addPlayerDate(player, date);
		}
	}

	@Override
	public String getPlayerEndDate(String player) {
		bd.setConnection(getConnection());
		return bd.getPlayerEndDate(player);
	}

	@Override
	public boolean hasDateExpired(String player, String date) {
		bd.setConnection(getConnection());
		String endDate = bd.getPlayerEndDate(player);
		// Expired when today is strictly later than the stored end date, both as yyyy/MM/dd strings.
		return Utils.isDateAfter(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), endDate);
	}

	@Override
	public void removePlayer(String player) {
		bd.setConnection(getConnection());
		bd.removePlayer(player);
	}
	
	@Override
	public void addMultipleCodes(String[] codes) {
		bd.setConnection(getConnection());
		for (String s : codes) {
			bd.addCode(s);
		}
	}
	
	@Override
	public boolean hasPlayerAEndDate(String player) {
		bd.setConnection(getConnection());
		return bd.hasPlayerADate(player);
	}

	@Override
	public List<String> getCodeList() {
		List<String> toReturn = new ArrayList<String>();
		bd.setConnection(getConnection());
		// Each entry arrives as code:used:player, for example ABC:true:Steve.
		List<String> codesTable = bd.getCodesTable();
		
		String[] args;
		String line;
		
		for (String s : codesTable) {
			// split drops trailing empty strings, so a code added with an empty player,
			// ABC:false:, yields two parts and the By column is skipped.
			args = s.split(":");
			line = "§4Code: §6" + args[0] + " §1| §4Used: §6" + args[1];
			if (args.length > 2) {
				line += " §1| §4By: §6" + args[2];
			}
			toReturn.add(line);
		}
		
		return toReturn;
	}
	
	@Override
	public void log(String player, String code) {
		bd.setConnection(getConnection());
		bd.log(player, code);
	}
	
	@Override
	public void deleteCode(String code) {
		bd.setConnection(getConnection());
		bd.deleteCode(code);
	}
	
	private void connect() {
		try {
			con = DriverManager.getConnection(fullUrl, user,
					password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void closeConnection() {
		try {
			con.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
