/*
 * Holds the guard's settings as public static fields whose initializers are the defaults.
 * PropertiesLoader reads the annotations on each field to decide whether the config file may set
 * it, whether a reload refreshes it, and which parser method turns the raw text into its value.
 * The parse methods are instance methods because the loader invokes them reflectively on an
 * instance it creates. The parsers catch parse errors and log them, then return a default or skip
 * the bad entry.
 */
package quatemex.core.properties;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quatemex.api.detection.DetectAction;
import quatemex.api.detection.PunishType;
import quatemex.api.detection.SoftwareType;
import quatemex.api.entity.HwidGen;
import quatemex.api.entity.IHwidEntity;
import quatemex.api.entity.Localization;
import quatemex.api.entity.ban.BanStorageType;
import quatemex.core.entity.Hwid;
import quatemex.core.entity.Punishment;
import quatemex.core.utils.LogUtils;

public class GuardProperties {
    public static final String SG_DIR = "quatemex/";
    public static final String CONFIG_FILE = SG_DIR + "config.properties";
    public static final String LICENSE_PATH = SG_DIR + "license.xml";
    public static final String UPDATE_FILE = SG_DIR + "data/update.xml";
    public static final String BAN_FILE = SG_DIR + "bans.xml";
    public static final String FILES_FILE = SG_DIR + "files.xml";
    public static final String D3DX_FILE = SG_DIR + "d3dx.xml";
    public static final String USCRIPT_FILE = SG_DIR + "uscripts.xml";
    public static final String MODULE_FILE = SG_DIR + "modules.xml";
    public static final String PLUGIN_POLICY_FILE = SG_DIR + "plugin-policy.xml";
    public static final String PLAYER_DATA_FILE = SG_DIR + "data/playerdata.xml";
    public static final String LOG_GENERAL = SG_DIR + "logs/general.log";
    public static final String LOG_AUTH = SG_DIR + "logs/auth.log";

    public static final int CHALLENGE_PERIOD = 180000;

    /**
     * OnClientDataProcessor checks client HWIDs against this set, and challenge reports from HWIDs
     * in it raise no detection.
     */
    @OptionalConfig
    @OptionInitMethod("parseWhiteListUsers")
    @ReloadableConfig
    public static Set<IHwidEntity> WhitelistedUsers = new HashSet<>(0);

    /**
     * This starts from the defaults, and parsePunishments also builds on a fresh default map, so
     * software types the config leaves out keep their default punishment.
     */
    @OptionalConfig
    @OptionInitMethod("parsePunishments")
    @ReloadableConfig
    public static Map<SoftwareType, Punishment> DetectActions = createDefaultPunishmentMap();

    /**
     * This field is not reloadable, and neither are LogGeneral, QuateMexThreadPoolCount,
     * BanlistStorage and SelectedHWIDGen. A reload leaves them at the values from the first load.
     */
    @OptionalConfig
    @OptionInitMethod("parseLogTo")
    public static LogTo LogAuth = LogTo.File;

    @OptionalConfig
    @OptionInitMethod("parseLogTo")
    public static LogTo LogGeneral = LogTo.File;

    @OptionalConfig
    @ReloadableConfig
    public static boolean ProtectionEnabled = false;

    @OptionalConfig
    @ReloadableConfig
    public static boolean Debug = false;

    @OptionalConfig
    @ReloadableConfig
    public static boolean AllowVirtualization = true;

    @OptionalConfig
    @ReloadableConfig
    public static boolean OnlyUpdaterRun = false;

    @OptionalConfig
    @ReloadableConfig
    public static boolean BanlistAccountBan = true;

    @OptionalConfig
    @ReloadableConfig
    public static boolean BanlistAccountAppend = true;

    @OptionalConfig
    @ReloadableConfig
    public static boolean CheckAllHWIDGenerationsForBans = true;

    @OptionalConfig
    @ReloadableConfig
    public static boolean KickOldClients = true;

    @OptionalConfig
    @ReloadableConfig
    public static boolean AllowTradeBot = true;

    @OptionalConfig
    @ReloadableConfig
    public static int MaxInstances = 4;

    @OptionalConfig
    @ReloadableConfig
    public static Localization Language = Localization.RUSSIAN;

    @OptionalConfig
    @ReloadableConfig
    public static String UpdateHost = "update.vendor.example";

    @OptionalConfig
    public static int QuateMexThreadPoolCount = 4;

    @OptionalConfig
    @OptionInitMethod("parseBanStorageType")
    public static BanStorageType BanlistStorage = BanStorageType.Database;

    @OptionalConfig
    @ReloadableConfig
    public static boolean AllowAllBuilds = false;

    @OptionalConfig
    @ReloadableConfig
    public static boolean EnableMultiboxLock = true;
    
    @OptionalConfig
    @ReloadableConfig
    public static boolean EnableIdleLock = true;

    /**
     * This value is not read from config.properties: the loader calls parsePluginPolicy on every
     * load and reload, so it stays null only until the first load.
     */
    @GeneratableConfig("parsePluginPolicy")
    @ReloadableConfig
    public static PluginPolicySettings PluginPolicy = null;

    @OptionalConfig
    @OptionInitMethod("parseHwidGen")
    public static HwidGen SelectedHWIDGen = HwidGen.VERSION1;

    /**
     * parseLogTo maps config numbers to these constants by ordinal: 0 is None, 1 is File, 2 is Db.
     */
    public enum LogTo {
        None,
        File,
        Db
    }

    /**
     * A new map is built on each call, so a parse that mutates its map never alters defaults held
     * elsewhere. RADAR gets a delayed temporary ban, BOT a temporary ban, and the other two a
     * normal ban.
     */
    private static Map<SoftwareType, Punishment> createDefaultPunishmentMap() {
        Map<SoftwareType, Punishment> map = new HashMap<>();
        map.put(SoftwareType.RADAR, new Punishment(DetectAction.BAN, PunishType.TEMPORARY_DELAYED)
                .setDelay(15, 30).setTime(120));
        map.put(SoftwareType.BOT, new Punishment(DetectAction.BAN, PunishType.TEMPORARY).setTime(720));
        map.put(SoftwareType.PACKET_HACK, new Punishment(DetectAction.BAN, PunishType.NORMAL));
        map.put(SoftwareType.HWID_SPOOF, new Punishment(DetectAction.BAN, PunishType.NORMAL));
        return map;
    }

    /**
     * The config value is a BanStorageType ordinal. Text that is not an integer, or an ordinal
     * past the last constant, is logged and gives Database.
     */
    public BanStorageType parseBanStorageType(String strVal) {
        try {
            int val = Integer.parseInt(strVal.trim());
            if (val >= BanStorageType.values().length)
                throw new NumberFormatException();
            return BanStorageType.values()[val];
        } catch (NumberFormatException nfe) {
            LogUtils.log("Failed to parse storage type! Param: " + strVal);
            return BanStorageType.Database;
        }
    }

    /**
     * Non-numeric or out-of-range input gives None here, not File as in the field defaults, so "5"
     * and "x" both end up None.
     */
    public LogTo parseLogTo(String strVal) {
        try {
            int val = Integer.parseInt(strVal.trim());
            if (val >= LogTo.values().length)
                throw new NumberFormatException();

            if (val == 3)
                val = 2;

            return LogTo.values()[val];
        } catch (NumberFormatException nfe) {
            LogUtils.log("Failed to parse log config! Param: " + strVal);
            return LogTo.None;
        }
    }

    /**
     * Entries are split on ';' and trimmed, and each becomes a Hwid. An entry that fails to
     * construct is logged and left out while the rest are kept.
     */
    public Set<IHwidEntity> parseWhiteListUsers(String strVal) {
        if (strVal == null || strVal.isEmpty())
            return new HashSet<>(0);
        else {
            Set<IHwidEntity> set = new HashSet<>();
            for (String s : strVal.split(";"))
                try {
                    set.add(new Hwid(s.trim()));
                } catch (Exception e) {
                    LogUtils.log("Failed to parse whitelist config! Param: " + s + ", Error: ", e);
                }
            return set;
        }
    }

    /**
     * Entries have the form KEY=[TYPE_]ACTION[(ARGS)], separated by ';', and case does not matter
     * because both sides are upper-cased. Because \w also matches '_', the regex splits TYPE from
     * ACTION at the last underscore: TEMPORARY_DELAYED_BAN gives type TEMPORARY_DELAYED and action
     * BAN. A bare BAN keeps type NORMAL.
     */
    public Map<SoftwareType, Punishment> parsePunishments(String str) {
        Map<SoftwareType, Punishment> map = createDefaultPunishmentMap();

        Pattern ACTION_PATTERN = Pattern.compile("(?:(\\w+)(?:_))?(\\w+)(?:\\((.*)\\))?");

        if (str == null || str.length() == 0) {
            return map;
        }

        String[] args = str.split(";");
        if (args.length > 0) {
            for (String arg : args) {
                try {
                    String[] kv = arg.split("=", 2);

                    String key = kv[0].trim().toUpperCase();
                    String value = kv[1].trim().toUpperCase();

                    Matcher m1 = ACTION_PATTERN.matcher(value);
                    if (!m1.find()) {
                        throw new InvalidParameterException();
                    }

                    SoftwareType softwareType = SoftwareType.valueOf(key.toUpperCase());
                    PunishType type = PunishType.NORMAL;
                    DetectAction action = null;
                    if (m1.group(1) != null && !m1.group(1).isEmpty()) {
                        type = PunishType.valueOf(m1.group(1).toUpperCase());
                    }

                    if (m1.group(2) != null && !m1.group(2).isEmpty()) {
                        action = DetectAction.valueOf(m1.group(2).toUpperCase());
                    }

                    // A missing action, a disallowed type/action pair or bad arguments stops
                    // parsing. Entries already applied stay, and later ones are never read.
                    if (action == null) {
                        LogUtils.log("Bad detection configuration found: {}", arg);
                        return map;
                    }

                    if (!type.isActionAllowed(action)) {
                        LogUtils.log("Punish type {} does not allow action {}", type.name(), action.name());
                        return map;
                    }

                    Punishment p = new Punishment(action, type);
                    if (!p.parseArgs(m1.group(3))) {
                        LogUtils.log("Bad detection configuration arguments: {}", arg);
                        return map;
                    }

                    map.put(softwareType, p);
                } catch (Exception e) {
                    LogUtils.log("Exception occurred while trying to parse detect configuration: {}", arg);
                    LogUtils.log(e);
                    map = createDefaultPunishmentMap();
                }
            }
        }

        return map;
    }

    /**
     * When parseFile returns null this falls back to a default-valued instance, so PluginPolicy is
     * never null after a load.
     */
    public PluginPolicySettings parsePluginPolicy() {
        PluginPolicySettings settings = PluginPolicySettings.parseFile(PLUGIN_POLICY_FILE);
        if (settings != null)
            return settings;

        return new PluginPolicySettings();
    }

    /**
     * valueOf is case-sensitive, so only an exact constant name after trimming works. Anything
     * else is logged and gives VERSION1.
     */
    public HwidGen parseHwidGen(String str) {
        try {
            return HwidGen.valueOf(str.trim());
        } catch (Exception e) {
            LogUtils.log("Failed to parse hwid generation! Invalid Param: " + str);
            return HwidGen.VERSION1;
        }
    }
}
