/*
 * Holds one process-wide settings object that is read from and written to bravotia.json in the
 * Fabric config directory. load parses the file into a throwaway Config and copies its fields into
 * the shared instance, applying fallbacks and lower bounds along the way. It then always calls
 * save, so the file on disk matches the merged state. Other code reads and changes the public
 * fields through get() and calls save to persist them.
 */
package me.bravotia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Persisted settings: api key, webhook, prefs, and the user's watchlist. */
public final class Config {
    /**
     * Pretty printing puts one field per line in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Created eagerly, so until load() runs, every field holds the initializer default declared
     * below.
     */
    private static final Config INSTANCE = new Config();

    public String apiKey = "";
    public String webhookUrl = "";
    public String username = "";
    public boolean hudEnabled = true;
    public boolean toastsEnabled = true;
    public boolean soundEnabled = true;
    public boolean profitHud = true;
    public boolean soldAlerts = true;
    public boolean undercutAlerts = true;
    public boolean watchAlerts = true;
    public boolean flipAlerts = true;

    public int flipMinPercent = 15;
    public long flipMinProfit = 50_000;
    public String flipSort = "profit";
    public double undercutPercent = 2.0;
    public int pollTxnSeconds = 30;
    public int pollListingsSeconds = 45;

    public Map<String, Long> watch = new LinkedHashMap<>();

    public Map<String, Long> itemPrices = new LinkedHashMap<>();

    /**
     * Being transient keeps the file location out of the JSON that Gson writes and reads.
     */
    private transient final Path path = FabricLoader.getInstance().getConfigDir().resolve("bravotia.json");

    public static Config get() { return INSTANCE; }

    public static void load() {
        try {
            if (Files.exists(INSTANCE.path)) {
                String raw = Files.readString(INSTANCE.path, StandardCharsets.UTF_8);
                // A plain substring test on the raw text decides whether the stored flipAlerts
                // value is used below.
                boolean hadFlip = raw.contains("\"flipAlerts\"");
                // Malformed JSON throws before anything is copied, so the catch leaves the
                // instance unchanged; a null result also changes nothing.
                Config loaded = GSON.fromJson(raw, Config.class);
                if (loaded != null) {
                    // Strings and maps are copied only when non-null, so an explicit null in the
                    // file keeps the current value.
                    if (loaded.apiKey != null) INSTANCE.apiKey = loaded.apiKey;
                    if (loaded.webhookUrl != null) INSTANCE.webhookUrl = loaded.webhookUrl;
                    if (loaded.username != null) INSTANCE.username = loaded.username;
                    INSTANCE.hudEnabled = loaded.hudEnabled;
                    INSTANCE.toastsEnabled = loaded.toastsEnabled;
                    INSTANCE.soundEnabled = loaded.soundEnabled;
                    INSTANCE.profitHud = loaded.profitHud;
                    INSTANCE.soldAlerts = loaded.soldAlerts;
                    INSTANCE.undercutAlerts = loaded.undercutAlerts;
                    INSTANCE.watchAlerts = loaded.watchAlerts;
                    // configs created before the flip alert existed default it on
                    if (hadFlip) INSTANCE.flipAlerts = loaded.flipAlerts;
                    // Non-positive values fall back to the defaults, so a stored 0 or -5 becomes
                    // 15.
                    INSTANCE.flipMinPercent = loaded.flipMinPercent > 0 ? loaded.flipMinPercent : 15;
                    INSTANCE.flipMinProfit = loaded.flipMinProfit > 0 ? loaded.flipMinProfit : 50_000;
                    if (loaded.flipSort != null) INSTANCE.flipSort = loaded.flipSort;
                    // Copied without any range check, unlike the neighbouring numeric settings.
                    INSTANCE.undercutPercent = loaded.undercutPercent;
                    // Poll intervals have a floor of 10 seconds: a stored 3 becomes 10, while 60
                    // stays 60.
                    INSTANCE.pollTxnSeconds = Math.max(10, loaded.pollTxnSeconds);
                    INSTANCE.pollListingsSeconds = Math.max(10, loaded.pollListingsSeconds);
                    // The parsed map replaces the current one outright rather than being merged
                    // into it.
                    if (loaded.watch != null) INSTANCE.watch = loaded.watch;
                    if (loaded.itemPrices != null) INSTANCE.itemPrices = loaded.itemPrices;
                }
            }
        } catch (Exception ignored) { /* fall back to defaults */ }
        // This also runs when no file exists, which creates it with the defaults; the boolean
        // result of save is ignored.
        save(); // write back so newly added fields show up on disk
    }

    /** Write the config file atomically. Returns true if it landed. */
    public static boolean save() {
        try {
            // Creates the config directory first, so the temp write below does not fail on a fresh
            // install.
            Files.createDirectories(INSTANCE.path.getParent());
            // write to a sibling temp file then move it over, so a crash mid-write can
            // never leave a truncated config
            Path tmp = INSTANCE.path.resolveSibling("bravotia.json.tmp");
            Files.writeString(tmp, GSON.toJson(INSTANCE), StandardCharsets.UTF_8);
            try {
                // Tries an atomic replace first and falls back to a plain replace only when the
                // filesystem rejects atomic moves.
                Files.move(tmp, INSTANCE.path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(tmp, INSTANCE.path, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException ignored) {
            // Any I/O failure in the directory creation, the write or the move is reported only as
            // false.
            return false;
        }
    }
}
