/*
 * Holds the server's persistent state in static fields: homes, warps, spawn, moderation lists,
 * regions, jails, rules, MOTD and config settings. load() reads this state from JSON under
 * config/elmeria, and save() or the immediate-save setters write it back through saveObj. Player
 * data lives in the data subfolder, while config.json, rules.json and motd.json sit directly in
 * config/elmeria. Call load() before the getters, because it replaces most maps with freshly
 * loaded copies. Some setters write their own file at once, while others change only memory and
 * wait for save(). Pending tpa requests and the social-spy, staff-chat and message toggles are
 * never written, so they start empty after a restart.
 */
package cc.elmeria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class Data {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Relative path, so it resolves against the process working directory; DATA nests inside it.
     */
    private static final File DIR = new File("config/elmeria");
    private static final File DATA = new File(DIR, "data");
    /**
     * Pretty printing writes indented JSON that can be edited by hand; every read and write in
     * this class goes through this one instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private Data() {}

    // region
    public static class RData {
        /**
         * contains treats pos1 as the lower corner and pos2 as the upper corner, inclusive on each
         * axis. Example: pos1 {0,0,0} and pos2 {9,9,9} contain x=9 but not x=10. A box whose pos1
         * is greater on any axis matches no position.
         */
        public int[] pos1;
        public int[] pos2;
        /**
         * Compared with == against the d argument, so a region only matches positions reported
         * with the same dimension number.
         */
        public int dim;
        /**
         * regionAt keeps the region with the highest value here; on a tie it keeps whichever it
         * met first.
         */
        public int priority;
        /**
         * A flag mapped to true denies that action; a missing flag or false allows it.
         */
        public Map<String, Boolean> flags;
        /**
         * Stored as UUID strings, so isMember compares against UUID.toString() rather than UUID
         * objects.
         */
        public Set<String> members;
        public String greeting;
        public String farewell;

        /**
         * Returns false when either corner is unset or the dimension differs, before any
         * coordinate is checked.
         */
        public boolean contains(int x, int y, int z, int d) {
            if (pos1 == null || pos2 == null || dim != d) return false;
            return x >= pos1[0] && x <= pos2[0] &&
                    y >= pos1[1] && y <= pos2[1] &&
                    z >= pos1[2] && z <= pos2[2];
        }
        public boolean denies(String flag) {
            // A null flag map denies nothing.
            return flags != null && flags.getOrDefault(flag, false); // false = allow by default
        }
        public boolean isMember(UUID player) {
            // Returns false for a null player or a region without a member set.
            return player != null && members != null && members.contains(player.toString());
        }
        /**
         * Expects both corners set. The cast widens the first factor, so the whole product is
         * computed in long; 30000 by 384 by 30000 gives 345,600,000,000, which would not fit in an
         * int. Sizes are inclusive: corners 0 and 9 on every axis give 10 times 10 times 10, which
         * is 1000.
         */
        public long volume() {
            return (long) (pos2[0] - pos1[0] + 1) * (pos2[1] - pos1[1] + 1) * (pos2[2] - pos1[2] + 1);
        }
    }

    /**
     * Gson maps these fields by name into jailed.json, so renaming one changes its JSON key and
     * older files would no longer fill it.
     */
    public static class JailData { public String jail; public long until; public double[] back; public String reason; }

    /**
     * Keyed by region name; load() replaces the map with what regions.json holds.
     */
    private static Map<String, RData> regions = new ConcurrentHashMap<>();

    /**
     * These starting values stay in force when config.json is missing or lacks a key. saveConfig
     * writes them out, so a fresh install gets a complete file.
     */
    private static int maxHomes = 5, rtpMin = 500, rtpMax = 5000;
    /**
     * Both are milliseconds: rtpCooldown between /rtp uses, and tpaTimeout as the lifetime
     * isTpaValid checks against.
     */
    private static long rtpCooldown = 30000, tpaTimeout = 60000;
    private static boolean rtpEnabled = true, backEnabled = true, updateCheck = true;
    private static boolean claimFullHeight = true; // new claims cover bedrock to sky by default
    /**
     * slowmode and teleportDelay are seconds and afkAutoMinutes is minutes, per describeConfig; 0
     * is a valid value for each.
     */
    private static int slowmode = 0, teleportDelay = 0, afkAutoMinutes = 0;
    /**
     * An empty joinMsg is what setConfigValue stores for "off".
     */
    private static String joinMsg = "", firstJoinMsg = "&d{player} &ejoined the server for the first time!";
    /**
     * Per player, a map from home name to a stored position array; the inner maps are rebuilt as
     * ConcurrentHashMaps on load.
     */
    private static Map<UUID, Map<String, double[]>> homes = new ConcurrentHashMap<>();
    private static double[] spawn = null;
    private static Map<String, double[]> warps = new ConcurrentHashMap<>();
    /**
     * Keyed by the target, with the requester as value, so each target holds at most one pending
     * /tpa request. tpaTimes records when it was made.
     */
    private static final Map<UUID, UUID> tpaReqs = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> tpaTimes = new ConcurrentHashMap<>();
    /**
     * Mirrors the /tpa pair for /tpahere-style requests in separate maps, so one player pair can
     * hold one of each at once.
     */
    private static final Map<UUID, UUID> tpaHereReqs = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> tpaHereTimes = new ConcurrentHashMap<>();
    private static Map<UUID, double[]> lastLocs = new ConcurrentHashMap<>();
    private static Map<UUID, double[]> deathLocs = new ConcurrentHashMap<>();
    private static Map<UUID, double[]> logoutPos = new ConcurrentHashMap<>();
    private static Map<UUID, Boolean> afkStatus = new ConcurrentHashMap<>();
    private static Map<UUID, UUID> lastMsgRecipient = new ConcurrentHashMap<>();
    private static Map<UUID, Boolean> joinStatus = new ConcurrentHashMap<>();
    private static Set<UUID> godMode = ConcurrentHashMap.newKeySet();
    private static Set<UUID> vanished = ConcurrentHashMap.newKeySet();
    private static Set<UUID> muted = ConcurrentHashMap.newKeySet();
    /**
     * Epoch milliseconds at which a mute ends; a muted player absent here stays muted until
     * unmute.
     */
    private static Map<UUID, Long> muteEnds = new ConcurrentHashMap<>();
    private static Set<UUID> frozen = ConcurrentHashMap.newKeySet();
    private static Map<UUID, double[]> freezePos = new ConcurrentHashMap<>();
    private static final Set<UUID> socialSpy = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> staffChatToggle = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> msgToggle = ConcurrentHashMap.newKeySet();
    private static Map<UUID, Set<UUID>> ignored = new ConcurrentHashMap<>();
    private static Map<UUID, Long> lastSeen = new ConcurrentHashMap<>();
    /**
     * Keys are lowercased player names, so lookups by name ignore case.
     */
    private static Map<String, UUID> nameToUuid = new ConcurrentHashMap<>();
    private static Map<UUID, Long> playtime = new ConcurrentHashMap<>();
    /**
     * Each entry is the current epoch milliseconds, a colon, then the reason, as built by
     * addWarning.
     */
    private static Map<UUID, List<String>> warnings = new ConcurrentHashMap<>();
    /**
     * Value is the epoch-millisecond expiry; banReasons shares the same keys.
     */
    private static Map<UUID, Long> tempBans = new ConcurrentHashMap<>();
    private static Map<UUID, String> banReasons = new ConcurrentHashMap<>();
    private static Map<String, double[]> jails = new ConcurrentHashMap<>();
    private static Map<UUID, JailData> jailed = new ConcurrentHashMap<>();
    /**
     * Starts empty; load() writes this empty array to motd.json when no such file exists.
     */
    private static String[] motd = new String[0];
    /**
     * Default rules, written to rules.json by loadRules only when that file is missing.
     */
    private static String[] rules = {"&a1. &fBe respectful.", "&a2. &fNo griefing.", "&a3. &fNo spamming.",
            "&a4. &fFollow admin instructions.", "&a5. &fNo hacking or exploiting."};

    // loading
    public static void load() {
        // Both folders must exist before migrate moves files into DATA and before any later write.
        if (!DIR.exists()) DIR.mkdirs();
        if (!DATA.exists()) DATA.mkdirs();
        // Runs before every read below, so a file still in the old folder is moved in time to be
        // read from DATA.
        migrate(); // move data files still lying in config/elmeria into config/elmeria/data

        // loadData falls back to its default only when the file is missing or unreadable; a parsed
        // file yields whatever map classes Gson builds for the declared type.
        Map<UUID, Map<String,double[]>> rawHomes = loadData("homes.json", new TypeToken<Map<UUID,Map<String,double[]>>>(){}.getType(), new ConcurrentHashMap<>());
        homes = new ConcurrentHashMap<>();
        // Each inner home map is copied into a ConcurrentHashMap, because setHome and delHome
        // change these inner maps directly.
        rawHomes.forEach((uuid, map) -> homes.put(uuid, new ConcurrentHashMap<>(map)));

        // Stays null when no spawn file exists; save() then skips spawn.json.
        spawn = loadObj(DATA, "spawn.json", double[].class, null);
        warps = loadData("warps.json", new TypeToken<Map<String,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        godMode = loadSet("godmode.json");
        vanished = loadSet("vanished.json");
        frozen = loadSet("frozen.json");
        freezePos = loadData("freezepos.json", new TypeToken<Map<UUID,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        lastLocs = loadData("lastlocation.json", new TypeToken<Map<UUID,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        afkStatus = loadData("afkstatus.json", new TypeToken<Map<UUID,Boolean>>(){}.getType(), new ConcurrentHashMap<>());
        lastMsgRecipient = loadData("lastmsgrecipient.json", new TypeToken<Map<UUID,UUID>>(){}.getType(), new ConcurrentHashMap<>());
        joinStatus = loadData("joinstatus.json", new TypeToken<Map<UUID,Boolean>>(){}.getType(), new ConcurrentHashMap<>());
        deathLocs = loadData("deathlocation.json", new TypeToken<Map<UUID,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        logoutPos = loadData("logoutposition.json", new TypeToken<Map<UUID,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        muted = loadSet("muted.json");
        muteEnds = loadData("muteends.json", new TypeToken<Map<UUID,Long>>(){}.getType(), new ConcurrentHashMap<>());
        Map<UUID,Set<UUID>> rawIgnored = loadData("ignored.json", new TypeToken<Map<UUID,Set<UUID>>>(){}.getType(), new ConcurrentHashMap<>());
        // Rebuilds every ignore set as a concurrent key set, since toggleIgnore adds and removes
        // inside these sets.
        ignored = new ConcurrentHashMap<>(); rawIgnored.forEach((u,s) -> { Set<UUID> ns = ConcurrentHashMap.newKeySet(); ns.addAll(s); ignored.put(u,ns); });
        lastSeen = loadData("lastseen.json", new TypeToken<Map<UUID,Long>>(){}.getType(), new ConcurrentHashMap<>());
        nameToUuid = loadData("nametouuid.json", new TypeToken<Map<String,UUID>>(){}.getType(), new ConcurrentHashMap<>());
        playtime = loadData("playtime.json", new TypeToken<Map<UUID,Long>>(){}.getType(), new ConcurrentHashMap<>());
        Map<UUID,List<String>> rawWarnings = loadData("warnings.json", new TypeToken<Map<UUID,List<String>>>(){}.getType(), new ConcurrentHashMap<>());
        // Wraps each list in a synchronized ArrayList so concurrent addWarning calls append one at
        // a time.
        warnings = new ConcurrentHashMap<>(); rawWarnings.forEach((u,l) -> warnings.put(u, Collections.synchronizedList(new ArrayList<>(l))));
        // Copied into a ConcurrentHashMap, since cleanBans removes entries from inside forEach.
        tempBans = new ConcurrentHashMap<>(loadData("tempbans.json", new TypeToken<Map<UUID,Long>>(){}.getType(), new ConcurrentHashMap<UUID,Long>()));
        banReasons = loadData("banreasons.json", new TypeToken<Map<UUID,String>>(){}.getType(), new ConcurrentHashMap<>());
        regions = loadData("regions.json", new TypeToken<Map<String,RData>>(){}.getType(), new ConcurrentHashMap<>());
        jails = loadData("jails.json", new TypeToken<Map<String,double[]>>(){}.getType(), new ConcurrentHashMap<>());
        jailed = loadData("jailed.json", new TypeToken<Map<UUID,JailData>>(){}.getType(), new ConcurrentHashMap<>());

        // reads an explicit empty array fine; only missing/malformed files fall back to null here
        String[] loadedMotd = loadObj(DIR, "motd.json", String[].class, null);
        // A missing or unparseable motd.json is replaced by the current in-memory MOTD, which on
        // first start is the empty array.
        if (loadedMotd != null) motd = loadedMotd; else saveObj(DIR, "motd.json", motd);
        // Rules and config are loaded last; loadConfig also rewrites config.json.
        loadRules();
        loadConfig();
    }

    // rules file
    private static void loadRules() {
        // A missing file gets the built-in defaults written out, and those stay in use.
        if (!new File(DIR, "rules.json").exists()) { saveObj(DIR, "rules.json", rules); return; }
        String[] loaded = loadObj(DIR, "rules.json", String[].class, null);
        // A file that exists but fails to parse yields null, so the rules already in memory are
        // kept and the file is left as it is.
        if (loaded != null) rules = loaded;
    }
    /**
     * Recreates the folder first so that loadRules can write defaults if rules.json has gone.
     */
    public static void reloadRules() { if (!DIR.exists()) DIR.mkdirs(); loadRules(); }

    // helpers
    private static void migrate() {
        // Only names in this list are moved out of config/elmeria into the data folder.
        String[] files = {"homes.json","spawn.json","warps.json","godmode.json","vanished.json","frozen.json",
                "freezepos.json","lastlocation.json","afkstatus.json","lastmsgrecipient.json","joinstatus.json",
                "deathlocation.json","logoutposition.json","muted.json","ignored.json","lastseen.json",
                "nametouuid.json","playtime.json","warnings.json","tempbans.json","banreasons.json","regions.json"};
        for (String f : files) {
            File old = new File(DIR, f);
            // Once a file has moved, exists() is false in the old folder, so repeated loads leave
            // it alone.
            if (old.exists()) old.renameTo(new File(DATA, f));
        }
    }

    /**
     * Reads one JSON file from DATA into a generic type, such as a map of UUIDs, using the Type
     * from a TypeToken.
     */
    private static <T> T loadData(String file, Type type, T def) {
        File f = new File(DATA, file);
        if (!f.exists()) return def;
        try (Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            T result = GSON.fromJson(r, type);
            // Gson returns null for an empty file, so an empty file also falls back to the
            // default.
            return result != null ? result : def;
        } catch (Exception e) { LOGGER.error("Could not read {}", f, e); return def; }
    }

    /**
     * Same fallback rules as loadData, but for plain array types in any folder; rules, MOTD and
     * spawn use it.
     */
    private static <T> T loadObj(File dir, String file, Class<T> clazz, T def) {
        File f = new File(dir, file);
        if (!f.exists()) return def;
        try (Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            T result = GSON.fromJson(r, clazz);
            return result != null ? result : def;
        } catch (Exception e) { LOGGER.error("Could not read {}", f, e); return def; }
    }

    private static Set<UUID> loadSet(String file) {
        // A null default lets a missing or bad file be told apart from a parsed set without
        // building a throwaway set.
        Set<UUID> loaded = loadData(file, new TypeToken<Set<UUID>>(){}.getType(), null);
        Set<UUID> out = ConcurrentHashMap.newKeySet();
        if (loaded != null) out.addAll(loaded);
        // Always returns a new concurrent set, which is empty when nothing could be read.
        return out;
    }

    // config
    private static long cfgNum(Map<String, Object> cfg, String key, long cur, long min) {
        // A missing key keeps the current value.
        Object v = cfg.get(key);
        if (v == null) return cur;
        long parsed;
        // Gson reads untyped JSON numbers as Double, so a value of 5 arrives as 5.0 and longValue
        // gives 5; 5.9 would also give 5.
        if (v instanceof Number n) parsed = n.longValue();
        else {
            // Also accepts a number written as a string, such as "30" or " 30 ", after trimming.
            try { parsed = Long.parseLong(String.valueOf(v).trim()); }
            catch (NumberFormatException e) {
                LOGGER.warn("config.json: '{}' should be a number but is \"{}\" - keeping {}", key, v, cur);
                return cur;
            }
        }
        // Only a lower bound is applied here. Example: maxHomes of -3 with a floor of 1 becomes 1,
        // while the upper limits in setConfigValue are not applied to file values.
        if (parsed < min) {
            LOGGER.warn("config.json: '{}' must be at least {} - using {} instead of {}", key, min, min, parsed);
            return min;
        }
        return parsed;
    }

    private static boolean cfgBool(Map<String, Object> cfg, String key, boolean cur) {
        Object v = cfg.get(key);
        if (v == null) return cur;
        // A real JSON boolean is used as is; the string checks below cover values quoted in the
        // file, such as "TRUE".
        if (v instanceof Boolean b) return b;
        String s = String.valueOf(v).trim();
        // deliberately strict: anything but true/false keeps the current value rather than being guessed at
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        LOGGER.warn("config.json: '{}' should be true or false but is \"{}\" - keeping {}", key, v, cur);
        return cur;
    }

    // a file that exists but won't parse is moved aside to config.json.broken rather than overwritten.
    private static Map<String, Object> readConfig(boolean quarantineBroken) {
        File f = new File(DIR, "config.json");
        if (!f.exists()) return null;
        try (Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            // Parsed as an untyped map, so values arrive as Double, Boolean or String and cfgNum
            // and cfgBool convert them.
            return GSON.fromJson(r, new TypeToken<Map<String, Object>>(){}.getType());
        } catch (Exception e) {
            // loadConfig passes true and setConfigValue also passes true, so with either caller a
            // broken file is moved aside before the current settings are written.
            if (quarantineBroken) {
                try {
                    Files.move(f.toPath(), new File(DIR, "config.json.broken").toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {}
                LOGGER.error("config.json is not valid JSON ({}). Your file was kept as config.json.broken and the settings in use were written.", e.getMessage());
            } else {
                LOGGER.warn("config.json is not valid JSON ({}) - keeping the settings already in use.", e.getMessage());
            }
            return null;
        }
    }

    private static void loadConfig() {
        // Reads, then applies what was found, then writes; the order means the written file holds
        // values that have passed through the floors and the rtpMax check.
        Map<String,Object> cfg = readConfig(true);
        if (cfg != null) applyConfig(cfg);
        saveConfig(); // writes defaults when absent; otherwise normalises booleans and formatting
    }

    /**
     * Keys absent from cfg keep their current values; each number passes through its floor, and
     * each int key is narrowed after the long parse.
     */
    private static void applyConfig(Map<String,Object> cfg) {
        maxHomes = (int) cfgNum(cfg, "maxHomes", maxHomes, 1);
        rtpMin = (int) cfgNum(cfg, "rtpMin", rtpMin, 0);
        rtpMax = (int) cfgNum(cfg, "rtpMax", rtpMax, 1);
        rtpCooldown = cfgNum(cfg, "rtpCooldown", rtpCooldown, 0);
        tpaTimeout = cfgNum(cfg, "tpaTimeout", tpaTimeout, 1000);
        slowmode = (int) cfgNum(cfg, "chatSlowmode", slowmode, 0);
        teleportDelay = (int) cfgNum(cfg, "teleportDelay", teleportDelay, 0);
        afkAutoMinutes = (int) cfgNum(cfg, "afkAutoMinutes", afkAutoMinutes, 0);

        rtpEnabled = cfgBool(cfg, "rtpEnabled", rtpEnabled);
        backEnabled = cfgBool(cfg, "backCommandEnabled", backEnabled);
        updateCheck = cfgBool(cfg, "updateCheck", updateCheck);
        claimFullHeight = cfgBool(cfg, "claimFullHeight", claimFullHeight);

        // Replaces a message only when the key is present; an empty string is kept as empty.
        if (cfg.get("joinMessage") != null) joinMsg = String.valueOf(cfg.get("joinMessage"));
        if (cfg.get("firstJoinMessage") != null) firstJoinMsg = String.valueOf(cfg.get("firstJoinMessage"));

        // ordering is checked after the per-key floors; rtpMax is raised instead of refusing to load
        if (rtpMax < rtpMin) {
            LOGGER.warn("config.json: 'rtpMax' ({}) is below 'rtpMin' ({}) - raising rtpMax to match", rtpMax, rtpMin);
            // Example: rtpMin 800 with rtpMax 600 leaves both at 800.
            rtpMax = rtpMin;
        }
    }

    /**
     * Recreates the folder so saveConfig can write into it after a deletion.
     */
    public static void reloadConfig() { if (!DIR.exists()) DIR.mkdirs(); loadConfig(); }

    // saving
    public static void save() {
        // Folders are recreated in case they were removed while the server ran.
        if (!DIR.exists()) DIR.mkdirs();
        if (!DATA.exists()) DATA.mkdirs();
        saveData("homes.json", homes);
        // When no spawn is set, any existing spawn.json is left untouched instead of being
        // overwritten with null.
        if (spawn != null) saveData("spawn.json", spawn);
        saveData("warps.json", warps);
        saveData("godmode.json", godMode);
        saveData("vanished.json", vanished);
        saveData("frozen.json", frozen);
        saveData("freezepos.json", freezePos);
        saveData("lastlocation.json", lastLocs);
        saveData("afkstatus.json", afkStatus);
        saveData("lastmsgrecipient.json", lastMsgRecipient);
        // rules.json and motd.json go to the top folder, while every saveData call writes into
        // DATA.
        saveObj(DIR, "rules.json", rules);
        saveData("joinstatus.json", joinStatus);
        saveData("deathlocation.json", deathLocs);
        saveData("logoutposition.json", logoutPos);
        saveData("muted.json", muted);
        saveData("muteends.json", muteEnds);
        saveData("ignored.json", ignored);
        saveData("lastseen.json", lastSeen);
        saveData("nametouuid.json", nameToUuid);
        saveData("playtime.json", playtime);
        saveData("warnings.json", warnings);
        saveData("tempbans.json", tempBans);
        saveData("banreasons.json", banReasons);
        saveData("regions.json", regions);
        saveData("jails.json", jails);
        saveData("jailed.json", jailed);
        // tpa requests, social spy, staff-chat and message toggles are not among these files.
        saveObj(DIR, "motd.json", motd);
    }

    // writes to a temp file then moves it over the target, so a crash mid-write never leaves a truncated
    // file behind
    private static void saveObj(File dir, String file, Object obj) {
        File target = new File(dir, file);
        File tmp = new File(dir, file + ".tmp");
        // A serialisation failure returns before the move, so the target keeps its previous
        // contents.
        try (Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8))) {
            GSON.toJson(obj, w);
        } catch (Exception e) { LOGGER.error("Could not write {}", target, e); return; }
        try {
            Files.move(tmp.toPath(), target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception atomicUnsupported) {
            // some filesystems don't support atomic moves - replacing the file is still better than nothing
            try { Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING); }
            catch (Exception e) { LOGGER.error("Could not write {}", target, e); }
        }
    }
    /**
     * Writes into DATA with the same temp-file-and-move steps.
     */
    private static void saveData(String file, Object obj) { saveObj(DATA, file, obj); }
    private static void saveConfig() {
        // LinkedHashMap keeps this key order in the written file. The names must match those
        // applyConfig reads, or a value written here would be ignored on the next load.
        Map<String, Object> cfg = new LinkedHashMap<>();
        cfg.put("maxHomes", maxHomes);
        cfg.put("rtpMin", rtpMin);
        cfg.put("rtpMax", rtpMax);
        cfg.put("rtpCooldown", rtpCooldown);
        cfg.put("rtpEnabled", rtpEnabled);
        cfg.put("tpaTimeout", tpaTimeout);
        cfg.put("backCommandEnabled", backEnabled);
        cfg.put("updateCheck", updateCheck);
        cfg.put("claimFullHeight", claimFullHeight);
        cfg.put("joinMessage", joinMsg);
        cfg.put("firstJoinMessage", firstJoinMsg);
        cfg.put("chatSlowmode", slowmode);
        cfg.put("teleportDelay", teleportDelay);
        cfg.put("afkAutoMinutes", afkAutoMinutes);
        saveObj(DIR, "config.json", cfg);
    }

    // config get/set
    private static final String[] KEYS = {"maxHomes","rtpEnabled","rtpMin","rtpMax","rtpCooldown","tpaTimeout",
            "backCommandEnabled","updateCheck","claimFullHeight","chatSlowmode","teleportDelay","afkAutoMinutes",
            "joinMessage","firstJoinMessage"};

    /**
     * Returns a copy so callers cannot reorder or change the shared array.
     */
    public static String[] configKeys() { return KEYS.clone(); }

    /**
     * Returns null for an unknown key, which setConfigValue uses to reject the key before doing
     * anything else.
     */
    public static String getConfigValue(String key) {
        return switch (key) {
            case "maxHomes" -> String.valueOf(maxHomes);
            case "rtpEnabled" -> String.valueOf(rtpEnabled);
            case "rtpMin" -> String.valueOf(rtpMin);
            case "rtpMax" -> String.valueOf(rtpMax);
            case "rtpCooldown" -> String.valueOf(rtpCooldown);
            case "tpaTimeout" -> String.valueOf(tpaTimeout);
            case "backCommandEnabled" -> String.valueOf(backEnabled);
            case "updateCheck" -> String.valueOf(updateCheck);
            case "claimFullHeight" -> String.valueOf(claimFullHeight);
            case "chatSlowmode" -> String.valueOf(slowmode);
            case "teleportDelay" -> String.valueOf(teleportDelay);
            case "afkAutoMinutes" -> String.valueOf(afkAutoMinutes);
            case "joinMessage" -> joinMsg;
            case "firstJoinMessage" -> firstJoinMsg;
            default -> null;
        };
    }

    /**
     * Unknown keys get an empty string rather than null.
     */
    public static String describeConfig(String key) {
        return switch (key) {
            case "maxHomes" -> "How many homes each player may set";
            case "rtpEnabled" -> "Whether /rtp is available";
            case "rtpMin" -> "Closest /rtp lands to 0,0 in blocks";
            case "rtpMax" -> "Furthest /rtp lands from 0,0 in blocks";
            case "rtpCooldown" -> "Wait between /rtp uses, in milliseconds";
            case "tpaTimeout" -> "How long a /tpa request lasts, in milliseconds";
            case "backCommandEnabled" -> "Whether /back is available";
            case "updateCheck" -> "Check for mod updates on startup";
            case "claimFullHeight" -> "New regions cover bedrock to sky";
            case "chatSlowmode" -> "Seconds a player must wait between messages";
            case "teleportDelay" -> "Seconds to stand still before /home, /warp, /spawn, /back and /tpa teleport, 0 for instant";
            case "afkAutoMinutes" -> "Minutes of no activity before a player is marked AFK, 0 to disable";
            case "joinMessage" -> "Broadcast when a player joins, off to disable";
            case "firstJoinMessage" -> "Broadcast on a player's first ever join";
            default -> "";
        };
    }

    // Validates and applies one setting, returning an error message or null on success. Ranges are clamped
    // rather than refused outright, so a fat-fingered value lands somewhere sane instead of erroring out.
    public static String setConfigValue(String key, String value) {
        // Expects a non-null value; surrounding spaces are dropped before parsing or storing.
        String v = value.trim();
        if (getConfigValue(key) == null) return "Unknown setting '" + key + "'.";

        // pick up edits made to the file since it was loaded, so the saveConfig() below keeps them
        Map<String, Object> onDisk = readConfig(true);
        // A parse failure here quarantines the file, just as a failure at load does, and the
        // in-memory values stay as they were.
        if (onDisk != null) applyConfig(onDisk);

        try {
            switch (key) {
                // Example: "0" becomes 1 and "5000" becomes 1000. "2.5" or "abc" throws
                // NumberFormatException and returns the whole-number message.
                case "maxHomes" -> maxHomes = clampInt(v, 1, 1000);
                case "rtpMin" -> rtpMin = clampInt(v, 0, 30000000);
                case "rtpMax" -> rtpMax = clampInt(v, 1, 30000000);
                // Negative values become 0; there is no upper limit.
                case "rtpCooldown" -> rtpCooldown = Math.max(0, Long.parseLong(v));
                case "tpaTimeout" -> tpaTimeout = Math.max(1000, Long.parseLong(v));
                case "chatSlowmode" -> slowmode = clampInt(v, 0, 3600);
                case "teleportDelay" -> teleportDelay = clampInt(v, 0, 60);
                case "afkAutoMinutes" -> afkAutoMinutes = clampInt(v, 0, 1440);
                // parseBool throws IllegalArgumentException for anything but true or false in any
                // case, which leads to the second catch below.
                case "rtpEnabled" -> rtpEnabled = parseBool(v);
                case "backCommandEnabled" -> backEnabled = parseBool(v);
                case "updateCheck" -> updateCheck = parseBool(v);
                case "claimFullHeight" -> claimFullHeight = parseBool(v);
                // "off" in any case clears the message to empty; any other text is stored as
                // typed.
                case "joinMessage" -> joinMsg = v.equalsIgnoreCase("off") ? "" : v;
                case "firstJoinMessage" -> firstJoinMsg = v.equalsIgnoreCase("off") ? "" : v;
                default -> { return "Unknown setting '" + key + "'."; }
            }
        } catch (NumberFormatException e) {
            // NumberFormatException extends IllegalArgumentException, so this catch must stay
            // above the next one; in the other order the code would not compile.
            return "'" + key + "' needs a whole number, not '" + v + "'.";
        } catch (IllegalArgumentException e) {
            return "'" + key + "' needs true or false, not '" + v + "'.";
        }

        // Keep the pair consistent rather than letting a half-applied change produce rtpMax < rtpMin.
        if (rtpMax < rtpMin) rtpMax = rtpMin;

        // Writes every current value, including edits picked up from the file above. Example:
        // setting rtpMin to 6000 while rtpMax is 5000 saves both as 6000.
        saveConfig();
        return null;
    }

    private static int clampInt(String v, int min, int max) {
        // Parses first, then clamps. Example: ("75", 0, 60) gives 60 and ("-4", 1, 1000) gives 1.
        // Text outside the int range throws instead of clamping.
        return Math.max(min, Math.min(max, Integer.parseInt(v)));
    }

    private static boolean parseBool(String v) {
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        // Thrown so setConfigValue reports the true or false message.
        throw new IllegalArgumentException(v);
    }

    /**
     * Called on join. It records the player's current lowercased name each time, so a renamed
     * player keeps the old name mapped too.
     */
    public static boolean isFirstJoin(ServerPlayer player) {
        nameToUuid.put(player.getName().getString().toLowerCase(), player.getUUID());
        // true only the first time this UUID is added; joinStatus is written only by save(), so it
        // lasts across restarts only after a save.
        return joinStatus.putIfAbsent(player.getUUID(), true) == null;
    }

    // spawn
    public static double[] getSpawn() { return spawn; }
    /**
     * Writes spawn.json at once instead of waiting for save().
     */
    public static void setSpawn(double[] loc) { spawn = loc; saveData("spawn.json", spawn); }

    // homes
    public static boolean setHome(ServerPlayer player, String name, double[] loc) {
        // The cap counts only this player's homes.
        Map<String, double[]> mine = homes.computeIfAbsent(player.getUUID(), k -> new ConcurrentHashMap<>());
        // Overwriting an existing name is allowed even at the cap. Example: with maxHomes 5 and
        // five homes, "base" can be moved but a sixth name is refused. Lowering maxHomes keeps
        // homes already above the new cap.
        if (mine.size() >= maxHomes && !mine.containsKey(name)) return false;
        mine.put(name, loc); saveData("homes.json", homes); return true;
    }
    public static double[] getHome(ServerPlayer player, String name) {
        // null when the player has no homes or no home of that name.
        Map<String, double[]> mine = homes.get(player.getUUID()); return mine != null ? mine.get(name) : null;
    }
    public static boolean delHome(ServerPlayer player, String name) {
        Map<String, double[]> mine = homes.get(player.getUUID());
        if (mine != null && mine.containsKey(name)) { mine.remove(name); saveData("homes.json", homes); return true; }
        return false;
    }
    /**
     * Returns the live inner map or null, so changes through it skip the immediate save.
     */
    public static Map<String, double[]> getHomes(ServerPlayer player) { return homes.get(player.getUUID()); }
    public static Map<String, double[]> getHomes(UUID uuid) { return homes.get(uuid); }

    // warps
    public static void setWarp(String name, double[] loc) { warps.put(name, loc); saveData("warps.json", warps); }
    public static double[] getWarp(String name) { return warps.get(name); }
    public static boolean delWarp(String name) {
        boolean removed = warps.remove(name) != null;
        if (removed) saveData("warps.json", warps);
        return removed;
    }
    /**
     * Returns the live map; changes through it are written only at the next save().
     */
    public static Map<String, double[]> getWarps() { return warps; }

    // tpa
    public static void addTpaReq(UUID requester, UUID target) { tpaReqs.put(target, requester); tpaTimes.put(target, System.currentTimeMillis()); }
    /**
     * Strictly less than: with tpaTimeout 60000, a request made at time t is valid until t+59999.
     * Expired entries stay until removed.
     */
    public static boolean isTpaValid(UUID target) { Long t = tpaTimes.get(target); return t != null && (System.currentTimeMillis() - t) < tpaTimeout; }
    public static UUID getTpaReq(UUID target) { return tpaReqs.get(target); }
    public static void removeTpaReq(UUID target) { tpaReqs.remove(target); tpaTimes.remove(target); }
    public static UUID cancelTpaReq(UUID requester) {
        // Scans every pending request and removes only the first one from this requester,
        // returning its target, or null when none is found.
        for (Map.Entry<UUID,UUID> e : tpaReqs.entrySet()) if (e.getValue().equals(requester)) { removeTpaReq(e.getKey()); return e.getKey(); }
        return null;
    }

    public static void addTpaHereReq(UUID requester, UUID target) { tpaHereReqs.put(target, requester); tpaHereTimes.put(target, System.currentTimeMillis()); }
    public static boolean isTpaHereValid(UUID target) { Long t = tpaHereTimes.get(target); return t != null && (System.currentTimeMillis() - t) < tpaTimeout; }
    public static UUID getTpaHereReq(UUID target) { return tpaHereReqs.get(target); }
    public static void removeTpaHereReq(UUID target) { tpaHereReqs.remove(target); tpaHereTimes.remove(target); }
    public static UUID cancelTpaHereReq(UUID requester) {
        // Same scan as cancelTpaReq, over the here-request maps.
        for (Map.Entry<UUID,UUID> e : tpaHereReqs.entrySet()) if (e.getValue().equals(requester)) { removeTpaHereReq(e.getKey()); return e.getKey(); }
        return null;
    }

    // last location
    public static void setLastLoc(ServerPlayer player, double[] loc) { lastLocs.put(player.getUUID(), loc); }
    public static double[] getLastLoc(ServerPlayer player) { return lastLocs.get(player.getUUID()); }

    // afk
    public static boolean toggleAfk(ServerPlayer player) { boolean now = !afkStatus.getOrDefault(player.getUUID(), false); afkStatus.put(player.getUUID(), now); return now; }
    public static boolean isAfk(ServerPlayer player) { return afkStatus.getOrDefault(player.getUUID(), false); }
    public static void setAfk(ServerPlayer player, boolean afk) { afkStatus.put(player.getUUID(), afk); }

    // last msg recipient
    public static void setLastMsgRecipient(UUID sender, UUID recipient) { lastMsgRecipient.put(sender, recipient); }
    public static UUID getLastMsgRecipient(UUID sender) { return lastMsgRecipient.get(sender); }

    // death location
    public static void setDeathLoc(ServerPlayer player, double[] loc) { deathLocs.put(player.getUUID(), loc); }
    public static double[] getDeathLoc(ServerPlayer player) { return deathLocs.get(player.getUUID()); }
    public static void clearDeathLoc(ServerPlayer player) { deathLocs.remove(player.getUUID()); }

    // rules
    public static String[] getRules() { return rules; }
    public static void setRules(String[] r) { rules = r; saveRules(); }
    public static void saveRules() { saveObj(DIR, "rules.json", rules); }

    // logout pos
    public static void setLogoutPos(ServerPlayer player, double[] loc) { logoutPos.put(player.getUUID(), loc); }
    /**
     * Removes while reading, so each stored logout position is returned once and then null.
     */
    public static double[] getLogoutPos(ServerPlayer player) { return logoutPos.remove(player.getUUID()); }

    // config getters
    public static boolean isBackEnabled() { return backEnabled; }
    public static boolean isUpdateCheckEnabled() { return updateCheck; }
    public static boolean isClaimFullHeight() { return claimFullHeight; }
    public static int getMaxHomes() { return maxHomes; }
    public static int getRtpMin() { return rtpMin; }
    public static int getRtpMax() { return rtpMax; }
    public static long getRtpCooldown() { return rtpCooldown; }
    public static long getTpaTimeout() { return tpaTimeout; }
    public static boolean isRtpEnabled() { return rtpEnabled; }

    // god mode
    public static boolean toggleGod(UUID uuid) { return toggle(godMode, uuid); }
    public static boolean isGod(UUID uuid) { return godMode.contains(uuid); }

    // vanish
    public static boolean toggleVanish(UUID uuid) { return toggle(vanished, uuid); }
    public static boolean isVanished(UUID uuid) { return vanished.contains(uuid); }
    public static Set<UUID> getVanished() { return vanished; }

    // mute - with optional expiry. 0 means permanent until unmuted.
    public static void mute(UUID uuid, long until) { muted.add(uuid); if (until > 0) muteEnds.put(uuid, until); else muteEnds.remove(uuid); }
    /**
     * Returns whether the player was muted; the end time is cleared either way.
     */
    public static boolean unmute(UUID uuid) { muteEnds.remove(uuid); return muted.remove(uuid); }
    public static long getMuteEnd(UUID uuid) { return muteEnds.getOrDefault(uuid, 0L); }
    // isMuted checks the expiry and auto-clears if it has passed
    public static boolean isMuted(UUID uuid) {
        if (!muted.contains(uuid)) return false;
        long end = getMuteEnd(uuid);
        // Expires at the end instant itself: with end 1000, a check at 1000 unmutes. A read can
        // therefore change state.
        if (end > 0 && System.currentTimeMillis() >= end) { unmute(uuid); return false; }
        return true;
    }

    // ignore
    public static boolean toggleIgnore(UUID player, UUID target) { return toggle(ignored.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet()), target); }
    public static boolean isIgnoring(UUID player, UUID target) { Set<UUID> s = ignored.get(player); return s != null && s.contains(target); }

    // lastseen
    public static void setLastSeen(UUID uuid, long time) { lastSeen.put(uuid, time); }
    /**
     * null for an unknown name or a player with no recorded last-seen time.
     */
    public static Long getLastSeenByName(String name) { UUID uuid = nameToUuid.get(name.toLowerCase()); return uuid == null ? null : lastSeen.get(uuid); }
    public static UUID getUuidByName(String name) { return nameToUuid.get(name.toLowerCase()); }

    // playtime
    public static long getPlaytime(UUID uuid) { return playtime.getOrDefault(uuid, 0L); }
    /**
     * Adds to the running total; the first call stores the value as given.
     */
    public static void addPlaytime(UUID uuid, long time) { playtime.merge(uuid, time, Long::sum); }
    public static Map<UUID, Long> getAllPlaytime() { return playtime; }
    public static String getNameByUuid(UUID uuid) {
        // Linear scan; returns a lowercased name. When several names map to the UUID, which one
        // comes back depends on map iteration order.
        for (Map.Entry<String,UUID> e : nameToUuid.entrySet()) if (e.getValue().equals(uuid)) return e.getKey();
        return null;
    }

    // jail
    public static Map<String, double[]> getJails() { return jails; }
    public static double[] getJailPos(String name) { return jails.get(name); }
    /**
     * Jail edits write jails.json or jailed.json at once.
     */
    public static void setJailLoc(String name, double[] loc) { jails.put(name, loc); saveData("jails.json", jails); }
    public static boolean delJail(String name) { boolean r = jails.remove(name) != null; if (r) saveData("jails.json", jails); return r; }
    public static JailData getJailed(UUID uuid) { return jailed.get(uuid); }
    public static void setJailed(UUID uuid, JailData jd) { jailed.put(uuid, jd); saveData("jailed.json", jailed); }
    public static void removeJailed(UUID uuid) { jailed.remove(uuid); saveData("jailed.json", jailed); }

    // misc
    public static String[] getMotd() { return motd; }
    /**
     * Writes motd.json at once.
     */
    public static void setMotd(String[] m) { motd = m; saveObj(DIR, "motd.json", motd); }
    public static String getJoinMsg() { return joinMsg; }
    /**
     * Rewrites the whole config file with all current values.
     */
    public static void setJoinMsg(String s) { joinMsg = s; saveConfig(); }
    public static String getFirstJoinMsg() { return firstJoinMsg; }
    public static void setFirstJoinMsg(String s) { firstJoinMsg = s; saveConfig(); }
    public static int getSlowmode() { return slowmode; }
    public static int getTeleportDelay() { return teleportDelay; }
    public static int getAfkAutoMinutes() { return afkAutoMinutes; }
    /**
     * Stores the value unchanged; the 0 to 3600 range applies only through setConfigValue.
     */
    public static void setSlowmode(int s) { slowmode = s; saveConfig(); }

    // freeze
    public static boolean toggleFreeze(UUID uuid, double[] loc) { if (frozen.remove(uuid)) { freezePos.remove(uuid); return false; } frozen.add(uuid); freezePos.put(uuid, loc); return true; }
    public static boolean isFrozen(UUID uuid) { return frozen.contains(uuid); }
    public static double[] getFreezePos(UUID uuid) { return freezePos.get(uuid); }

    // social spy / staff chat toggle / msg toggle
    public static boolean toggleSocialSpy(UUID uuid) { return toggle(socialSpy, uuid); }
    public static boolean isSocialSpy(UUID uuid) { return socialSpy.contains(uuid); }
    public static boolean toggleStaffChat(UUID uuid) { return toggle(staffChatToggle, uuid); }
    public static boolean isStaffChatToggled(UUID uuid) { return staffChatToggle.contains(uuid); }
    public static boolean toggleMsgToggle(UUID uuid) { return toggle(msgToggle, uuid); }
    public static boolean isMsgToggled(UUID uuid) { return msgToggle.contains(uuid); }

    // warnings - addWarning stores "timestamp:reason"
    public static void addWarning(UUID uuid, String reason) { warnings.computeIfAbsent(uuid, k -> Collections.synchronizedList(new ArrayList<>())).add(System.currentTimeMillis() + ":" + reason); }
    /**
     * Players without warnings get an immutable empty list; otherwise the live synchronized list
     * is returned.
     */
    public static List<String> getWarnings(UUID uuid) { return warnings.getOrDefault(uuid, Collections.emptyList()); }
    public static void clearWarnings(UUID uuid) { warnings.remove(uuid); }

    // temp bans - until is the expiry timestamp (ms)
    public static void addTempBan(UUID uuid, long until, String reason) { tempBans.put(uuid, until); banReasons.put(uuid, reason); }
    public static void removeTempBan(UUID uuid) { tempBans.remove(uuid); banReasons.remove(uuid); }
    /**
     * Does not check the expiry; expired bans count until cleanBans removes them.
     */
    public static boolean isTempBanned(UUID uuid) { return tempBans.containsKey(uuid); }
    public static long getBanEnd(UUID uuid) { return tempBans.getOrDefault(uuid, 0L); }
    /**
     * "No reason" is returned for players without a stored reason.
     */
    public static String getBanReason(UUID uuid) { return banReasons.getOrDefault(uuid, "No reason"); }
    // removes all expired entries in one pass
    public static void cleanBans() {
        long now = System.currentTimeMillis();
        // Expires at the end instant: with until 5000 and now 5000, the ban and its reason are
        // both removed.
        tempBans.forEach((uuid, until) -> { if (until <= now) removeTempBan(uuid); });
    }

    // regions
    public static Map<String,RData> getRegions() { return regions; }
    public static RData getRegion(String name) { return regions.get(name); }
    /**
     * Writes regions.json at once; an RData changed in place needs saveRegions to be persisted.
     */
    public static void setRegion(String n, RData r) { regions.put(n, r); saveRegions(); }
    public static void saveRegions() { saveData("regions.json", regions); }
    public static boolean delRegion(String n) { boolean removed = regions.remove(n) != null; if (removed) saveRegions(); return removed; }
    /**
     * Returns the matching region with the highest priority, or null. Null entries are skipped.
     */
    public static Map.Entry<String,RData> regionAt(int x, int y, int z, int dim) {
        Map.Entry<String,RData> best = null;
        for (Map.Entry<String,RData> e : regions.entrySet()) {
            RData r = e.getValue();
            // Strict comparison keeps the first region found on a tie, and iteration order of a
            // ConcurrentHashMap does not follow insertion order.
            if (r != null && r.contains(x,y,z,dim) && (best == null || r.priority > best.getValue().priority)) best = e;
        }
        return best;
    }
    // true if the given player is denied the flag at this position. region members always bypass.
    public static boolean isDenied(int x, int y, int z, int dim, String flag, UUID player) {
        // Shortcut so that checks in an area with no regions skip the scan.
        if (regions.isEmpty()) return false;
        Map.Entry<String,RData> best = regionAt(x,y,z,dim);
        if (best == null) return false;
        RData r = best.getValue();
        if (r.isMember(player)) return false;
        // Only the winning region is consulted. Example: region A with priority 1 denies "build"
        // and overlaps region B with priority 5 that has no such flag; a non-member inside both
        // may build.
        return r.denies(flag);
    }

    // helpers
    private static boolean toggle(Set<UUID> set, UUID uuid) { if (set.remove(uuid)) return false; set.add(uuid); return true; }
}
