/*
 * Keeps a list of MySQL connections built from the plugin's config and hands out a random one,
 * opening a new connection while the list holds fewer than five. A repeating scheduler task probes
 * each pooled connection with a query, drops those that fail, and tries to open replacements. The
 * list is the state shared by getConnection callers and that task.
 */
package com.gmail.gkovalechyn.ev2.dh;

import com.gmail.gkovalechyn.ev2.EasyVipV2;
import com.mysql.jdbc.Statement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class MySQLConnectionPool {

	private String user;
	private String password;
	private String url;

	private final String DRIVER = "com.mysql.jdbc.Driver";
	private final int CONNECTIONS = 5;
	private final String SQL = "SELECT * FROM Codes";

	private List<Connection> pool = new ArrayList<>();

	Random r = new Random();

	public MySQLConnectionPool(EasyVipV2 plugin) {
		user = plugin.getConfig().getString("mysql.username");
		password = plugin.getConfig().getString("mysql.password");
		url = "jdbc:mysql://" + plugin.getConfig().getString("mysql.url") + ":"
				+ plugin.getConfig().getString("mysql.port") + "/" + plugin.getConfig().getString("mysql.database");

		setupConnections();
		startTask(plugin);
	}

	public Connection getConnection() throws SQLException {
		// While the pool is short (say setup opened 3 of 5), each call opens and returns a new
		// connection instead of reusing one.
		if (pool.size() < CONNECTIONS) {
			return addConnection();
		}

		Connection con = pool.get(r.nextInt(pool.size()));

		// The index printed is the dead connection's position before it is removed.
		if (con == null || con.isClosed()) {
			System.out.println("Connection #" + pool.indexOf(con) + " was dead.");
			pool.remove(con);
			return addConnection();
		} else {
			return con;
		}
	}

	private Connection addConnection() throws SQLException {
		System.out.println("Adding new Connection.");
		// A failed connect throws, so no null reaches the pool or the caller.
		Connection con = DriverManager.getConnection(url, user, password);
		pool.add(con);
		System.out.println("Connection added #" + pool.indexOf(con));
		return con;
	}

	private void setupConnections() {
		try {
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
		}

		// Failed connects are skipped, so the pool may start with fewer than five.
		for (int i = 0; i < CONNECTIONS; i++) {
			Connection con = null;

			try {
				con = DriverManager.getConnection(url, user, password);
				pool.add(con);
			} catch (SQLException e) {
			}
		}
	}

	private void startTask(EasyVipV2 plugin) {
		// First run after 800 ticks, then every 800 ticks.
		plugin.getServer().getScheduler().runTaskTimer(plugin, new ConnectionChecker(), 800, 800);
	}

	private class ConnectionChecker implements Runnable {

		@Override
		public void run() {
			int dead = 0;

			for (Iterator<Connection> it = pool.iterator(); it.hasNext();) {
				Connection con = it.next();
				try {
					// Any SQLException from creating, running or closing the statement marks the
					// connection dead.
					try (Statement st = (Statement) con.createStatement()) {
						st.executeQuery(SQL);
					}
				} catch (SQLException e) {
					// Removing through the iterator keeps the loop valid.
					it.remove();
					dead++;
				}

			}
			// Replace the dead connections once iteration is done; one that can't connect now is
			// opened by getConnection while the pool is short.
			try {
				for (int i = 0; i < dead; i++) {
					addConnection();
				}
			} catch (SQLException e) {
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}

		}
	}

}
