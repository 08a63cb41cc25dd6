/*
 * Runs the SQL behind the MySQL storage against three tables: Codes holds each code with a 0/1
 * Used flag and a player, EndDate holds end dates per player, and Log holds one comma-joined list
 * of codes per player. Every method uses the single connection field, which DBDataHandler replaces
 * through setConnection before each call. Values are bound through PreparedStatement placeholders.
 * SQLExceptions are printed and swallowed, so a failure comes back as false, the empty string or
 * an empty list instead of an exception.
 */
package com.gmail.gkovalechyn.ev2.dh;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DatabaseCommands {

	private Connection con;
	
	public DatabaseCommands(Connection con) {
		this.con = con;
	}
	
	public void createCodesTable() {
		// Used is TINYINT(1), so setBoolean writes 1 or 0 and the Used = 1 test in isCodeUsed
		// matches true; Player may be NULL.
		String SQL = "CREATE TABLE IF NOT EXISTS Codes(Code CHAR(16) NOT NULL, Used TINYINT(1) NOT NULL, Player VARCHAR(16) NULL)";
		try {
			Statement st = con.createStatement();
			st.execute(SQL);
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void createDateTable() {
		// End is CHAR(10), the exact length of a yyyy/MM/dd string as the handlers format dates.
		String SQL = "CREATE TABLE IF NOT EXISTS EndDate(Player VARCHAR(16) NOT NULL, End CHAR(10) NOT NULL)";
		try {
			Statement st = con.createStatement();
			st.execute(SQL);
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void createLogTable() {
		// Codes is TEXT because log() keeps appending to a single comma-separated value per
		// player.
		String SQL = "CREATE TABLE IF NOT EXISTS Log(Player VARCHAR(16) NOT NULL, Codes TEXT NOT NULL)";
		try {
			Statement st = con.createStatement();
			st.execute(SQL);
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void setCodeUsed(String player, String code, boolean used) {
		// Changes every row holding this code, setting the flag and the player in one statement.
		String SQL = "UPDATE Codes SET Used = ?, Player = ? WHERE Code = ?";
		PreparedStatement ps;

		try {
			ps = con.prepareStatement(SQL);
			ps.setBoolean(1, used);
			ps.setString(2, player);
			ps.setString(3, code);
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isCodeUsed(String code) {
		// True only if some row for the code has Used = 1; an unknown code and a failed query both
		// give false.
		String SQL = "SELECT * FROM Codes WHERE Code = ? AND Used = 1";
		PreparedStatement ps = null;
		
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block runs on every path, including the early return of true.
				// Closing the statement also closes its ResultSet; there is none when preparing
				// it failed.
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public String getPlayerEndDate(String player) {
		// Returns End from the first matching row; no row or a failed query gives the empty
		// string.
		String SQL = "SELECT * FROM EndDate WHERE Player = ?";
		PreparedStatement ps = null;
		
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString("End");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	public void addCode(String code) {
		// New codes start unused with an empty player, which getCodesTable renders as code:false:
		// with nothing after the last colon.
		String SQL = "INSERT INTO Codes(Code,Used,Player) Values(?,?,?)";
		PreparedStatement ps = null;

		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			ps.setBoolean(2, false);
			ps.setString(3, "");
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void addPlayerDate(String player, String date) {
		String SQL = "INSERT INTO EndDate(Player,End) Values(?,?)";
		PreparedStatement ps = null;

		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			ps.setString(2, date);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean hasPlayerADate(String player) {
		String SQL = "SELECT * FROM EndDate WHERE Player = ?";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void setPlayerDate(String player, String date) {
		// Rewrites End on every row of this player and affects nothing when the player has no row.
		String SQL = "UPDATE  EndDate SET End = ? WHERE Player = ?";
		PreparedStatement ps = null;

		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, date);
			ps.setString(2, player);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Existence test by code alone, whatever the Used flag holds.
	 */
	public boolean doesTheCodeExist(String code) {
		String SQL = "SELECT * FROM Codes WHERE Code = ?";
		PreparedStatement ps = null;
		
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void removePlayer(String player) {
		// Removes only EndDate rows; the player's Log row stays.
		String SQL = "DELETE FROM EndDate WHERE Player = ?";
		PreparedStatement ps;
		
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void removeCode(String code){
		// Runs the same statement as deleteCode.
		String SQL = "DELETE FROM Codes WHERE Code = ?";
		PreparedStatement ps;

		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Code column only, in the order the server returns the rows.
	 */
	public List<String> getCodes() {
		String SQL = "SELECT * FROM Codes";
		List<String> toReturn = new ArrayList<String>();
		try {
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(SQL);
			
			while (rs.next()) {
				toReturn.add(rs.getString("Code"));
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	public List<String> getCodesTable() {
		String SQL = "SELECT * FROM Codes";
		List<String> toReturn = new ArrayList<String>();
		try {
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(SQL);
			
			String entry;
			
			while (rs.next()) {
				// getBoolean turns the TINYINT into true or false, and a NULL Player is
				// concatenated as the text null.
				entry = rs.getString("Code") + ":" + rs.getBoolean("Used") + ":" + rs.getString("Player");
				toReturn.add(entry);
			}
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	public void deleteCode(String code) {
		String SQL = "DELETE FROM Codes WHERE Code = ?";
		PreparedStatement ps;
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the connection used by every later call; the previous connection is not closed
	 * here.
	 */
	public void setConnection(Connection con) {
		this.con = con;
	}
	

	/**
	 * Read-modify-write of the player's Log row: with A1 stored, logging B2 reads A1, builds A1,B2
	 * and writes it back, while a player's first code inserts a new row.
	 */
	public void log(String player, String code) {
		if (hasPlayerALog(player)) {
			String codes = getPlayerLogCodes(player);
			codes += "," + code;
			updateLog(player,codes);
		} else {
			addToLog(player,code);
		}
	}
	
	/**
	 * Runs the same select as getPlayerLogCodes but only tests whether a row came back.
	 */
	public boolean hasPlayerALog(String player) {
		String SQL = "SELECT * FROM Log WHERE Player = ?";
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void updateLog(String player, String code) {
		String SQL = "UPDATE Log SET Codes = ? WHERE Player = ?";
		PreparedStatement ps;
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, code);
			ps.setString(2, player);
			
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public void addToLog(String player, String code) {
		String SQL = "INSERT INTO Log(Player,Codes) VALUES(?,?)";
		PreparedStatement ps;
		try {
			ps = con.prepareStatement(SQL);
			ps.setString(1, player);
			ps.setString(2, code);
			
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getPlayerLogCodes(String player) {
		// Repeats the existence check, so an unknown player gets the empty string without the
		// select being run.
		if (hasPlayerALog(player)) {
			String SQL = "SELECT * FROM Log WHERE Player = ?";
			PreparedStatement ps = null;
			
			try {
				ps = con.prepareStatement(SQL);
				ps.setString(1, player);
				
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return rs.getString("Codes");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if (ps != null)
						ps.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
}
