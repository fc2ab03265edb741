/*
 * Drives the admin command processor with one admin client in game for the whole class, and checks
 * the pages and messages sent back through that client's recorded output. The gm helper clears the
 * output and splits a command line on spaces. It passes the first word as the command and all the
 * words as arguments, so said and page see only what that command produced. Other clients are
 * opened in session as targets, and because the tests share one service and ban storage, each
 * test's bans stay visible to the others.
 */
package quatemex.core.manager.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.api.bus.gs.IGameServerOnCheatDetected;
import quatemex.api.entity.DetectionSource;
import quatemex.api.integration.ISmartPlayer;
import quatemex.core.QuateMexService;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.ban.Ban;
import quatemex.core.properties.GuardProperties;

/**
 * Job 12: the admin pages and commands, as the host hands them to the command processor.
 */
class GmCommandTest {
    static QuateMexService svc;
    static TestClient admin;

    @BeforeAll
    static void start() throws Exception {
        // Language=en fixes the expected messages to English, and BanlistStorage=0 gives file
        // storage.
        Host.configure("BanlistStorage=0", "Language=en");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
        admin = Host.inSession("admin", Host.randomHwid());
        // The second argument makes this player an admin; the refusal case below passes false.
        admin.enter("Admin", true);
    }

    @Test
    void mainPageUsageAndRefusals() throws Exception {
        gm("sg");
        // sg and guard each answer with a page; sg_show without an hwid gets the usage line, and
        // an unknown sg_ command gets the invalid-command message.
        assertTrue(page().contains("admin_sg_bans 0"));
        gm("guard");
        assertTrue(page().contains("admin_sg_modules"));
        gm("sg_show");
        said("Usage: //sg_show <hwid>");
        gm("sg_nosuch");
        said("Invalid QuateMex command.");

        TestClient player = Host.inSession("player", Host.randomHwid());
        ISmartPlayer notAdmin = player.enter("Player", false);
        // A non-admin gets no page at all, only a log line that names the player.
        svc.getGmCommandProcessor().handle(notAdmin, "sg", new String[] {"sg"});
        assertTrue(player.output.stream().noneMatch(line -> line.startsWith("html")));
        assertTrue(Work.generalLog().contains("Non-admin player Player tried using QuateMex menu command"));
    }

    @Test
    void banUnbanAndBansPages() {
        String hwid = Host.randomHwid();
        TestClient victim = Host.inSession("victim", hwid);
        // The words after the hwid are joined back into the reason, so the spaces that gm split on
        // return as "speed hack $5".
        gm("sg_ban hwid " + hwid + " speed hack $5");
        said("Hwid '" + hwid + "' has been banned.");
        assertTrue(page().contains(hwid));
        assertEquals("speed hack $5", svc.getBanManager().getBan(hwid).getComment());
        // A reason or a search with $ or \ is shown as it is.
        gm("sg_bans 0 $5");
        assertTrue(page().contains("<td>speed hack $5</td>"));
        // The ban records the issuing admin's object id and the account that was in session on
        // that hwid, and it closes that session.
        assertEquals(admin.getPlayer().getObjectId(), svc.getBanManager().getBan(hwid).getGmObjId());
        assertTrue(svc.getBanManager().getBan(hwid).findAccount("victim"));
        assertTrue(victim.closed());

        String playerHwid = Host.randomHwid();
        TestClient target = Host.inSession("target", playerHwid);
        target.enter("Target", false);
        // "target" is resolved to the client that entered the game above, and the ban lands on its
        // session's hwid, again with the admin's id.
        gm("sg_ban player target");
        assertEquals(admin.getPlayer().getObjectId(), svc.getBanManager().getBan(playerHwid).getGmObjId());
        assertTrue(target.closed());

        gm("sg_unban " + hwid);
        said("Hwid '" + hwid + "' unbanned.");
        assertNull(svc.getBanManager().getBan(hwid));

        // Eleven more bans guarantee at least two pages of ten, however many bans earlier tests
        // added.
        for (int i = 0; i < 11; i++) {
            svc.getBanManager().addBan(new Ban(new Hwid(Host.randomHwid()), "paged-" + i), false);
        }
        int total = svc.getBanManager().getBans().size();
        // Ceiling division with ten bans per page; for example, 23 bans give (23 + 9) / 10 = 3
        // pages.
        int pages = (total + 9) / 10;
        gm("sg_bans 0");
        // Splitting on the unban link gives one more piece than there are links, so ten links mean
        // a full first page.
        assertEquals(10, page().split("admin_sg_unban").length - 1);
        // The command counts pages from 0 but the message counts from 1, so the last index, pages
        // - 1, shows as "pages / pages".
        gm("sg_bans " + (pages - 1));
        said("Displaying bans page " + pages + " / " + pages + ". Total bans: " + total);
        // The search ignores case and is echoed in lowercase: 'PAGED-1' matches paged-1 and
        // paged-10, which gives two results.
        gm("sg_bans 0 PAGED-1");
        said("Bans search 'paged-1': Results found: 2, page: 1 / 1");
        assertEquals(2, page().split("admin_sg_unban").length - 1);
        // Paging and searching neither add nor remove bans.
        assertEquals(total, svc.getBanManager().getBans().size());
    }

    @Test
    void findShowKickAndReport() {
        String hwid = Host.randomHwid();
        TestClient first = Host.inSession("first", hwid);
        first.enter("Seeker", false);
        TestClient second = Host.inSession("second", hwid);
        second.enter("Seeker2", false);
        Host.inSession("other", Host.randomHwid()).enter("Seeker3", false);

        // Twelve characters of the hwid in upper case still find the two sessions on that hwid,
        // while the third client, on another hwid, is not counted.
        gm("sg_find hwid " + hwid.substring(0, 12).toUpperCase());
        assertTrue(page().contains("Online: 2"));
        gm("sg_find player seeker");
        assertTrue(page().contains("Search 'seeker': 2 sessions"));
        gm("sg_find player nobody");
        said("Not fond");
        gm("sg_show " + hwid);
        String session = page();
        // The session page lists the players on that hwid and a report link keyed by a client's
        // uid.
        assertTrue(session.contains("Seeker2") && session.contains("admin_sg_report " + first.getUid()));

        gm("sg_report " + first.getUid());
        assertTrue(page().contains("Account: first"));
        List<DetectionSource> reported = new CopyOnWriteArrayList<>();
        // Subscribed before the first confirm, so only reports from this point on are collected.
        svc.getGameServerBus().subscribe((IGameServerOnCheatDetected) (client, mask, types, source) -> reported.add(source));
        gm("sg_report_confirm " + first.getUid());
        said("Player marked as bot. Thank you!");
        gm("sg_report_confirm " + first.getUid());
        said("Player already marked as bot");
        // The second confirm is refused, so exactly one detection is published, tagged as a game
        // master report.
        assertEquals(List.of(DetectionSource.GAME_MASTER_REPORT), reported);

        gm("sg_kick_session " + hwid);
        said("All players from guard session have been kicked.");
        // Kicking by hwid closes the other client on that hwid as well, checked here on the second
        // one.
        assertTrue(second.closed());
    }

    @Test
    void urlReloadAndDebug() throws Exception {
        gm("sg_url http://a.b/");
        // The url is sent to the admin's own client as a packet that starts with ff03, and the
        // whole expected payload is matched as a prefix.
        assertTrue(admin.got("ff03" + "68007400740070003a002f002f0061002e0062002f000000"));

        // New settings are appended to the file and plugin-policy.xml is replaced before the
        // reload, so the reload has to read both files again.
        Work.write("quatemex/config.properties", Work.read("quatemex/config.properties") + "MaxInstances=7\nQuateMexThreadPoolCount=9\n");
        Work.write("quatemex/plugin-policy.xml", "<policy><config name=\"allowLegacyPlugins\" value=\"false\"/></policy>");
        gm("sg_reload config");
        said("QuateMex configuration reloaded.");
        assertEquals(7, GuardProperties.MaxInstances);
        // MaxInstances takes the new 7, but the thread pool count written as 9 still reads 4 after
        // the reload.
        assertEquals(4, GuardProperties.QuateMexThreadPoolCount);
        assertFalse(GuardProperties.PluginPolicy.allowLegacyPlugins);

        gm("sg_debug on");
        said("Console debug is ON!");
        assertTrue(GuardProperties.Debug);
        gm("sg_debug pc");
        // With debug on, sg_debug pc writes client ids and their states to the general log, where
        // the admin appears as IN_GAME.
        assertTrue(Work.generalLog().contains("Client ID=" + admin.getUid() + " state=IN_GAME"));
        gm("sg_debug off");
        assertFalse(GuardProperties.Debug);
    }

    private static void gm(String line) {
        // Cleared first so that said and page see only the replies to this command.
        admin.output.clear();
        String[] words = line.split(" ");
        // The argument array includes the command word itself at index 0.
        svc.getGmCommandProcessor().handle(admin.getPlayer(), words[0], words);
    }

    private static void said(String message) {
        // The supplier builds the output text only when the assertion fails, so that message shows
        // everything the command produced.
        assertTrue(admin.output.contains("message " + message), admin.output::toString);
    }

    /**
     * The page sent last, checked for placeholders left unreplaced.
     */
    private static String page() {
        String html = last("html ");
        // A %word% left in the page means a template placeholder was not replaced; (?s) lets .
        // cross the page's line breaks.
        assertFalse(html.matches("(?s).*%[a-z_]+%.*"), html);
        return html;
    }

    private static String last(String prefix) {
        List<String> lines = admin.output.stream().filter(line -> line.startsWith(prefix)).toList();
        // A command that sent nothing with this prefix fails here, with the whole output in the
        // message.
        assertFalse(lines.isEmpty(), "no " + prefix + "in " + admin.output);
        return lines.get(lines.size() - 1).substring(prefix.length());
    }
}
