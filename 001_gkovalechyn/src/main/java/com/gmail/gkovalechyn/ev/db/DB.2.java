package com.gmail.gkovalechyn.ev.db;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Holds one JDBC connection built from the URL, Username and Password config keys.
 */
public class DB {

	private String URL;
	private String user;
	private String password;
	private final String driver="com.mysql.jdbc.Driver"; 
	private Connection con;
        
        public DB(FileConfiguration config){
            setURL(config.getString("URL"));
            setPassword(config.getString("Password"));
            setUser(config.getString("Username"));
        }
	
	public void conexao(){
		try {
			// Loads the MySQL driver class by name so that DriverManager can resolve the URL.
			Class.forName(getDriver()).newInstance();
			setCon(DriverManager.getConnection(getURL(),getUser(),getPassword()));
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException e) {
			EasyVIP.log.log(Level.SEVERE, e.getMessage());
		}
	}
	
	public void fechar(){
		try {
			con.close();
		} catch (SQLException e) {
			EasyVIP.log.log(Level.SEVERE, e.getMessage());
		}
	}

	public String getURL() {
		return URL;
	}

	public final void setURL(String URL) {
		this.URL = URL;
	}

	public String getUser() {
		return user;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public Connection getCon() {
		return con;
	}

	public void setCon(Connection con) {
		this.con = con;
	}
	
}
