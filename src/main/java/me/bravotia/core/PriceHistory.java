package me.bravotia.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.bravotia.BravoTia;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent price history: unit-price samples per item over the last 24 hours. Drives the
 * trend tag in deal alerts. The baseline is the oldest sample still inside the window.
 *
 * <p>Persists to {@code config/bravotia_history.json}. A size cap keeps the file small — items
 * beyond it simply aren't tracked.
 */
public final class PriceHistory {
    /**
     * Samples older than 24 h are dropped on each record, so the oldest survivor is the trend
     * baseline.
     */
    private static final long WINDOW_MS = 24 * 3_600_000L; // the daily-change window compares against its start
    /**
     * Once this many item types exist, new ones are ignored.
     */
    private static final int MAX_ITEMS = 400;               // distinct item types tracked
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Each sample is a two-element long array: timestamp, unit price.
     */
    private static final Type TYPE = new TypeToken<Map<String, List<long[]>>>() {}.getType();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("bravotia_history.json");

    private static final Map<String, List<long[]>> data = new HashMap<>(); // [timestamp ms, unit price]
    private static long lastSave = 0;

    private PriceHistory() {}

    /**
     * A missing, empty or corrupt file leaves an empty history; failures only reach the debug log.
     */
    public static synchronized void load() {
        data.clear();
        try {
            if (Files.exists(PATH)) {
                Map<String, List<long[]>> loaded = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8), TYPE);
                if (loaded != null) data.putAll(loaded);
            }
        } catch (Exception e) {
            BravoTia.LOGGER.debug("PriceHistory load failed: {}", e.toString());
        }
    }

    /** Records a unit-price sample for an item. Skips a value equal to the latest sample. */
    public static synchronized void record(String itemId, double unitPrice, long now) {
        // Rejects zero and negative prices so the baseline can't be zero.
        if (itemId == null || unitPrice <= 0) return;
        long unit = Math.round(unitPrice);
        List<long[]> samples = data.get(itemId);
        if (samples == null) {
            // The cap is checked only for new items; items already tracked keep recording.
            if (data.size() >= MAX_ITEMS) return; // cap: first-come item types get tracked
            samples = new ArrayList<>();
            data.put(itemId, samples);
        }
        // Drop samples older than the window (keeps the daily baseline honest and the file small).
        samples.removeIf(s -> now - s[0] > WINDOW_MS);
        // Consecutive equal prices are collapsed, so the list holds price changes and not every
        // poll; a price whose only sample just aged out is recorded afresh.
        if (samples.isEmpty() || samples.get(samples.size() - 1)[1] != unit) {
            samples.add(new long[]{now, unit});
        }
        maybeSave(now);
    }

    /**
     * 24-hour trend as a signed percent (negative = cheaper), or null when there isn't enough
     * history yet (needs at least two samples).
     */
    public static synchronized Double trend24h(String itemId, long now) {
        List<long[]> all = data.get(itemId);
        if (all == null) return null;
        // Samples loaded from disk may be older than the window until the next record drops them.
        List<long[]> samples = all.stream().filter(s -> now - s[0] <= WINDOW_MS).toList();
        // One sample gives no comparison, so there's no trend yet.
        if (samples.size() < 2) return null;
        long current = samples.get(samples.size() - 1)[1];
        long baseline = samples.get(0)[1]; // oldest sample inside the window
        if (baseline <= 0) return null;
        // Example: baseline 800, current 700 → (700-800)*100/800 = -12.5.
        return (current - baseline) * 100.0 / baseline;
    }

    /** Trend tag for an alert, e.g. "↓12.5%", or null when not yet tracked (or negligible). */
    public static String trendTag(String itemId, long now) {
        Double t = trend24h(itemId, now);
        // Changes smaller than half a percent print as no tag, e.g. -0.4 → null.
        if (t == null || Math.abs(t) < 0.5) return null;
        return (t < 0 ? "\u2193" : "\u2191") + String.format("%.1f%%", Math.abs(t));
    }

    /** Persists to disk (also called periodically from {@link #record}). */
    public static synchronized void save() {
        try {
            Files.createDirectories(PATH.getParent());
            // Writes over the file directly; a failure is only logged and lastSave stays put, so
            // the next record tries again.
            Files.writeString(PATH, GSON.toJson(data), StandardCharsets.UTF_8);
            lastSave = System.currentTimeMillis();
        } catch (IOException e) {
            BravoTia.LOGGER.debug("PriceHistory save failed: {}", e.toString());
        }
    }

    private static void maybeSave(long now) {
        // Checked on every record, so the first call after start (lastSave 0) always saves.
        if (now - lastSave > 300_000L) save(); // at most every 5 min from the poll path
    }
}
