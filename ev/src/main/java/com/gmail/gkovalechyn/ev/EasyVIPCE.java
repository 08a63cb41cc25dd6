/*
 * Routes the plugin's subcommands by their first argument: list, claim, gen and end each go to a
 * new handler object after a permission check, and any other word gets the usage message. In
 * database mode (flatfile false), a connection is opened on EasyVIP.bd before dispatch and closed
 * after it, so the handlers use the database only inside that window. Two extra words print text
 * art: "cake" sets an instance flag, and "thecakeisalie" only answers once that flag is set.
 */
package com.gmail.gkovalechyn.ev;

import com.gmail.gkovalechyn.ev.commands.Claim;
import com.gmail.gkovalechyn.ev.commands.End;
import com.gmail.gkovalechyn.ev.commands.Generate;
import com.gmail.gkovalechyn.ev.commands.ListC;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class EasyVIPCE implements CommandExecutor{

    EasyVIP plugin;
    /**
     * Set by "cake" and never cleared, so once any sender uses it, "thecakeisalie" works for every
     * sender for the life of this executor.
     */
    private boolean isTheCakeALie = false;

    public EasyVIPCE(EasyVIP plugin){
        this.plugin = plugin;
    }
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){

        // Returns true after sending the language file's usage text, so Bukkit does not also print
        // the plugin.yml usage.
        if(args.length == 0){
            sender.sendMessage(plugin.getLang().getString("usage"));
            return true;
        }
        boolean result;

        // Opened here and closed at the end of the method, so each handler below can use
        // EasyVIP.bd without managing the connection itself.
        if(!plugin.getConfig().getBoolean("flatfile"))
            EasyVIP.bd.conexao();
        
        if (args[0].equalsIgnoreCase("list")){
            // Only list also lets ops and the console through without the permission; claim, gen
            // and end check only the permission node.
            if(!sender.isOp() && !sender.hasPermission("easyvip.list") && !(sender instanceof ConsoleCommandSender)){
                sender.sendMessage(plugin.getLang().getString("noPermission"));
                result = true;
            }else{
                // ListC takes the storage mode as a flag rather than the plugin, and receives the
                // plugin only in command().
                ListC l = new ListC(plugin.getConfig().getBoolean("flatfile"));
                result = l.command(sender, plugin);
            }
        }else if (args[0].equalsIgnoreCase("claim")) {
            if(sender.hasPermission("easyvip.claim")){
                Claim c = new Claim(plugin);
                result = c.command(sender, args, plugin);
            }else{
                sender.sendMessage(plugin.getLang().getString("noPermission"));
                result = true;
            }
        }else if(args[0].equalsIgnoreCase("gen")){
            if(sender.hasPermission("easyvip.gen")){
                Generate g = new Generate(plugin);
                result = g.command(sender, args);
            }else{
                sender.sendMessage(plugin.getLang().getString("noPermission"));
                result = true;
            }
        }else if(args[0].equalsIgnoreCase("end")){
            if(sender.hasPermission("easyvip.end")){
                End end = new End(plugin);
                result = end.command(sender, args);
            }else{
                sender.sendMessage(plugin.getLang().getString("noPermission"));
                result = true;
            }
        }else if (args[0].equalsIgnoreCase("cake")){
            isTheCakeALie = true;
            result = randomCommand(sender);
        }else if(args[0].equalsIgnoreCase("thecakeisalie")){
            // Returning false before "cake" has been used makes Bukkit show the plugin.yml usage,
            // as for an unknown command.
            if(isTheCakeALie)
                result = randomCommand2(sender);
            else
                result = false;
        }else{
            sender.sendMessage(plugin.getLang().getString("usage"));
            result = true;
        }
        // Runs after every branch, matching the open at the start, so each database-mode call
        // opens and closes exactly once when no handler throws.
        if(!plugin.getConfig().getBoolean("flatfile"))
            EasyVIP.bd.fechar();
        return result;
    }

    private boolean randomCommand(CommandSender sender){
        String message = "You just found a cake! Have a pic.";
        String[] cake = {"           iiiiiiiiii     ","          |:H:a:p:p:y:|   ","        __|___________|__ ",
                "       |^^^^^^^^^^^^^^^^^|","       |:B:i:r:t:h:d:a:y:|","       |                 |","       ~~~~~~~~~~~~~~~~~~~"};

        sender.sendMessage(ChatColor.AQUA + message);
        for(String s : cake)
            sender.sendMessage(s);
        return true;
    }

    private boolean randomCommand2(CommandSender sender){
        String message = "Damnit, I thought you wouldn't find out that the cake\nwas a lie, lucky bastard.";
        String[] cake = {"fire ---> /\\/\\/\\/\\/\\/\\     ","          |:H:a:p:p:y:|   ","        __|___________|   ",
                "       |^^^^^^^^^^^^^^^^^|","       |:B:i:r:t:h:d:a:y:|","       |                 |","       ~~~~~~~~~~~~~~~~~~~"};
        sender.sendMessage(ChatColor.AQUA + message);
        for(String s : cake)
            sender.sendMessage(s);
        return true;
    }
}
