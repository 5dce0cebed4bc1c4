/*
 * Keeps recent unit prices from ingested listings in two indexes, one keyed by fingerprint and one
 * by plain item id, where each key maps to a deque of time and price pairs. ingest stamps every
 * accepted listing with the current time and appends it to both indexes. Quotes summarise the
 * samples still inside the ten-minute window as the minimum, the average of up to five cheapest,
 * the count and the newest time. All map access happens under the class lock.
 */
package me.bravotia.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.bravotia.api.AuctionEntry;

/** Rolling in-memory price ledger: recent unit prices observed while browsing auctions. */
public final class MarketCache {
    private static final long WINDOW_MS = 10 * 60_000L;
    /**
     * At most 40 samples are kept per key; once the window pruning is done, the oldest are dropped
     * first.
     */
    private static final int CAP = 40;

    /** min and avg-of-cheapest-5 unit price over the window, plus sample count. */
    public record Quote(long minUnit, long avgUnit, int samples, long updatedAt) {}

    private static final Map<String, Deque<long[]>> fingerprints = new HashMap<>(); // fingerprint -> [time, unit]
    private static final Map<String, Deque<long[]>> items = new HashMap<>();  // plain item id -> [time, unit]

    private MarketCache() {}

    /** Feed a batch of listings into the cache. */
    public static void ingest(List<AuctionEntry> list) {
        if (list == null || list.isEmpty()) return;
        long now = System.currentTimeMillis();
        synchronized (MarketCache.class) {
            for (AuctionEntry e : list) {
                // Listings with a non-positive unit price or a null item id are skipped, so they
                // appear in neither index.
                if (e.unitPrice() <= 0 || e.itemId() == null) continue;
                // The double unit price is rounded to the nearest long before it is stored.
                push(fingerprints, e.fingerprint(), Math.round(e.unitPrice()), now);
                push(items, e.itemId(), Math.round(e.unitPrice()), now);
            }
        }
    }

    public static Quote forFingerprint(String fingerprint) {
        synchronized (MarketCache.class) { return quote(fingerprints.get(fingerprint), System.currentTimeMillis()); }
    }

    public static Quote forItem(String itemId) {
        synchronized (MarketCache.class) { return quote(items.get(itemId), System.currentTimeMillis()); }
    }

    public static int size() {
        // Counts item ids that still hold samples, including ones whose samples have aged out but
        // have not yet been pruned.
        synchronized (MarketCache.class) { return items.size(); }
    }

    /**
     * Pruning touches only the key being pushed, so other keys keep expired samples until their
     * next push.
     */
    private static void push(Map<String, Deque<long[]>> book, String key, long unit, long now) {
        Deque<long[]> q = book.computeIfAbsent(key, k -> new ArrayDeque<>());
        q.addLast(new long[]{now, unit});
        while (!q.isEmpty() && now - q.peekFirst()[0] > WINDOW_MS) q.removeFirst();
        while (q.size() > CAP) q.removeFirst();
        if (q.isEmpty()) book.remove(key);
    }

    private static Quote quote(Deque<long[]> q, long now) {
        if (q == null || q.isEmpty()) return null;
        List<Long> units = new ArrayList<>();
        long newest = 0;
        for (long[] s : q) {
            // Samples are filtered again here because push prunes only the key it writes to.
            if (now - s[0] > WINDOW_MS) continue;
            units.add(s[1]);
            newest = Math.max(newest, s[0]);
        }
        if (units.isEmpty()) return null;
        // For example, units [5, 3, 9, 1, 7, 2] sort to [1, 2, 3, 5, 7, 9]; the first five sum to
        // 18, whose average of 3.6 rounds to 4, the minimum is 1 and samples is 6.
        units.sort(Long::compare);
        int n = Math.min(5, units.size());
        long sum = 0;
        for (int i = 0; i < n; i++) sum += units.get(i);
        return new Quote(units.get(0), Math.round((double) sum / n), units.size(), newest);
    }
}
