/*
 * Setup writes licence options, an enabled UScriptController module, a files list and a scripts
 * list. It then starts the service once for both tests and brings an admin into the game. Tests
 * issue GM commands through gm(), which hands a split line to the GM command processor as the
 * admin. They then inspect the admin's output lines, the rewritten modules.xml and the hex packets
 * clients received. Module states changed by one test stay changed for the other, since nothing
 * resets them.
 */
package quatemex.core.manager.module;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Host;
import quatemex.TestClient;
import quatemex.Work;
import quatemex.core.QuateMexService;
import quatemex.core.entity.module.Module;

/**
 * Job 13: module states, availability by licence options, and the requests of FilesCheck and
 * UScriptController.
 */
class ModulesTest {
    /**
     * Forty hex digits, the length of a SHA-1 digest in hex; the same text goes into both XML
     * lists and is appended verbatim to the expected packets.
     */
    static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";
    static QuateMexService svc;
    static TestClient admin;

    @BeforeAll
    static void start() throws Exception {
        // The messages asserted below are matched as English text, so the language is set to en.
        Host.configure("BanlistStorage=2", "Language=en");
        // The licence options carry bit 0, Copy&Paste.
        Work.write("quatemex/data/update.xml", "<content><client><revision><min>3000</min><max>4000</max></revision></client>"
                + "<server><info><options>1</options></info></server></content>");
        Work.write("quatemex/modules.xml", "<modules><module name=\"UScriptController\" enabled=\"true\"/></modules>");
        // files.xml lists only system/l2.exe here; the second test rewrites it later to check a
        // module reload.
        files("system/l2.exe");
        Work.write("quatemex/uscripts.xml", "<list><config name=\"mode\" value=\"BLACKLIST\"/>"
                + "<file name=\"Engine.u\" hard=\"true\"><sha1 value=\"" + SHA1 + "\"/></file></list>");
        svc = Host.start();
        svc.getQuateMexBus().onStartup();
        admin = Host.inSession("admin", Host.randomHwid());
        admin.enter("Admin", true);
    }

    @Test
    void statesAndAvailability() throws Exception {
        assertTrue(Module.USCRIPT_CONTROLLER.isEnabled());
        // The html page must offer a toggle link for module index 0 but none for index 1, matching
        // the licence that carries only option bit 0.
        gm("sg_modules");
        assertTrue(admin.output.stream().anyMatch(line -> line.startsWith("html ")
                && line.contains("admin_sg_setmodule 0 true") && !line.contains("admin_sg_setmodule 1 ")));

        // Index 1 is AntiClicker, which the licence lacks, so the command is refused and the
        // module stays off.
        gm("sg_setmodule 1 true");
        assertTrue(admin.output.contains("message Module 'AntiClicker' is not included in your protection plan"));
        assertFalse(Module.ANTI_CLICK.isEnabled());
        // Index 0 is Copy&Paste; switching it on is saved to modules.xml with the ampersand
        // escaped as &amp;.
        gm("sg_setmodule 0 true");
        assertTrue(admin.output.contains("message Set module 'Copy&Paste' state to 'ON'"));
        assertTrue(Work.read("quatemex/modules.xml").contains("<module name=\"Copy&amp;Paste\" enabled=\"true\"/>"));
    }

    @Test
    void filesAndScriptsRequests() throws Exception {
        TestClient client = Host.inSession("player", Host.randomHwid());
        client.enter("Player", false);
        // The expected scripts packet joins a hex header, the UTF-16 name of Engine.u, and the
        // SHA1 text. The enabled UScriptController must send it on entry, while no files request
        // may appear as long as FilesCheck is off.
        String scripts = "ff07" + "01" + "0000" + "0100" + utf16("Engine.u") + "0100" + SHA1 + "01";
        // Host.eventually is used because the packet may reach the client after enter returns.
        assertTrue(Host.eventually(() -> client.got(scripts)));
        assertFalse(client.got("ff04"));

        // Index 4 is FilesCheck; enabling it sends the files request at once to clients in game,
        // the admin among them.
        gm("sg_setmodule 4 true");
        // The request carries the listed path, the digest and the download URL from files.xml,
        // each string in the utf16 form.
        String request = "ff04" + "0100" + utf16("system/l2.exe") + "00" + "0100" + SHA1 + "01" + utf16("http://fail/");
        assertTrue(client.got(request) && admin.got(request));

        // files.xml now lists engine.dll instead; only after sg_relmodule does the module send the
        // new path to clients.
        files("system/engine.dll");
        gm("sg_relmodule 4");
        assertTrue(admin.output.contains("message Reload request was sent to module 'FilesCheck'"));
        assertTrue(client.got("ff04" + "0100" + utf16("system/engine.dll")));
    }

    private static void files(String path) throws Exception {
        Work.write("quatemex/files.xml", "<list><config name=\"url\" value=\"http://fail/\"/>"
                + "<file path=\"" + path + "\" soft=\"false\"><sha1 value=\"" + SHA1 + "\"/></file></list>");
    }

    private static void gm(String line) {
        String[] words = line.split(" ");
        // The whole split array, command word included, is passed as the arguments, and the first
        // word selects the command.
        svc.getGmCommandProcessor().handle(admin.getPlayer(), words[0], words);
    }

    /**
     * A string as the client reads it: UTF-16LE and a zero char.
     */
    private static String utf16(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each char becomes two bytes, low then high: 'E' (0x45) gives 4500, so "Eu" ends up
            // as 450075000000 once the terminator is added.
            hex.append(String.format("%02x%02x", c & 0xff, c >> 8));
        }
        return hex.append("0000").toString();
    }
}
