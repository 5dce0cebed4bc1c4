package me.bravotia.core;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.bravotia.api.AuctionEntry;
import me.bravotia.api.DonutApi;
import me.bravotia.config.Config;
import me.bravotia.hud.ProfitTracker;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Monitor loop: polls the recent transaction feed and the recently-listed feed, and fires alerts
 * for new entries. Each poll is gated by its own interval.
 *
 * <p>The first successful fetch seeds the "seen" set without alerting (no flood on (re)connect).
 * "My sales" are derived: transactions whose seller is me. Without a DonutSMP key polling stays off.
 */
public final class Monitor {
    /** Maximum listing pages fetched per market scan pass. */
    public static final int LISTING_PAGES = 3;
    /** A page this full (or fuller) counts as "there is a next page". */
    public static final int FULL_PAGE = 45;

    /**
     * Upper bound on each dedup set (seenTxn, seenListings, seenFlips); trim drops the oldest
     * insertions first, since the sets keep insertion order.
     */
    private static final int SEEN_CAP = 2000;
    /** Per-item cooldown between undercut alerts (ms) — stops re-alerting for the same rival price over
     *  and over. watchAlerts (a matched under-budget price) is never cooled down. */
    private static final long UNDERCUT_COOLDOWN_MS = 300_000L; // 5 min
    /**
     * Fingerprint to the time of the last undercut alert; insertion-ordered but never trimmed, so
     * it grows by one entry per undercut item until reset.
     */
    private static final java.util.Map<String, Long> undercutAt = new java.util.LinkedHashMap<>();
    private static final Set<String> seenTxn = new LinkedHashSet<>();
    private static final Set<String> seenListings = new LinkedHashSet<>();
    /**
     * False until the first feed has been absorbed; while false, keys are recorded but no sale
     * alert fires and nothing is added to today's sales.
     */
    private static boolean txnSeeded = false;
    private static boolean listSeeded = false;
    private static long lastTxnMs = 0;
    private static long lastListingMs = 0;
    private static long lastBalanceMs = 0;

    // Multi-page market scan (filled over up to LISTING_PAGES cycles, applied once per pass).
    private static int listingPage = 1;
    /**
     * Start time of the current multi-page pass; a pass older than 90 s is discarded and
     * restarted, so pages from different moments don't mix.
     */
    private static long listingScanAt = 0;
    private static final java.util.Map<String, AuctionEntry> listingScan = new java.util.LinkedHashMap<>();

    /** How often the balance is re-fetched (independent of the listings poll). */
    private static final long BALANCE_POLL_MS = 3 * 60_000L;

    // Cheapest unit price I currently charge, per fingerprint — the undercut baseline.
    private static final java.util.Map<String, Long> myMinUnit = new java.util.LinkedHashMap<>();
    // Cheapest sold unit price per fingerprint, taken from the latest transaction feed.
    private static final java.util.Map<String, Long> soldFloor = new java.util.LinkedHashMap<>();

    /**
     * Day key is whole UTC days since the epoch, e.g. 1.7e12 ms / 86,400,000 = 19,675. When the
     * key changes, the running sum resets to zero before it is read.
     */
    private static long salesToday() {
        long today = System.currentTimeMillis() / 86_400_000L;
        synchronized (Monitor.class) {
            // Reads and the reset share the class lock with handleTxns, so a sale can't be added
            // to a day that is being rolled over.
            if (today != salesTodayKey) {
                salesTodayKey = today;
                salesTodaySum = 0;
            }
            return salesTodaySum;
        }
    }

    /** Total received from YOUR auction-house sales since today's UTC midnight. */
    public static long ahSoldToday() { return salesToday(); }

    /** Cheapest unit price in the latest transaction feed for this fingerprint, or null. */
    public static Long resaleFloor(String fingerprint) {
        // Null when the latest transaction feed had no positive-priced sale for this fingerprint;
        // the map is rebuilt on every feed, so values never outlive one poll.
        synchronized (Monitor.class) { return soldFloor.get(fingerprint); }
    }

    // My sales total, per UTC day — summed from the received price of my transactions.
    private static long salesTodaySum = 0;
    /**
     * -1 never equals a real day key, so the first call always starts a fresh day.
     */
    private static long salesTodayKey = -1;

    private static final Set<String> seenFlips = new LinkedHashSet<>();
    private Monitor() {}

    /** Clear all dedup/alert state. The next poll re-seeds. */
    public static void reset() {
        // All state shares the class lock with the fetch callbacks, so a callback can't interleave
        // with a half-cleared state.
        synchronized (Monitor.class) {
            seenTxn.clear();
            seenListings.clear();
            myMinUnit.clear();
            soldFloor.clear();
            // Flip data is cleared together with seenFlips, so previously alerted candidates can
            // alert again after reseeding.
            FlipBook.clear();
            seenFlips.clear();
            listingScan.clear();
            undercutAt.clear();
            // Restarting at page 1 makes the next listings callback start a new scan pass.
            listingPage = 1;
            listingScanAt = 0;
            txnSeeded = false;
            listSeeded = false;
            lastTxnMs = 0;
            lastListingMs = 0;
            lastBalanceMs = 0;
        }
    }

    /** Called every client tick; each poll self-gates by its own interval (and does nothing without a key). */
    public static void tick() {
        Config cfg = Config.get();
        // Checked after reading the config and before touching timestamps; without a key no poll
        // is sent and no timer moves.
        if (DonutApi.keyMissing()) return;

        long now = System.currentTimeMillis();

        // Transactions: first page of the feed.
        if (now - lastTxnMs >= cfg.pollTxnSeconds * 1000L) {
            // The timestamp advances only if the fetch was accepted, so a refused request is
            // retried on the next tick instead of after a full interval.
            if (DonutApi.fetchTransactions(1, Monitor::handleTxns)) lastTxnMs = now;
        }
        // Listings: market scan across several pages (complete per pass — each pass rebuilds the map).
        if (now - lastListingMs >= cfg.pollListingsSeconds * 1000L) {
            // The page is captured before the async call; handleListings compares it with
            // listingPage and drops replies for a page the scan has moved past.
            int page = listingPage;
            if (DonutApi.fetchListings(page, "recently_listed", null, list -> handleListings(list, page)))
                lastListingMs = now;
        }
        // Balance, fetched from the API.
        if (now - lastBalanceMs >= BALANCE_POLL_MS) {
            // Runs every three minutes, whether or not the listings poll fires.
            if (DonutApi.fetchBalance(me(), balance -> {
                ProfitTracker.setBalance(balance);
            }))
                lastBalanceMs = now;
        }
    }

    /** The Minecraft name to recognise as "me" — the configured override if set, else the logged-in account. */
    private static String me() {
        // A blank override falls through to the logged-in player. With no player present this
        // returns "", which every caller treats as "unknown me" and uses to skip self-matching.
        String override = Config.get().username;
        if (override != null && !override.isBlank()) return override;
        class_746 p = class_310.method_1551().field_1724;
        return p != null ? p.method_7334().getName() : "";
    }

    /**
     * Runs on the fetch callback. A null list (failed fetch) changes nothing, leaving the seen set
     * and the seeded flag as they were.
     */
    private static void handleTxns(List<AuctionEntry> list) {
        if (list == null) return;
        String me = me();
        synchronized (Monitor.class) {
            FlipBook.updateSales(list, System.currentTimeMillis());
            // Cleared on each feed, so the resale floor shows only the latest page, not a running
            // minimum.
            soldFloor.clear();
            for (AuctionEntry e : list) {
                if (e.unitPrice() > 0 && e.fingerprint() != null)
                    soldFloor.merge(e.fingerprint(), Math.round(e.unitPrice()), Math::min);
                // The sale time is part of the key, so two identical sales at different moments
                // count separately, while the same sale seen on a later poll counts once.
                String key = e.seller() + "|" + e.fingerprint() + "|" + e.count() + "|" + e.price() + "|" + e.soldAt();
                // add() runs first and always records the key, so on the seeding pass sales are
                // remembered but neither summed nor alerted.
                if (seenTxn.add(key) && txnSeeded && !me.isEmpty() && e.seller() != null && e.seller().equalsIgnoreCase(me)) {
                    salesToday(); // roll the day over first, so this sale counts toward today
                    salesTodaySum += e.price();
                    if (Config.get().soldAlerts) Alerts.sold(e);
                }
            }
            // Trimmed only after the loop; for the length of one feed the set may run past
            // SEEN_CAP.
            trim(seenTxn);
            txnSeeded = true;
        }
    }

    /**
     * Builds a full market snapshot over up to LISTING_PAGES pages and runs alerts only after the
     * last page of a pass.
     */
    private static void handleListings(List<AuctionEntry> list, int page) {
        if (list == null) return;
        String me = me();
        synchronized (Monitor.class) {
            // Drops a late reply for a page the scan is no longer on, so pages never land in the
            // wrong pass.
            if (page != listingPage) return;
            long now = System.currentTimeMillis();
            // Page 1 always starts a new pass. A later page arriving more than 90 s after the pass
            // started also wipes the partial scan, and a stale pass then ends at once.
            if (page == 1 || now - listingScanAt > 90_000L) {
                listingScan.clear();
                listingScanAt = now;
            }
            for (AuctionEntry e : list) {
                if (e != null && e.fingerprint() != null)
                    listingScan.putIfAbsent(e.seller() + "|" + e.fingerprint() + "|" + e.price() + "|" + e.count(), e);
            }
            // A full page means another may follow; a short page, the page limit or a stale scan ends the pass.
            boolean more = page < LISTING_PAGES && list.size() >= FULL_PAGE && now - listingScanAt <= 90_000L;
            // Any outcome other than "more" resets to page 1, so the next poll begins a new pass.
            listingPage = more ? page + 1 : 1;
            if (more) return;

            // Snapshots the deduplicated pass and frees the scan map for the next pass.
            list = List.copyOf(listingScan.values());
            listingScan.clear();
            myMinUnit.clear();
            for (AuctionEntry e : list) {
                if (!me.isEmpty() && e.seller() != null && !e.seller().isEmpty()
                        && e.seller().equalsIgnoreCase(me))
                    myMinUnit.merge(e.fingerprint(), Math.round(e.unitPrice()), Math::min); // cheapest I'm charging
            }

            // Sample each listing into the trend history (unchanged prices are skipped), then alert once
            // per newly seen listing from another seller — never on the seeding pass.
            for (AuctionEntry e : list) {
                // Recorded for every listing in every pass, seeding pass included, so trends can
                // build before any alert is allowed.
                PriceHistory.record(e.fingerprint(), e.unitPrice(), System.currentTimeMillis());
                String key = e.seller() + "|" + e.fingerprint() + "|" + e.price() + "|" + e.count();
                // On the seeding pass keys are stored but nothing alerts.
                if (!seenListings.add(key) || !listSeeded) continue;
                // Without a known name, no listing can be told apart from mine, so every alert is
                // skipped.
                if (me.isEmpty() || e.seller() == null || e.seller().equalsIgnoreCase(me)) continue; // my own listings
                // Watched item priced under your budget — with its price trend.
                if (Config.get().watchAlerts) {
                    // A watch match wins over undercut: a matched listing sends only the deal
                    // alert and is never checked for undercut.
                    Long max = matchWatch(e);
                    if (max != null && e.unitPrice() <= max) {
                        Alerts.deal(e, max, PriceHistory.trendTag(e.fingerprint(), System.currentTimeMillis()));
                        continue;
                    }
                }
                // Another seller just listed under my cheapest price for this item — I'm being undercut.
                // Cooled down per item (UNDERCUT_COOLDOWN_MS) so a lingering lower price doesn't spam.
                if (Config.get().undercutAlerts) {
                    Long mine = myMinUnit.get(e.fingerprint());
                    // Needs the rival to be more than undercutPercent below my cheapest price,
                    // e.g. mine 1,000 at 5% → alerts below 950.
                    if (mine != null && mine > 0 && e.unitPrice() < mine * (1.0 - Config.get().undercutPercent / 100.0)) {
                        long nowMs = System.currentTimeMillis();
                        Long last = undercutAt.get(e.fingerprint());
                        // Within the cooldown the listing is skipped with no alert, but its key
                        // stays seen, so it won't alert later either.
                        if (last != null && nowMs - last < UNDERCUT_COOLDOWN_MS) continue;
                        undercutAt.put(e.fingerprint(), nowMs);
                        Alerts.undercut(e, mine);
                    }
                }
            }
            FlipBook.updateListings(list, System.currentTimeMillis());
            // Captured before listSeeded is set, so flip alerts stay silent on the pass that first
            // seeds listings.
            boolean hadPreviousSnapshot = listSeeded;
            // Refresh the market cache from the completed pass.
            MarketCache.ingest(list);
            trim(seenListings);
            listSeeded = true;
            int sent = 0;
            for (FlipBook.Candidate candidate : flipCandidates()) {
                // seenFlips.add is evaluated last, so a candidate skipped by the config or seeding
                // check isn't marked seen and can alert later.
                if (!Config.get().flipAlerts || !hadPreviousSnapshot || !seenFlips.add(candidate.key())) continue;
                Alerts.flip(candidate);
                // At most three flip alerts per pass.
                if (++sent >= 3) break;
            }
            trim(seenFlips);
        }
    }

    /** Current flip candidates, ordered by the configured sort. */
    public static List<FlipBook.Candidate> flipCandidates() {
        // Recomputed on each call; the screen calls this every second, so its cost repeats.
        Config c = Config.get();
        return FlipBook.top(me(), c.flipMinPercent, c.flipMinProfit, System.currentTimeMillis(),
                FlipBook.Sort.fromId(c.flipSort));
    }

    /** Returns the watch price if this listing is a watched item, else null. */
    private static Long matchWatch(AuctionEntry e) {
        // Tries the exact item id first; the loop below only tries keys without a colon, matched
        // as case-insensitive substrings of the display name.
        Long exact = Config.get().watch.get(e.itemId());
        if (exact != null) return exact;
        // Returns the first display-name match in map iteration order, so overlapping keys may
        // yield different budgets.
        for (java.util.Map.Entry<String, Long> w : Config.get().watch.entrySet()) {
            String k = w.getKey();
            if (k.contains(":")) continue; // item-id key already tried
            if (e.display() != null && e.display().toLowerCase(java.util.Locale.ROOT).contains(k.toLowerCase(java.util.Locale.ROOT)))
                return w.getValue();
        }
        return null;
    }

    /**
     * Removes from the head, which for a LinkedHashSet is the oldest entry.
     */
    private static void trim(Set<String> set) {
        while (set.size() > SEEN_CAP) {
            Iterator<String> it = set.iterator();
            it.next();
            it.remove();
        }
    }
}
