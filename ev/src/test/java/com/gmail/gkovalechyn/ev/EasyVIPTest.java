/*
 * Runs EasyVIP end to end inside a Server built on a temporary folder. start writes a config that
 * picks flat-file or MySQL storage, captures the plugin logger and System.out, and then enables
 * the plugin. run sends one console line, either bare or as "Name: command" for a player, and
 * returns only what that line printed. The helpers read and write codes and end dates in whichever
 * store the flatfile flag selects, so most tests run once per mode. MySQL runs need a server at
 * DB, and their tables are dropped at every start.
 */
package com.gmail.gkovalechyn.ev;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gmail.gkovalechyn.ev.db.Action;
import com.gmail.gkovalechyn.ev.db.Controller;
import com.gmail.gkovalechyn.ev.db.Table;
import com.gmail.gkovalechyn.ev.utils.TimeCalculation;
import com.gmail.gkovalechyn.ev.utils.TimeControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Starts EasyVIP in the stand-in server, in flat-file or MySQL storage, and captures what it prints
 * and logs.
 */
class EasyVIPTest {

    /**
     * Shared TimeCalculation, used both to build expected dates and as the subject of the date
     * arithmetic tests at the end.
     */
    static final TimeCalculation T = new TimeCalculation();
    /**
     * Both codes are 16 characters, the same length CodeGenerator produces, and they differ only
     * in their fourth character.
     */
    static final String VIP1 = "VIP1234567890ABC";
    static final String VIP2 = "VIP2234567890ABC";

    /**
     * Every MySQL step connects here as root: start drops tables, query reads results, and the
     * plugin is expected to use the same schema.
     */
    static final String DB = "jdbc:mysql://127.0.0.1:3306/test";

    /**
     * JUnit gives each test method a new directory, so flat files written by one test never reach
     * the next.
     */
    @TempDir
    Path dir;
    Server server;
    EasyVIP plugin;
    /**
     * Set by start and read by addCode, codes, endDate and setEndDate, so the helpers touch the
     * same store the plugin was told to use.
     */
    boolean flatfile;
    /**
     * Appended to by the handler that start attaches to the plugin logger and never cleared, so it
     * holds every message since enable.
     */
    final StringBuilder logged = new StringBuilder();
    /**
     * Receives System.out while a test runs; run resets it before each console line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Saved when the test object is built so stop can restore the real System.out.
     */
    private final PrintStream stdout = System.out;

    /**
     * The order matters: the config must be saved before enable so the plugin reads the chosen
     * flatfile value, and output is redirected just before enable so messages printed while
     * enabling are captured.
     */
    void start(boolean flatfile) throws Exception {
        this.flatfile = flatfile;
        if (!flatfile) {
            try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
                // Dropping the three tables gives each MySQL run an empty schema that the plugin
                // must recreate on enable.
                st.execute("DROP TABLE IF EXISTS Codes, Log, lastOnline");
            }
        }
        server = new Server(dir.toFile());
        plugin = (EasyVIP) server.loadPlugin(EasyVIP.class.getResource("/plugin.yml"), EasyVIP.class.getClassLoader());
        // Only flatfile is written, so every other setting the plugin reads comes from its own
        // defaults.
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
        // Stops only a plugin that is still enabled, so a test whose start failed, or that already
        // ran stop itself, does not stop twice.
        if (server != null && server.getPluginManager().isEnabled(plugin)) server.console("stop");
        System.setOut(stdout);
    }

    /** Runs a console line and returns what it printed. */
    String run(String line) {
        // Resetting first keeps output from earlier lines out of this line's result.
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

    /**
     * The same zero-padded yyyy/MM/dd pattern the Join and Quit listeners format today with.
     */
    static String today() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    /**
     * In flat mode a code is stored under Codes.<code> with 0 for unused, and the file is saved so
     * the plugin sees it; in MySQL mode the row goes in through the plugin's database object.
     */
    void addCode(String code) throws Exception {
        if (flatfile) {
            FileConfiguration fc = plugin.getCodes();
            fc.set("Codes." + code, 0);
            fc.save(new File(plugin.getDataFolder(), "Codes.yml"));
        } else {
            EasyVIP.bd.insertCode(code);
        }
    }

    /** Each code with its used flag. */
    Map<String, Boolean> codes() {
        Map<String, Boolean> codes = new HashMap<>();
        if (!flatfile) {
            codes.putAll(EasyVIP.bd.getCodes());
            return codes;
        }
        FileConfiguration fc = plugin.getCodes();
        // In flat mode a stored 1 counts as used and any other value as unused, so a code set to 0
        // by addCode maps to false.
        for (String code : fc.getConfigurationSection("Codes").getKeys(false)) codes.put(code, fc.getInt("Codes." + code) == 1);
        return codes;
    }

    /** The stored end date as yyyy/M/d parts, or null. */
    String endDate(String player) {
        // Reads from the same store the listeners use; database dates come with '-' and are turned
        // into '/', and a player with no record gives null.
        if (flatfile) return new TimeControl(plugin).getLastOnline().getString("users." + player);
        return EasyVIP.bd.wasOnline(player) ? EasyVIP.bd.getLastOnline(player).replace("-", "/") : null;
    }

    /**
     * In MySQL the old row is removed before inserting so the player keeps one row; in flat mode
     * passing null deletes the key.
     */
    void setEndDate(String player, String date) {
        if (flatfile) {
            TimeControl tc = new TimeControl(plugin);
            tc.getLastOnline().set("users." + player, date);
            tc.save();
        } else {
            EasyVIP.bd.removeOnline(player);
            EasyVIP.bd.insertIntoOnline(player, date);
        }
    }

    static void assertDate(String expected, String actual) {
        // The dates are compared as parsed numbers, so "2024/03/05" equals "2024/3/5"; the actual
        // string is the failure message.
        assertArrayEquals(T.parseArray(expected.split("/")), T.parseArray(actual.split("/")), actual);
    }

    /**
     * Returns the first column of every row joined by single spaces, so two rows give "A B" and no
     * rows give "".
     */
    static String query(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) sb.append(rs.getString(1)).append(' ');
            return sb.toString().trim();
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void enableWritesItsFilesAndDisableSavesTime(boolean flat) throws Exception {
        start(flat);
        File data = plugin.getDataFolder();
        // start writes only flatfile, so a true time.enabled has to come from the plugin's
        // defaults.
        assertTrue(plugin.getConfig().getBoolean("time.enabled"));
        assertTrue(new File(data, "config.yml").exists() && new File(data, "en_us.yml").exists());
        assertTrue(logged.toString().contains(lang("translatedBy")));
        if (flat) assertTrue(new File(data, "Codes.yml").exists());
        else assertEquals("Codes lastOnline Log", query("SELECT table_name FROM information_schema.tables "
                + "WHERE table_schema = 'test' AND table_name IN ('Codes', 'Log', 'lastOnline') ORDER BY table_name"));
        // Time.bin is checked only after stop, because the test expects disable to write it.
        run("stop");
        assertTrue(new File(data, "Time.bin").length() > 0);
    }

    @Test
    void noOrUnknownSubcommandGivesTheUsage() throws Exception {
        start(true);
        assertTrue(run("ev").contains(lang("usage")));
        assertTrue(run("ev foo").contains(lang("usage")));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void genMakesUnusedCodesAndMatchedOnesBelongToTheirGroup(boolean flat) throws Exception {
        start(flat);
        // "2 3:MVP:2" asks for 2 plain codes and 3 with MVP from 1-based position 2, so 5 codes;
        // startsWith("MVP", 1) finds the 3 at 0-based index 1.
        assertTrue(run("ev gen 2 3:MVP:2").contains(lang("genCodeSuccess")));
        Map<String, Boolean> codes = codes();
        assertEquals(5, codes.size());
        assertFalse(codes.containsValue(true));
        assertEquals(3, codes.keySet().stream().filter(c -> c.length() == 16 && c.startsWith("MVP", 1)).count());
        // A count of 0 adds no plain codes, and MVP at position 1 gives a code starting with MVP,
        // which the claim maps to the mvp group.
        run("ev gen 0 1:MVP:1");
        String mvp = codes().keySet().stream().filter(c -> c.startsWith("MVP")).findFirst().get();
        run("Steve: ev claim " + mvp);
        assertEquals("mvp", group("Steve"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void listShowsEachCodeWithItsUsedFlag(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        addCode(VIP2);
        run("Steve: ev claim " + VIP2);
        String out = run("ev list");
        // A list line is the code, then an aqua " Used:", then the gold flag; flat files print the
        // stored 0 or 1, and MySQL prints false or true.
        String used = ChatColor.AQUA + " Used:" + ChatColor.GOLD;
        assertTrue(out.contains(VIP1 + used + (flat ? "0" : "false")), out);
        assertTrue(out.contains(VIP2 + used + (flat ? "1" : "true")), out);
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void claimUsesTheCodeSetsTheDateGroupAndRewards(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        addCode(VIP2);
        run("join Steve");
        String out = run("Steve: ev claim " + VIP1);
        assertTrue(out.contains("[Steve] " + lang("codeUsed")), out);
        assertTrue(codes().get(VIP1));
        // The first claim sets the end date 30 days from today.
        String end = T.addDays(today(), 30);
        assertDate(end, endDate("Steve"));
        assertEquals("vip", group("Steve"));
        assertEquals(100, player("Steve").getTotalExperience());
        assertEquals(Material.DIAMOND, player("Steve").getInventory().getContents().get(0).getType());
        assertEquals(5, player("Steve").getInventory().getContents().get(0).getAmount());
        assertEquals(1000.0, EasyVIP.econ.getBalance("Steve"));
        assertTrue(out.contains("Steve's VIP ends on"), out);

        run("Steve: ev claim " + VIP2);
        // A second claim extends from the stored end date rather than from today, so it adds
        // another 30 days to end.
        assertDate(T.addDays(end, 30), endDate("Steve"));
        // The Log row keeps every claimed code for the player, joined by commas in the order they
        // were claimed.
        if (!flat) assertEquals(VIP1 + "," + VIP2, query("SELECT Codes FROM Log WHERE Player = 'Steve'"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void claimErrors(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        // This code has the full 16 characters but was never stored.
        assertTrue(run("Steve: ev claim NOSUCHCODE000000").contains("[Steve] " + lang("codeNotExist")));
        run("Steve: ev claim " + VIP1);
        assertTrue(run("Bob: ev claim " + VIP1).contains("[Bob] " + lang("codeAlreadyUsed")));
        assertEquals("default", group("Bob"));
        // With no name prefix the line comes from the console, which cannot claim.
        assertTrue(run("ev claim " + VIP1).contains(lang("mustBePlayer")));
        // A claim with no code falls back to the usage text, which starts with "/ev <gen".
        assertTrue(run("Bob: ev claim").contains("[Bob] /ev <gen"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void endTellsTheDateToTheSenderAndToOthersWithPermission(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        String[] p = endDate("Steve").split("/");
        // The end command shows day/month/year, so the stored year/month/day parts are reversed to
        // build the expected text.
        String shown = p[2] + "/" + p[1] + "/" + p[0];
        assertTrue(run("Steve: ev end").contains("[Steve] Your VIP ends on " + shown), shown);
        assertTrue(run("ev end Steve").contains("Steve's VIP ends on " + shown));
        // The same request is answered differently before and after "op Bob", so seeing another
        // player's date depends on permission.
        assertTrue(run("Bob: ev end Steve").contains("[Bob] " + lang("lefNotVIPSelf")));
        run("op Bob");
        assertTrue(run("Bob: ev end Steve").contains("[Bob] Steve's VIP ends on " + shown));
        assertTrue(run("ev end Bob").contains(lang("leftNotVIPOther")));
        assertTrue(run("ev end").contains(lang("mustBePlayer")));
    }

    @Test
    void theCakeIsALieOnlyAfterTheCake() throws Exception {
        start(true);
        // Before "ev cake" this command only gives the usage; afterwards it prints the lie
        // message, so cake sets state that thecakeisalie reads.
        assertTrue(run("ev thecakeisalie").contains("/ev <gen"));
        assertTrue(run("ev cake").contains("You just found a cake!"));
        assertTrue(run("ev thecakeisalie").contains("the cake\nwas a lie"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void joinAfterTheEndDateMovesTheVipToTheFallbackGroup(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        // An end date of today keeps the group, because Join demotes only when today is strictly
        // later.
        setEndDate("Steve", today());
        run("join Steve");
        assertEquals("vip", group("Steve"));
        // Yesterday's date makes the next join move Steve to the fallback group, default here, and
        // delete the stored date.
        setEndDate("Steve", T.removeDays(today(), 1));
        run("quit Steve");
        run("join Steve");
        assertEquals("default", group("Steve"));
        assertNull(endDate("Steve"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void aVipWithNoStoredDateKeepsTheGroupOnQuitAndJoin(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        // Both branches leave no stored date: flat mode deletes the key through setEndDate with
        // null, and MySQL removes the row.
        if (flat) setEndDate("Steve", null);
        else EasyVIP.bd.removeOnline("Steve");
        // With no date, Quit counts zero days and Join skips its comparison, so the group survives
        // both.
        run("quit Steve");
        run("join Steve");
        assertEquals("vip", group("Steve"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void quitRemovesTheGroupWhenTheDaysCountedPassTimeDays(boolean flat) throws Exception {
        start(flat);
        addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        run("quit Steve");
        assertTrue(EasyVIP.perms.playerInGroup(player("Steve"), "vip"));
        // Quit counts the days from now to the stored date, and 90 days ahead is more than
        // time.days, so the group and the stored date are both removed.
        setEndDate("Steve", T.addDays(today(), 90));
        run("quit Steve");
        assertFalse(EasyVIP.perms.playerInGroup(player("Steve"), "vip"));
        assertNull(endDate("Steve"));
    }

    @Test
    void quitCountsADateInTheNextYearByItsMonth() throws Exception {
        start(true);
        addCode(VIP1);
        run("Steve: ev claim " + VIP1);
        int[] now = T.parseArray(today().split("/"));
        // The same day next year goes through Quit's one-year branch: 30 - d + d = 30, plus (12 -
        // m + m - 1) * 30 = 330, so 360 for any month and day.
        setEndDate("Steve", (now[0] + 1) + "/" + now[1] + "/" + now[2]);
        // Quit reads time.days on every quit, so this in-memory change applies, and 360 is not
        // above 370.
        plugin.getConfig().set("time.days", 370);
        run("quit Steve");
        assertTrue(EasyVIP.perms.playerInGroup(player("Steve"), "vip"));
    }

    @Test
    void controllerRunsTheQueueInOrderInOneBatch() throws Exception {
        start(false);
        Controller controller = new Controller(plugin);
        controller.queue(Action.Insert, Table.Codes, "Steve", VIP1);
        controller.queue(Action.Insert, Table.Codes, "Steve", VIP2);
        controller.queue(Action.Delete, Table.Codes, "Steve", VIP1);
        controller.queue(Action.Claim, Table.Codes, "Steve", VIP2);
        controller.queue(Action.Insert, Table.Log, "Steve", VIP2);
        // queue only stores commands, so the table is still empty until run executes them.
        assertEquals("", query("SELECT Code FROM Codes"));
        // The commands run in order: VIP1 is inserted and then deleted, and VIP2 is inserted,
        // marked used by Claim and written to Log.
        controller.run();
        assertEquals(VIP2, query("SELECT Code FROM Codes WHERE Used = 1"));
        assertEquals(1, codes().size());
        assertEquals(VIP2, query("SELECT Codes FROM Log WHERE Player = 'Steve'"));
    }

    @Test
    void controllerDropsACommandThatThrowsAndTellsNoOfflinePlayer() throws Exception {
        start(false);
        addCode(VIP1);
        Controller controller = new Controller(plugin);
        controller.queue(Action.Insert, Table.Codes, "Nobody", VIP1);
        // The Integer 5 fails its cast and is logged and dropped, while the commands before and
        // after it still insert.
        controller.queue(Action.Insert, Table.Codes, "Steve", 5);
        controller.queue(Action.Insert, Table.Codes, "Steve", VIP2);
        controller.run();
        assertEquals(VIP1 + " " + VIP2, query("SELECT Code FROM Codes ORDER BY Code"));
        assertTrue(logged.toString().contains("java.lang.Integer cannot be cast"), logged.toString());
        // Nobody is not online, yet no sendMessage error is logged and that player's insert still
        // lands.
        assertFalse(logged.toString().contains("sendMessage"), logged.toString());
    }

    @Test
    void controllerQueueWaitsForTheBatchThatRuns() throws Exception {
        start(false);
        Controller controller = new Controller(plugin);
        for (int i = 0; i < 20; i++) controller.queue(Action.Insert, Table.Codes, "Steve", "CODE" + i);
        Throwable[] failure = new Throwable[1];
        Thread batch = new Thread(controller);
        // An exception thrown in the batch thread is kept in failure so the test can assert there
        // was none.
        batch.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        batch.start();
        // The pause lets the batch start on its twenty inserts before this thread queues one more
        // while it runs.
        Thread.sleep(50);
        controller.queue(Action.Insert, Table.Codes, "Steve", "CODE20");
        batch.join();
        // The second run executes CODE20, which arrived during the first batch, giving 21 codes in
        // all.
        controller.run();
        assertNull(failure[0]);
        assertEquals(21, codes().size());
    }

    @Test
    void calculateTimeCountsSpansAcrossYearsBothWays() {
        // Positive counts come from passing the later date first; swapping the dates gives the
        // negative count, as the 10 and -10 cases show.
        assertEquals(10, T.calculateTime("2013/1/5", "2012/12/25"));
        assertEquals(1000, T.calculateTime("2015/1/5", "2012/3/25"));
        assertEquals(-10, T.calculateTime("2012/12/25", "2013/1/5"));
        assertEquals(-340, T.calculateTime("2012/2/10", "2013/1/20"));
    }

    @Test
    void addDaysCarriesIntoTheNextMonthAndYear() {
        assertEquals("2012/4/5", T.addDays("2012/3/25", 10));
        assertEquals("2013/1/5", T.addDays("2012/12/25", 10));
    }

    @Test
    void claimTakesTheGroupWhoseMatchStandsAtStartAtElseTheDefaultGroup() throws Exception {
        start(true);
        // Moving mvp's startAt to 3 makes the match MVP apply only at positions 3 to 5, so
        // XXMVP... maps to mvp and MVP... falls back to vip.
        plugin.getConfig().set("VIPConfig.groups.mvp.identification.startAt", 3);
        addCode("XXMVP00000000000");
        addCode("MVP0000000000000");
        run("Steve: ev claim XXMVP00000000000");
        run("Bob: ev claim MVP0000000000000");
        assertEquals("mvp", group("Steve"));
        assertEquals("vip", group("Bob"));
    }
}
