/*
 * Runs EasyVipV2 inside a Server built on a temporary folder, once with file storage and once with
 * MySQL (mysql.use). Each test checks console output, the data handler dh, the Vault services in
 * vh, and the YAML files or tables left behind. start loads the bundled config.yml, applies any
 * path/value overrides, captures the logger and System.out, and then enables the plugin; run
 * returns only what one console line printed. MySQL runs need a database at DB, and its three
 * tables are dropped at every start.
 */
package com.gmail.gkovalechyn.ev2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.gmail.gkovalechyn.ev2.dh.DatabaseCommands;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * EasyVipV2 in the stand-in server, in file and in MySQL storage.
 */
class EasyVipV2Test {

    static final String DB = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * Three 16-character codes; the MVP one starts with the mvp group's match.
     */
    static final String VIP1 = "VIP1234567890ABC";
    static final String VIP2 = "VIP2234567890ABC";
    static final String MVP1 = "MVP1234567890ABC";

    @TempDir
    Path dir;
    Server server;
    EasyVipV2 plugin;
    final StringBuilder logged = new StringBuilder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream stdout = System.out;

    /** Starts the plugin with mysql.use and the other config keys given as path, value pairs. */
    void start(boolean mysql, Object... settings) throws Exception {
        if (mysql) {
            try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
                // Dropping the tables lets every MySQL run start from an empty schema that enable
                // must create.
                st.execute("DROP TABLE IF EXISTS Codes, EndDate, Log");
            }
        }
        server = new Server(dir.toFile());
        plugin = (EasyVipV2) server.loadPlugin(EasyVipV2.class.getResource("/plugin.yml"), EasyVipV2.class.getClassLoader());
        // Starting from the bundled config keeps every default key, so the overrides change only
        // what a test names.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(plugin.getResource("config.yml"));
        config.set("mysql.use", mysql);
        // The settings are read two at a time: settings[i] is a config path and settings[i + 1] is
        // its value.
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(new File(plugin.getDataFolder(), "config.yml"));
        plugin.getLogger().addHandler(new Handler() {
            public void publish(LogRecord r) { logged.append(r.getMessage()).append('\n'); }
            public void flush() { }
            public void close() { }
        });
        // Redirected after loading and before enabling, so messages printed while enabling are
        // captured.
        System.setOut(new PrintStream(out, true));
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stop() {
        // Only sends stop while the plugin is enabled, so a failed start or an earlier "stop" line
        // does not stop twice.
        if (server != null && server.getPluginManager().isEnabled(plugin)) server.console("stop");
        System.setOut(stdout);
    }

    String run(String line) {
        // Resetting first keeps earlier output out of this line's result.
        out.reset();
        server.console(line);
        return out.toString();
    }

    String msg(String key) {
        return plugin.messages.getString(key);
    }

    String group(String player) {
        return plugin.vh.perms.getPrimaryGroup(server.player(player));
    }

    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) sb.append(rs.getString(1)).append(' ');
            return sb.toString().trim();
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void enableOpensTheStorageAndDisableClosesIt(boolean mysql) throws Exception {
        start(mysql);
        File data = plugin.getDataFolder();
        assertTrue(logged.toString().contains(msg("foundVault")));
        assertTrue(new File(data, "config.yml").exists());
        if (mysql) {
            // After a MySQL enable exactly one scheduled task is pending.
            assertEquals(1, server.getScheduler().getPendingTasks().size());
            assertEquals("Codes EndDate Log", query("SELECT table_name FROM information_schema.tables "
                    + "WHERE table_schema = 'test' AND table_name IN ('Codes', 'EndDate', 'Log') ORDER BY table_name"));
        } else {
            assertTrue(new File(data, "codes.yml").exists() && new File(data, "endDate.yml").exists());
            // The date is set after enable, so finding it in endDate.yml after stop shows that
            // disable writes the file.
            plugin.dh.setPlayerEndDate("Steve", "2030/1/1");
        }
        run("stop");
        assertFalse(server.getPluginManager().isEnabled(plugin));
        if (!mysql) assertTrue(Files.readString(new File(data, "endDate.yml").toPath()).contains("Steve: 2030/1/1"));
    }

    @Test
    void anUnreachableDatabaseFailsTheStartWithItsErrorAndTheStopStillWorks() throws Exception {
        // Port 3307 is expected to have no database, so enable throws IllegalStateException with
        // the SQLException as its cause, and a stop afterwards must still succeed.
        Throwable e = assertThrows(IllegalStateException.class, () -> start(true, "mysql.port", 3307));
        assertInstanceOf(SQLException.class, e.getCause());
        run("stop");
        assertFalse(server.getPluginManager().isEnabled(plugin));
    }

    @Test
    void aQueryOnAClosedConnectionGivesItsEmptyAnswer() throws Exception {
        Connection c = DriverManager.getConnection(DB, "root", "");
        c.close();
        DatabaseCommands commands = new DatabaseCommands(c);
        // On a closed connection the queries answer false and "" instead of throwing.
        assertFalse(commands.isCodeUsed(VIP1));
        assertEquals("", commands.getPlayerEndDate("Steve"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void genAddsUnusedCodes(boolean mysql) throws Exception {
        start(mysql);
        // "2 3:MVP:2" asks for 2 plain codes and 3 with MVP from position 2, so 5 codes, all
        // listed as unused.
        assertTrue(run("ev gen 2 3:MVP:2").contains(msg("genSuccess")));
        java.util.List<String> codes = plugin.dh.getCodeList();
        assertEquals(5, codes.size());
        assertTrue(codes.stream().allMatch(c -> c.contains("false")));
        // Each list entry has a colour code (section sign plus 2 or 6), one code character, MVP,
        // and then 12 more characters, so MVP sits at position 2 of a 16-character code.
        assertEquals(3, codes.stream().filter(c -> c.matches(".*\u00a7[26].MVP.{12}\\b.*")).count(), codes.toString());
        String out = run("ev gen");
        // gen with no arguments prints genError followed by the usage.
        assertTrue(out.contains(msg("genError")) && out.contains("/ev <gen"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void listShowsEveryCodeToOpsAndTheConsole(boolean mysql) throws Exception {
        start(mysql);
        plugin.dh.addMultipleCodes(new String[] {VIP1, VIP2});
        run("Steve: ev claim " + VIP2);
        // Listing needs op: Bob gets noPermission until "op Bob".
        assertTrue(run("Bob: ev list").contains("[Bob] " + msg("noPermission")));
        run("op Bob");
        String out = run("Bob: ev list");
        assertTrue(out.contains(VIP1) && out.contains(VIP2), out);
        out = run("ev list");
        // The list format depends on storage: MySQL shows Used and By with the claiming player,
        // while files show only Used.
        assertTrue(out.contains(VIP2 + (mysql ? " \u00a71| \u00a74Used: \u00a76true \u00a71| \u00a74By: \u00a76Steve" : "\u00a71| \u00a74Used: \u00a72true")), out);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void claimSetsTheDateAndGroupUsesTheCodeAndGivesTheExtras(boolean mysql) throws Exception {
        start(mysql);
        plugin.dh.addMultipleCodes(new String[] {VIP1, VIP2, MVP1});
        String out = run("Steve: ev claim " + VIP1);
        String end = Utils.addDays(today(), 30);
        assertTrue(out.contains("[Steve] " + msg("code.used")));
        assertEquals(end, plugin.dh.getPlayerEndDate("Steve"));
        assertEquals("vip", group("Steve"));
        assertTrue(plugin.dh.isCodeUsed(VIP1));
        assertTrue(out.contains("Steve's VIP ends on " + end), out);
        assertEquals(1000.0, plugin.vh.econ.getBalance("Steve"));
        assertEquals(100, server.player("Steve").getTotalExperience());
        // In MySQL the claiming player's name is stored next to the code.
        if (mysql) assertEquals("Steve", query("SELECT Player FROM Codes WHERE Code = '" + VIP1 + "'"));

        // A second claim in the same group extends from the stored end date, giving end plus 30.
        run("Steve: ev claim " + VIP2);
        assertEquals(Utils.addDays(end, 30), plugin.dh.getPlayerEndDate("Steve"));
        if (mysql) assertEquals(VIP1 + "," + VIP2, query("SELECT Codes FROM Log WHERE Player = 'Steve'"));

        run("Steve: ev claim " + MVP1);
        assertEquals(Utils.addDays(today(), 60), plugin.dh.getPlayerEndDate("Steve"));
        assertEquals("mvp", group("Steve"));
    }

    @Test
    void claimCanDeleteTheCodeAndRunTheGroupCommand() throws Exception {
        // deleteCodeOnUse removes the code once it is claimed, and because the group is set by
        // commands instead of Vault, Steve stays default and the claim's output reports him as not
        // VIP.
        start(false, "generalConfig.deleteCodeOnUse", true,
                "groupConfig.vip.onActivate.commands.useCommandsToAddPlayerToGroup", true);
        plugin.dh.addCode(VIP1);
        String out = run("Steve: ev claim " + VIP1);
        assertFalse(plugin.dh.doesCodeExist(VIP1));
        assertEquals("default", group("Steve"));
        assertTrue(out.contains("Steve is not VIP."), out);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void claimErrors(boolean mysql) throws Exception {
        start(mysql);
        plugin.dh.addCode(VIP1);
        // VIP2 was never added, so it does not exist.
        assertTrue(run("Steve: ev claim " + VIP2).contains("[Steve] " + msg("code.notExist")));
        run("Steve: ev claim " + VIP1);
        assertTrue(run("Bob: ev claim " + VIP1).contains("[Bob] " + msg("code.areadyUsed")));
        assertTrue(run("ev claim " + VIP1).contains(msg("mustBePlayer")));
        assertTrue(run("Bob: ev claim").contains("[Bob] /ev <gen"));
        assertEquals("default", group("Bob"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void endTellsTheDateOrThatThePlayerIsNotVip(boolean mysql) throws Exception {
        start(mysql);
        plugin.dh.setPlayerEndDate("Steve", "2030/1/1");
        assertTrue(run("Steve: ev end").contains("[Steve] Your VIP ends on 2030/1/1."));
        assertTrue(run("ev end Steve").contains("Steve's VIP ends on 2030/1/1."));
        assertTrue(run("Bob: ev end").contains("[Bob] " + msg("commands.notVipSelf")));
        assertTrue(run("ev end Bob").contains("Bob is not VIP."));
        // Without op, Bob cannot ask for another player's date.
        assertTrue(run("Bob: ev end Steve").contains("[Bob] " + msg("noPermission")));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void joinEndsAVipWhoseDateHasPassed(boolean mysql) throws Exception {
        start(mysql);
        plugin.dh.addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        // A date of today keeps vip, because only a today strictly later than the stored date ends
        // it.
        plugin.dh.setPlayerEndDate("Steve", today());
        run("join Steve");
        assertEquals("vip", group("Steve"));
        // Yesterday's date ends the VIP on join: the group falls back to default and the stored
        // date is removed.
        plugin.dh.setPlayerEndDate("Steve", new Utils().removeDays(today(), 1));
        run("join Steve");
        assertEquals("default", group("Steve"));
        assertFalse(plugin.dh.hasPlayerAEndDate("Steve"));
    }

    @Test
    void joinRunsTheEndCommandWhereSet() throws Exception {
        // With onEnd.useCommandsToRemoveFromGroup, a past date makes the join run the end command,
        // whose output shows the date, and the stored date is then removed.
        start(false, "generalConfig.onEnd.useCommandsToRemoveFromGroup", true);
        plugin.dh.setPlayerEndDate("Steve", "2020/12/31");
        assertTrue(run("join Steve").contains("Steve's VIP ends on 2020/12/31."));
        assertFalse(plugin.dh.hasPlayerAEndDate("Steve"));
    }

    @Test
    void importAnswersWithTheUsage() throws Exception {
        start(false);
        assertTrue(run("ev import").contains("/ev <gen"));
    }

    @Test
    void addDaysCarriesIntoTheNextMonthAndYear() {
        assertEquals("2012/4/5", Utils.addDays("2012/3/25", 10));
        assertEquals("2013/1/5", Utils.addDays("2012/12/25", 10));
    }

    @Test
    void isDateAfterComparesYearThenMonthThenDay() {
        // The check is strict and compares year, then month, then day, so equal dates give false.
        assertTrue(Utils.isDateAfter("2013/1/1", "2012/12/30"));
        assertTrue(Utils.isDateAfter("2012/2/1", "2012/1/30"));
        assertTrue(Utils.isDateAfter("2012/1/2", "2012/1/1"));
        assertFalse(Utils.isDateAfter("2012/1/1", "2012/1/1"));
        assertFalse(Utils.isDateAfter("2012/12/30", "2013/1/1"));
    }

    @Test
    void claimTakesTheGroupWhoseMatchStandsAtStartAtElseTheDefault() throws Exception {
        // Moving mvp's startAt to 3 makes XXMVP... map to mvp, while MVP... falls to the default
        // group vip.
        start(false, "groupConfig.mvp.identification.startAt", 3);
        plugin.dh.addMultipleCodes(new String[] {"XXMVP00000000000", "MVP0000000000000"});
        run("Steve: ev claim XXMVP00000000000");
        run("Bob: ev claim MVP0000000000000");
        assertEquals("mvp", group("Steve"));
        assertEquals("vip", group("Bob"));
    }
}
