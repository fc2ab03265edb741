/*
 * Writes a configuration and a plugin policy but no licence, then checks that init returns false
 * with the licence error logged and that the settings read before that point took effect. The
 * BeforeAll step runs init once and stores the result. The tests then read only the static
 * GuardProperties and the general log that this one call left behind.
 */
package quatemex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import quatemex.Work;
import quatemex.api.detection.DetectAction;
import quatemex.api.detection.PunishType;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.Sha1Digest;
import quatemex.core.entity.Punishment;
import quatemex.core.properties.GuardProperties;
import quatemex.core.properties.PluginPolicySettings;
import quatemex.spi.QuateMexSPI;

/**
 * Job 1 without the licence: the configuration is read, then init stops at the licence.
 */
class StartRefusalTest {
    /**
     * Forty hex digits, that is twenty bytes, the length of a SHA-1 digest; the hex helper turns
     * the parsed digests back into this lowercase form for comparison.
     */
    static final String PLUGIN_SHA1 = "00112233445566778899aabbccddeeff00112233";
    static final String CERT_SHA1 = "ffeeddccbbaa99887766554433221100ffeeddcc";

    static boolean started;

    @BeforeAll
    static void init() throws Exception {
        Work.clean();
        // Four entries separated by semicolons: BOT with a plain action, PACKET_HACK with a time
        // of 600, RADAR with a temporary log, and HWID_SPOOF with a delayed range;
        // punishTypeAllowsOnlyItsActions shows which of them are applied.
        Work.write("quatemex/config.properties", "DetectActions=BOT=LOG;PACKET_HACK=TEMPORARY_BAN(600);RADAR=TEMPORARY_LOG;HWID_SPOOF=DELAYED_BAN(1-2)\n");
        // The developer name is padded with spaces, and pluginPolicyReadsNestedElements expects it
        // back trimmed.
        Work.write("quatemex/plugin-policy.xml", "<policy>\n"
                + "  <config name=\"allowPlugins\" value=\"false\"/>\n"
                + "  <blacklist>\n"
                + "    <plugins><sha1 value=\"" + PLUGIN_SHA1 + "\"/></plugins>\n"
                + "    <developers>\n"
                + "      <certificates><sha1 value=\"" + CERT_SHA1 + "\"/></certificates>\n"
                + "      <names><name value=\" Cheater Inc \"/></names>\n"
                + "    </developers>\n"
                + "  </blacklist>\n"
                + "</policy>\n");
        started = QuateMexSPI.getQuateMexService().init();
    }

    @Test
    void refusesWithoutLicence() throws Exception {
        assertFalse(started);
        assertTrue(Work.generalLog().contains("Failed to load QuateMex license!"));
        // With no licence on disk, a second init is refused in the same way.
        assertFalse(QuateMexSPI.getQuateMexService().init());
    }

    @Test
    void punishTypeAllowsOnlyItsActions() throws Exception {
        // BOT=LOG has no prefix, so its type is NORMAL; TEMPORARY_BAN(600) splits into type
        // TEMPORARY and time 600.
        Punishment bot = GuardProperties.DetectActions.get(SoftwareType.BOT);
        assertEquals(DetectAction.LOG, bot.getAction());
        assertEquals(PunishType.NORMAL, bot.getType());
        Punishment packetHack = GuardProperties.DetectActions.get(SoftwareType.PACKET_HACK);
        assertEquals(PunishType.TEMPORARY, packetHack.getType());
        assertEquals(600, packetHack.getTime());
        // TEMPORARY may only ban: the entry is refused, the rest is not applied, defaults stay.
        assertTrue(Work.generalLog().contains("Punish type TEMPORARY does not allow action LOG"));
        // RADAR's TEMPORARY_LOG is the refused entry, so RADAR shows its default type, and
        // HWID_SPOOF, listed after it, never gets DELAYED_BAN and stays NORMAL.
        assertEquals(PunishType.TEMPORARY_DELAYED, GuardProperties.DetectActions.get(SoftwareType.RADAR).getType());
        assertEquals(PunishType.NORMAL, GuardProperties.DetectActions.get(SoftwareType.HWID_SPOOF).getType());
    }

    @Test
    void pluginPolicyReadsNestedElements() {
        PluginPolicySettings policy = GuardProperties.PluginPolicy;
        assertFalse(policy.allowPlugins);
        // allowLegacyPlugins is not in the file, so its default of true stands.
        assertTrue(policy.allowLegacyPlugins);
        assertEquals(List.of(PLUGIN_SHA1), hex(policy.blacklistedPlugins));
        assertEquals(List.of(CERT_SHA1), hex(policy.blacklistedCertificates));
        assertEquals(List.of("Cheater Inc"), policy.blacklistedDevelopers);
    }

    /**
     * Each byte is formatted as two lowercase hex digits; a negative byte such as -1 becomes ff,
     * not a sign-extended value.
     */
    private static List<String> hex(List<Sha1Digest> digests) {
        return digests.stream().map(d -> {
            StringBuilder sb = new StringBuilder();
            for (byte b : d.getArray()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }).toList();
    }
}
