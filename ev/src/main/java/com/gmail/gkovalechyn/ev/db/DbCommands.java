/*
 * Wraps every SQL statement the plugin runs against three tables: Codes holds each code with a
 * Used flag, Log holds one row per player with a codes text, and lastOnline holds one date per
 * player. Each method prepares its statement on getCon(), which reopens the inherited connection
 * if it is closed, binds values as parameters and logs any SQLException instead of throwing. The
 * constructor opens a connection, creates missing tables and closes it again; later callers open
 * it with conexao and close it with fechar. What a boolean result means on error differs from
 * method to method, as noted on each.
 */
package com.gmail.gkovalechyn.ev.db;

import com.gmail.gkovalechyn.ev.EasyVIP;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;

public class DbCommands extends DB {

    EasyVIP plugin;
    
    /**
     * Codes and Log are always created; lastOnline only when time.enabled is true in the config. A
     * failed create is logged and construction carries on.
     */
    public DbCommands(EasyVIP plugin) {
        super(plugin.getConfig());
        this.plugin = plugin;
        
        this.conexao();
        if(!createTableCodes()) //Table that has all the codes
            EasyVIP.log.log(Level.SEVERE, "Could not create table [Codes]!");
        
        if(this.plugin.getConfig().getBoolean("time.enabled"))
            if(!createTimeTable()) //Table that has last time players connected
                EasyVIP.log.log(Level.SEVERE, "Could not create table [lastOnline]!");

        if(!createTableLog()) //Table that has the codes used per player
            EasyVIP.log.log(Level.SEVERE, "Could not create table [log]!");
        this.fechar();
	}
    
    
    /***************
     * 
     * CREATE TABLES METHODS
     * 
    ***************/
    private boolean createTableCodes() { //Crete table to hold info about the codes
        // IF NOT EXISTS lets this run on every start without touching existing rows; Code holds up
        // to 16 characters and Used holds 0 or 1.
        String SQL = "CREATE TABLE IF NOT EXISTS Codes(Code CHAR(16) NOT NULL, Used TINYINT(1) NOT NULL)";

        // try-with-resources closes the statement whether or not execute throws.
        try (PreparedStatement ps = this.getCon().prepareStatement(SQL)) {
            ps.execute();
        } catch (SQLException ex) {
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());  
            return false;
        }
        
        return true;
    }
    
    private boolean createTableLog() {
        // Player names up to 16 characters; Codes is free text holding the player's codes.
        String SQL = "CREATE TABLE IF NOT EXISTS Log(Player VARCHAR(16), Codes TEXT)";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            ps.execute();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            
            return false;
        }
        
        return true;
    }
    
    private boolean createTimeTable() { //Create table to hold info about the last time players connected to a server
        String SQL = "CREATE TABLE IF NOT EXISTS lastOnline(Player VARCHAR(16) NOT NULL,Date DATE NOT NULL)";

        try (PreparedStatement ps = this.getCon().prepareStatement(SQL)) {
            ps.execute();
        } catch (SQLException ex) {
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());  
            return false;
        }
        
        return true;
    }
    
    /***************
     * 
     * CODE METHODS 
     * 
    ***************/
    public Map getCodes() {
        // Maps each code to its Used flag; a code stored twice keeps the value of the last row
        // read. On an error the map holds only the rows read before it, possibly none.
        Map map = new HashMap<String, Boolean>();
        String SQL = "SELECT * FROM Codes";
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ResultSet rs = ps.executeQuery();
            
            while(rs.next()){                    
                // getBoolean turns the stored 1 into true and 0 into false.
                map.put(rs.getString("Code"), rs.getBoolean("Used"));
            }
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            
        }
        return map;
    }
    
    /**
     * New codes always start unused; returns false only when the insert fails.
     */
    public boolean insertCode(String code) { //Insert a new code to table codes
        String SQL = "INSERT INTO Codes(Code,Used) VALUES(?,?)";

        try (PreparedStatement ps = this.getCon().prepareStatement(SQL)) {
            
            ps.setString(1, code);
            ps.setBoolean(2, false);
            ps.execute();
        } catch (SQLException ex) {
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return false;
        }
        
        return true;
    }

    /**
     * Runs three separate queries: exists, then isUsed, then the update. The sender is told
     * codeNotExist or codeAlreadyUsed when a check stops it, and true comes back only when the
     * update ran without error.
     */
    public boolean claim(CommandSender s,String code) {//Set a code to used
        
        if(this.exists(code)){
            if(!this.isUsed(code))
            {
                String SQL = "UPDATE Codes SET Used = 1 WHERE Code = ?";
                
                try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
                    ps.setString(1, code);
                    ps.execute();
                    
                }catch(SQLException ex){
                    EasyVIP.log.log(Level.SEVERE, ex.getMessage());
                    return false;
                }
                                
            }
            else {
                s.sendMessage(plugin.getLang().getString("codeAlreadyUsed"));
                return false;
            }
            
        }else{
            s.sendMessage(plugin.getLang().getString("codeNotExist"));
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true when at least one row has this code; an error counts as not found.
     */
    public boolean exists(String code){ //Check if the code exists
        
        String SQL = "SELECT * FROM Codes WHERE code = ?";
        
        try{
            PreparedStatement ps = this.getCon().prepareStatement(SQL);
            
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){   
                ps.close();
                return true; //code exists
            }
            ps.close();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return false;
        }
        
        return false; //code no exists
    }
    
    public boolean deleteCode(String code) { //Delete a code from the table codes
        String SQL = "DELETE FROM Codes WHERE Code = ?";

        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, code);
            ps.execute();
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return false;
        }
        
        return true;
    }
    
    /**
     * An error counts as used, so claim refuses the code and tells the sender it is already used.
     */
    public boolean isUsed(String code){ //Check if the code is used
        String SQL =  "SELECT * FROM Codes WHERE Code = ? AND Used = 1";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, code);
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){ 
                ps.close();
                return true; //is used
            }
            ps.close();
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return false; //Not used
    }
    
    /*************************
     * 
     * LAST ONLINE METHODS 
     * 
    *************************/
    public boolean wasOnline(String player) { //Check if the player entered the server 
        // An error counts as having a row, so Controller's LastOnline insert takes the update path
        // instead of inserting.
        String SQL = "SELECT * FROM lastOnline WHERE Player = ?";
        
        try {
            PreparedStatement ps = this.getCon().prepareStatement(SQL);
            
            ps.setString(1, player);
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){
                ps.close();
                return true;
            }
            ps.close();
            
        } catch (SQLException ex) {

            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            
            return true;
        }
        
        return false;
    }
        
    /**
     * Returns true even when the insert fails; the error only reaches the log.
     */
    public boolean insertIntoOnline(String player, Date d) { //Insert the last time the player connected as the given date
        String SQL = "INSERT INTO lastOnline(Player, Date) VALUES (?,?)";
        // The date is sent as yyyy/MM/dd text into the DATE column for the database to convert.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String date = format.format(d);
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, player);
            ps.setString(2, date);
            
            ps.execute();
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
    
    /**
     * Same as the Date overload, but the caller supplies the text, which must be a form the DATE
     * column accepts.
     */
    public boolean insertIntoOnline(String player, String date) { //Insert the last time the player connected as the given date
        String SQL = "INSERT INTO lastOnline(Player, Date) VALUES (?,?)";

        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, player);
            ps.setString(2, date);
            
            ps.execute();
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
    
    /**
     * Changes every lastOnline row for this player, since nothing in the table keeps Player
     * unique.
     */
    public boolean updateOnline(String player,Date d){ //Update the last time the player connected to the given date
        String SQL = "UPDATE lastOnline SET Date = ? WHERE Player = ?";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String date = format.format(d);
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){

            ps.setString(1, date);
            ps.setString(2, player);

            ps.execute();
        }catch(SQLException ex){

            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
    
      /**
       * Controller calls this with a dash-separated date after adding the configured days.
       */
      public boolean updateOnline(String player,String date){ //Update the last time the player connected to the given date
        String SQL = "UPDATE lastOnline SET Date = ? WHERE Player = ?";

        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){

            ps.setString(1, date);
            ps.setString(2, player);

            ps.execute();
        }catch(SQLException ex){

            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
    
    /**
     * Returns the Date column as text, "No player found" when no row matches, or "Error" on a
     * failure; Controller expects dashes in the result.
     */
    public String getLastOnline(String player){ //Returns the last time the player connected to the server
        String SQL = "SELECT * FROM lastOnline WHERE Player = ?";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, player);
            ResultSet rs = ps.executeQuery();
            
            // Moves the cursor before the first row, where a new result set already sits, so next
            // reads the first match.
            rs.beforeFirst();
            
            
            if(rs.next()){                    
                // Returning from inside the try still closes ps through try-with-resources.
                return rs.getString("Date");
            }
            
            ps.close();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return "Error";
        }
        return "No player found";
    }
    
    /**
     * Deletes every row for the player; returns true even when the delete fails.
     */
    public boolean removeOnline(String player){ //Remove the player register from the table lastonline
        String SQL = "DELETE FROM lastOnline WHERE Player = ?";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            ps.setString(1, player);
            ps.execute();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        return true;
    }
    
    /***********************
     * LOG DB METHODS 
    ***********************/
    
    public boolean logExists(String player ){//Check if the player is already it the log table
        // An error counts as no row, so Controller's Log path inserts a new row instead of
        // updating.
        String SQL = "SELECT * FROM Log WHERE Player = ?";
        
        try{
            PreparedStatement ps = this.getCon().prepareStatement(SQL);
            
            ps.setString(1, player);
            
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){
                ps.close();
                return true;
            }
            ps.close();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return false;
        }
        
        return false;
    }
	
	/**
	 * Returns true whether or not the insert succeeds; only the log shows a failure.
	 */
	public boolean logInsert(String player, String code) {
        String SQL = "INSERT INTO Log(player,codes) values (?,?)";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, player);
            ps.setString(2, code);
            
            ps.execute();
            
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
	
	/**
	 * Appends a code to the player's comma-separated list by reading the stored text and writing
	 * it back: stored "A1" plus "B2" becomes "A1,B2". With no Log row for the player, the update
	 * matches nothing and nothing is stored.
	 */
	public boolean logAddCode(String player, String code) {
        String SQL = "SELECT * FROM Log WHERE player = ?";
        String codesFromTable = "";
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            ps.setString(1, player);
    		ResultSet rs = ps.executeQuery();
    		if(rs.next()) {
    			codesFromTable = rs.getString("codes");
    		}
    		ps.close();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            // A read failure returns true without writing anything.
            return true;
        }
        String codesToSend = codesFromTable + "," + code;
        return logUpdate(player, codesToSend);
    }
	
	
	/**
	 * Replaces the whole codes text; logAddCode uses this to append one code.
	 */
	public boolean logUpdate(String player, String code) {
        String SQL = "UPDATE Log SET codes = ? WHERE player = ?";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, code);
            ps.setString(2, player);
            
            ps.execute();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
	
	/**
	 * Removes the player's row and with it the whole code list.
	 */
	public boolean logDelete(String player) {
        String SQL = "DELETE FROM Log WHERE Player = ?";
        
        try(PreparedStatement ps = this.getCon().prepareStatement(SQL)){
            
            ps.setString(1, player);
            
            ps.execute();
        }catch(SQLException ex){
            EasyVIP.log.log(Level.SEVERE, ex.getMessage());
            return true;
        }
        
        return true;
    }
}
