/*
 * Creates new VIP codes and stores each one as unused, either as "Codes.<code>: 0" in Codes.yml or
 * through EasyVIP.bd.insertCode. args[1] is the number of plain codes to make. Each further
 * argument has the form "a:b:c" and is passed as an int, a string and an int to CodeGenerator's
 * three-argument generate. Both storage modes handle the extra arguments first and the plain codes
 * last.
 */
package com.gmail.gkovalechyn.ev.commands;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.CodeGenerator;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class Generate {
    boolean flatfile;
    CodeGenerator cg;
    EasyVIP plugin;

    public Generate(EasyVIP plugin){
        this.plugin = plugin;
        flatfile = plugin.getConfig().getBoolean("flatfile");
        cg = new CodeGenerator();
    }

    public boolean command(CommandSender sender, String[] args) {
        // A missing count returns false, so Bukkit shows the usage.
        if(args.length <= 1)
            return false;
        if(flatfile){
            String[] nCodes = null;

            // A count of zero or less skips the plain codes but still processes the extra
            // arguments, for example "gen 0 5:X:3".
            if(Integer.parseInt(args[1]) > 0)
                nCodes = cg.generate(Integer.parseInt(args[1]));

            if(args.length > 2){
                for(int i=2; i < args.length; i++){
                    String[] parts = args[i].split(":");
                    String[] codes = cg.generate(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2]));
                    // The file is saved once per extra argument, so the sender gets one success or
                    // error message for each, plus one for the plain batch.
                    FileConfiguration fc = plugin.getCodes();
                    
                    // 0 marks a code as unused; Claim treats 1 as used and changes it when the
                    // code is redeemed.
                    for(String s : codes)
                        fc.set("Codes."+s, 0);
                    
                    try{
                        fc.save(new File(plugin.getDataFolder(),"Codes.yml"));
                        sender.sendMessage(plugin.getLang().getString("genCodeSuccess"));
                    }catch(IOException e){
                        sender.sendMessage(plugin.getLang().getString("errGenCode"));
                        EasyVIP.log.log(Level.SEVERE,e.getMessage());
                    }
                }
            }
            if(nCodes != null){
                // Written through the same plugin.getCodes() configuration as the extra-argument
                // codes and then saved to Codes.yml.
                FileConfiguration fc = plugin.getCodes();
                for(String s: nCodes)
                    fc.set("Codes."+ s, 0);

                try{
                    fc.save(new File(plugin.getDataFolder(),"Codes.yml"));
                    sender.sendMessage(plugin.getLang().getString("genCodeSuccess"));
                }catch(IOException e){
                    sender.sendMessage(plugin.getLang().getString("errGenCode"));
                    EasyVIP.log.log(Level.SEVERE, e.getMessage());
                }
            }
        }else{
            String[] nCodes = null;

            if(Integer.parseInt(args[1]) > 0)
                nCodes = cg.generate(Integer.parseInt(args[1]));

            if(args.length > 2){
                for(int i=2; i < args.length; i++){
                    String[] parts = args[i].split(":");
                    String[] codes = cg.generate(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2]));
                    
                    for(String s : codes)
                        EasyVIP.bd.insertCode(s);

                    sender.sendMessage(plugin.getLang().getString("genCodeSuccess"));
                }
            }
            
            if(nCodes != null){
                for(String s : nCodes)
                    EasyVIP.bd.insertCode(s);
                
                sender.sendMessage(plugin.getLang().getString("genCodeSuccess"));
            }
        }
        return true;
    }
}
