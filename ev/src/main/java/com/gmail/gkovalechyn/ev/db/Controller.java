/*
 * Runs database work queued by other code as one batch on one connection. queue wraps an action, a
 * table and arguments into a QueuedCommand, refuses one equal to a command already pending, and
 * sets hasNew. run, when hasNew is set, opens the connection through EasyVIP.bd and dispatches
 * each command by its action value to tSI, tSU, tSD or claim. It then closes the connection and
 * clears the flag. Both methods synchronize on the controller, so a queue call waits while a batch
 * runs and a batch never sees the list change under it.
 */
package com.gmail.gkovalechyn.ev.db;

import com.gmail.gkovalechyn.ev.EasyVIP;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.entity.Player;

public class Controller implements Runnable {

	EasyVIP plugin;
	/**
	 * Set by queue and cleared at the end of a batch; while it is false, run does nothing and does
	 * not even open a connection.
	 */
	boolean hasNew = false;
	/**
	 * Pending commands in the order they were queued; run empties it.
	 */
	List<QueuedCommand> commands = new LinkedList<QueuedCommand>();
	
	public Controller(EasyVIP plugin) {
		this.plugin = plugin;
	}

	@Override
	public synchronized void run() {
		if (hasNew) {
			EasyVIP.bd.conexao();
			// An explicit iterator lets each command be removed as soon as it has run without a
			// ConcurrentModificationException from the LinkedList.
			for (Iterator<QueuedCommand> it = commands.iterator(); it.hasNext();) {
				QueuedCommand command = it.next();
				// A command that throws is logged and dropped, so the rest of the batch still runs
				// and the connection is closed.
				try {
					switch (command.getActionValue()) {

					case 0: //Table select insert
						this.tSI(command.getTable(), command.getArgs());
						break;
					case 1: //Table select update
						this.tSU(command.getTable(), command.getArgs()); 
						break;
					case 2: //Table select delete
						this.tSD(command.getTable(), command.getArgs()); 
						break;
					case 3: //Claim code
						// Claim commands carry the player name in args[0] and the code in args[1].
						this.claim((String) command.args[0], (String) command.args[1]);
						break;
					default:
						break;
					}
				} catch (RuntimeException e) {
					EasyVIP.log.log(Level.SEVERE, e.getMessage());
				}
				it.remove();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					EasyVIP.log.log(Level.SEVERE, e.getMessage());
				}
			}
			commands.clear();
			EasyVIP.bd.fechar();
			hasNew = false;
		}
	}

	/**
	 * When an equal command is already pending, args[0] must be a player name String, since it is
	 * used to find the player to warn; an offline player gets no message.
	 */
	public synchronized void queue(Action action, Table table, Object... args) {
		QueuedCommand command = new QueuedCommand(action, table, args);
		if (commands.contains(command)) {
			Player p = plugin.getServer().getPlayer((String) args[0]);
			if (p != null)
				p.sendMessage(plugin.getLang().getString("codeAlreadyUsed"));
		} else {
			hasNew = true;
			this.commands.add(command);
		}
	}
	
	private void claim(String playerName, String code) {
		Player player = plugin.getServer().getPlayer(playerName);
		EasyVIP.bd.claim(player, code);
	}

	/**
	 * args[0] is a player name; for Log args[1] is the codes text, and for Codes args[1] is the
	 * code.
	 */
	private void tSI(Table table, Object[] args) {
		switch (table.getValue()) {
		case 0: // table select lastonline
			// A player with a row gets the configured time.days added to the stored date; the text
			// is switched from dashes to slashes for TimeCalculation and back before writing. A
			// player without a row gets today's date instead.
			if (EasyVIP.bd.wasOnline((String) args[0])) {
				TimeCalculation tCal = new TimeCalculation();
				String oldTime = EasyVIP.bd.getLastOnline((String) args[0]).replaceAll("-", "/");
				String newTime = tCal.addDays(oldTime, plugin.getConfig().getInt("time.days"));
				EasyVIP.bd.updateOnline((String) args[0], newTime.replaceAll("/", "-"));
			} else {
				EasyVIP.bd.insertIntoOnline((String) args[0], new Date());
			}
			break;
		case 1: // table select log
			if (EasyVIP.bd.logExists((String) args[0])) {
				EasyVIP.bd.logUpdate((String) args[0], (String) args[1]);
			} else {
				EasyVIP.bd.logInsert((String) args[0], (String) args[1]);
			}
			break;
		case 2: // table select code
			// args[1] is the code being added; the player named in args[0] is told when that code
			// is already stored.
			if (EasyVIP.bd.exists((String) args[1])) {
				Player p = plugin.getServer().getPlayer((String) args[0]);
				if (p != null)
					p.sendMessage(plugin.getLang().getString("codeAlreadyInserted")); // Code already in DB
			} else {
				EasyVIP.bd.insertCode((String) args[1]);
			}
			break;
		}
	}

	/**
	 * For LastOnline the new date is read from args[3], so callers must pass at least four
	 * arguments; Codes rows are never edited here, only an info line is logged.
	 */
	private void tSU(Table table, Object[] args) {
		switch (table.getValue()) {
		case 0: // table select lastonline
			EasyVIP.bd.updateOnline((String) args[0], (String) args[3]);
			break;
		case 1: // table select log
			EasyVIP.bd.logUpdate((String) args[0], (String) args[1]);
			break;
		case 2: // table select code
			EasyVIP.log.log(Level.INFO, plugin.getLang().getString("cannotEditCode"));
			break;
		}
	}

	private void tSD(Table table, Object[] args) {
		switch (table.getValue()) {
		case 0: // table select lastonline
			EasyVIP.bd.removeOnline((String) args[0]);
			break;
		case 1: // table select log
			EasyVIP.bd.logDelete((String) args[0]);
			break;
		case 2: // table select code
			// Codes commands carry the code in args[1], the same slot tSI uses.
			EasyVIP.bd.deleteCode((String) args[1]);
			break;
		}
	}

	class QueuedCommand {
		private Action action;
		private Table table;
		Object[] args;
		
		public QueuedCommand(Action action, Table table, Object[] args) {
			this.action = action;
			this.table = table;
			this.args = args;
		}

		public Action getAction() {
			return action;
		}

		public Table getTable() {
			return table;
		}

		public Object[] getArgs() {
			return args;
		}

		public int getActionValue() {
			return action.getValue();
		}

		public int getTableValue() {
			return table.getValue();
		}

		// The same action, table and arguments make the same command, so queue can find a duplicate.
		@Override
		public boolean equals(Object o) {
			return o instanceof QueuedCommand && action == ((QueuedCommand) o).action && table == ((QueuedCommand) o).table
					&& Arrays.equals(args, ((QueuedCommand) o).args);
		}

		@Override
		public int hashCode() {
			// Hashing only args agrees with equals, since commands that are equal always have
			// equal args.
			return Arrays.hashCode(args);
		}
	}
}
