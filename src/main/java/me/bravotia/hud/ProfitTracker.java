/*
 * Estimates earnings by comparing inventory item counts from one tick to the next. Each increase
 * becomes a timestamped Delta in a five-minute queue and is added to per-item session totals;
 * decreases are ignored. tick supplies the data, and stats values it against Config.itemPrices at
 * read time, so changing a price revalues gains already recorded. The class also keeps the latest
 * balance and a baseline balance for the session. All shared static state is read and written
 * under the class monitor.
 */
package me.bravotia.hud;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bravotia.config.Config;

import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Tracks grind earnings by watching your inventory grow. Increases in item
 * counts between ticks are recorded and valued against the price table.
 */
public final class ProfitTracker {

    /**
     * at is wall-clock milliseconds, and count is always a positive increase.
     */
    public record Delta(long at, String itemId, int count) {}

    static final long WINDOW_MS = 5 * 60_000L;

    private static final ArrayDeque<Delta> window = new ArrayDeque<>();
    private static final Map<String, Integer> sessionCounts = new LinkedHashMap<>();
    /**
     * Null means no baseline yet, so the next tick only records counts instead of treating the
     * whole inventory as a gain.
     */
    private static Map<String, Integer> prev = null;
    private static long sessionStart;
    private static Long balanceNow = null;
    /**
     * The baseline for balanceDelta; it is filled by reset or by the first setBalance that finds
     * it null.
     */
    private static Long balanceAtJoin = null;

    private ProfitTracker() {}

    /**
     * Order matters: balanceNow is cleared first so that reset copies null into the baseline.
     */
    public static void onJoin() {
        // A new session takes its balance baseline from its own first fetch, not the last one's.
        synchronized (ProfitTracker.class) { balanceNow = null; }
        reset();
    }

    /**
     * Called directly (not through onJoin), it keeps the current balance as the new baseline, so
     * the shown change restarts at zero.
     */
    public static void reset() {
        synchronized (ProfitTracker.class) {
            window.clear();
            sessionCounts.clear();
            prev = null;
            sessionStart = System.currentTimeMillis();
            balanceAtJoin = balanceNow;
        }
    }

    public static void setBalance(Long balance) {
        // A null reading is ignored, so the last known balance stays.
        if (balance == null) return;
        synchronized (ProfitTracker.class) {
            if (balanceAtJoin == null) balanceAtJoin = balance;
            balanceNow = balance;
        }
    }

    public static Long balanceNow() { synchronized (ProfitTracker.class) { return balanceNow; } }

    public static Long balanceDelta() {
        synchronized (ProfitTracker.class) {
            return balanceNow == null || balanceAtJoin == null ? null : balanceNow - balanceAtJoin;
        }
    }

    /** Call once per tick (cheap — scans inventory only). */
    public static void tick(class_310 client) {
        // Dropping the baseline while out of a world keeps a rejoin from counting the whole
        // inventory as gained.
        if (client.field_1724 == null || client.field_1687 == null) {
            synchronized (ProfitTracker.class) { prev = null; }
            return;
        }
        // Counts are summed per item id across both inventory lists, so two stacks of 64 and one
        // of 10 give 138.
        var cur = new HashMap<String, Integer>();
        for (var stack : client.field_1724.method_31548().field_7547) {
            if (stack.method_7960()) continue;
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            cur.merge(id, stack.method_7947(), Integer::sum);
        }
        for (var stack : client.field_1724.method_31548().field_7544) {
            if (stack.method_7960()) continue;
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            cur.merge(id, stack.method_7947(), Integer::sum);
        }
        // The stack held on the cursor in an inventory screen counts too, so putting it back is no gain.
        var cursor = client.field_1724.field_7512.method_34255();
        if (!cursor.method_7960())
            cur.merge(class_7923.field_41178.method_10221(cursor.method_7909()).toString(), cursor.method_7947(), Integer::sum);

        long now = System.currentTimeMillis();
        synchronized (ProfitTracker.class) {
            // For example, 138 before and 150 now records 12. Ids missing from prev count from 0.
            // Ids gone from cur and any decreases are skipped, so dropping an item and picking it
            // back up counts as a gain.
            if (prev != null) {
                for (var e : cur.entrySet()) {
                    int before = prev.getOrDefault(e.getKey(), 0);
                    int delta = e.getValue() - before;
                    if (delta > 0) {
                        window.addLast(new Delta(now, e.getKey(), delta));
                        sessionCounts.merge(e.getKey(), delta, Integer::sum);
                    }
                }
            }
            prev = cur;
            while (!window.isEmpty() && window.peekFirst().at() < now - WINDOW_MS) window.removeFirst();
        }
    }

    /** Whether any item has a configured price; only priced items contribute to earnings. */
    public static boolean hasAnyPrice() {
        return !Config.get().itemPrices.isEmpty();
    }

    public static long sessionStart() { synchronized (ProfitTracker.class) { return sessionStart; } }

    public static final class Stats {
        public long windowEarnings;
        public long sessionEarnings;
        public double itemsPerMin;
        public Map<String, Long> topItems = new LinkedHashMap<>();
        public int pricedItemsTracked;
    }

    /**
     * Returns a fresh snapshot. windowEarnings counts only priced items, but windowCount counts
     * all of them. itemsPerMin always divides by the full five minutes, so 50 items gives 10.0.
     * pricedItemsTracked counts Delta entries, not items.
     */
    public static Stats stats() {
        Stats s = new Stats();
        synchronized (ProfitTracker.class) {
            var windowByItem = new HashMap<String, Long>();
            int windowCount = 0;
            for (var d : window) {
                Long price = Config.get().itemPrices.get(d.itemId());
                if (price != null) {
                    s.windowEarnings += price * d.count();
                    windowByItem.merge(d.itemId(), price * d.count(), Long::sum);
                    s.pricedItemsTracked++;
                }
                windowCount += d.count();
            }
            for (var e : sessionCounts.entrySet()) {
                Long price = Config.get().itemPrices.get(e.getKey());
                if (price != null) s.sessionEarnings += price * e.getValue();
            }
            s.itemsPerMin = windowCount / 5.0;
            s.topItems = topN(windowByItem, 3);
        }
        return s;
    }

    /**
     * Sorts highest value first and keeps the first n. The order of tied values follows the
     * HashMap's order.
     */
    private static Map<String, Long> topN(Map<String, Long> map, int n) {
        var list = new ArrayList<>(map.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        var out = new LinkedHashMap<String, Long>();
        for (int i = 0; i < Math.min(n, list.size()); i++) {
            var e = list.get(i);
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }
}
