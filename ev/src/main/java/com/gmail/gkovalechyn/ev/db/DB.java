/*
 * Holds the MySQL connection settings read from the plugin configuration and the single Connection
 * that subclasses run their statements on. conexao loads the driver and opens a connection into
 * con, fechar closes it, and getCon reopens it when it finds it closed. Failures in all three are
 * logged rather than thrown, so con keeps whatever value it had.
 */
package com.gmail.gkovalechyn.ev.db;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

public class DB {

    private String URL;
    private String user;
    private String password;
    
    private final String driver = "com.mysql.jdbc.Driver";
    private Connection con ;
    
    /**
     * Reads the config keys URL, Password and Username; no connection is opened here.
     */
    public DB(FileConfiguration config) {
        setURL(config.getString("URL"));
        setPassword(config.getString("Password"));
        setUser(config.getString("Username"));
    }
    
    //Metodo de conexão
    public void conexao(){
        try {
            //Carrega o driver
            Class.forName(getDriver()).newInstance();
            //Conexão com o BD
            setCon(DriverManager.getConnection(getURL(), getUser(), getPassword()));
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | SQLException ex) {
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
        }
    }
    
    //Metodo para fechar a conexão
    public void fechar(){
        try {
            this.con.close();
        } catch (SQLException ex) {
            
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
        }
    }

    public String getURL() {
        return URL;
    }

    /**
     * The setters are final so the constructor's calls always run this code and not a subclass
     * override.
     */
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
        
        try {
            // A closed connection is replaced by a new one, so callers can still use getCon after
            // fechar.
            if(con.isClosed()){
               conexao();
            }
        } catch (SQLException ex) {
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
        }
        
        return con;
    }

    public void setCon(Connection con) {
        this.con = con;
    }
    
}
