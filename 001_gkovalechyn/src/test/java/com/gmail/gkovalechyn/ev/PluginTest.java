package com.gmail.gkovalechyn.ev;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts EasyVIP in the stand-in server, in flat-file or MySQL storage, and captures what it prints
 * and logs.
 */
abstract class PluginTest {

    static final String DB = "jdbc:mysql://127.0.0.1:3306/test";

    @TempDir
    Path dir;
    Server server;
    EasyVIP plugin;
    boolean flatfile;
    final StringBuilder logged = new StringBuilder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    void start(boolean flatfile) throws Exception {
        this.flatfile = flatfile;
        if (!flatfile) {
            try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
                st.execute("DROP TABLE IF EXISTS Codes, Log, lastOnline");
            }
        }
        server = new Server(dir.toFile());
        plugin = (EasyVIP) server.loadPlugin(EasyVIP.class.getResource("/plugin.yml"), EasyVIP.class.getClassLoader());
        YamlConfiguration config = new YamlConfiguration();
        config.set("flatfile", flatfile);
        config.save(new File(plugin.getDataFolder(), "config.yml"));
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord r) { logged.append(r.getMessage()).append('\n'); }
            public void flush() { }
            public void close() { }
        });
        System.setOut(new PrintStream(out, true));
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stop() {
        if (server != null && server.getPluginManager().isEnabled(plugin)) server.console("stop");
        System.setOut(stdout);
    }

    /** Runs a console line and returns what it printed. */
    String run(String line) {
        out.reset();
        server.console(line);
        return out.toString();
    }

    String lang(String key) {
        return plugin.getLang().getString(key);
    }

    Player player(String name) {
        return server.player(name);
    }

    String group(String name) {
        return EasyVIP.perms.getPrimaryGroup(player(name));
    }

    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }
}
