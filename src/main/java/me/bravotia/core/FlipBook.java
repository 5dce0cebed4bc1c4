/*
 * Finds auction listings priced below the lowest unit price seen in recent sales of the same
 * fingerprint. The listing and sale feeds are stored as immutable snapshots with their observation
 * times through updateListings and updateSales. top evaluates only when both snapshots are fresh
 * (listings at most 90 s old, sales at most 120 s) and returns at most ten candidates in the
 * chosen order. evaluate and references are pure functions of their arguments, while the
 * synchronized methods guard the shared snapshots. clear zeroes both times, so top returns nothing
 * until both feeds are updated again.
 */
package me.bravotia.core;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.bravotia.api.AuctionEntry;

/** Bounded flip scanner: matches fresh listings only to a floor observed in rolling sales. */
public final class FlipBook {
    public static final long LISTING_FRESHNESS_MS = 90_000L;
    public static final long SALE_FEED_FRESHNESS_MS = 120_000L;
    public static final long SALE_WINDOW_MS = 60L * 60L * 1000L;
    public static final int MIN_SALES = 3;
    public static final int LIMIT = 10;

    /**
     * floorUnit is the lowest unit price among the window's distinct sales, samples is how many
     * such sales were counted, and newestSaleAt is the latest sale time.
     */
    public record Reference(long floorUnit, int samples, long newestSaleAt) {}

    public enum Sort {
        PROFIT("profit"), ROI("roi"), SAMPLES("samples");
        private final String id;
        Sort(String id) { this.id = id; }
        public String id() { return id; }
        /**
         * Cycles PROFIT to ROI to SAMPLES and back to PROFIT.
         */
        public Sort next() { return values()[(ordinal() + 1) % values().length]; }
        public static Sort fromId(String id) {
            // Matching ignores case, so "ROI" gives ROI, while null or any unknown id such as
            // "margin" gives PROFIT.
            if (id != null) for (Sort s : values()) if (s.id.equalsIgnoreCase(id)) return s;
            return PROFIT;
        }
    }

    public record Candidate(AuctionEntry listing, long resaleUnit, long resaleTotal, long profit,
                            double marginPercent, int saleSamples, long updatedAt) {
        /**
         * Identifies a listing by seller, fingerprint, total price and count; it is used to drop
         * duplicates and as the final tie-break when sorting.
         */
        public String key() { return listing.seller() + "|" + listing.fingerprint() + "|" + listing.price() + "|" + listing.count(); }
        public String searchText() { return AuctionEntry.shortName(listing.itemId()).replace('_', ' '); }
    }

    private static List<AuctionEntry> listings = List.of();
    private static List<AuctionEntry> sales = List.of();
    private static long listingsAt;
    private static long salesAt;

    private FlipBook() {}

    public static synchronized void updateListings(List<AuctionEntry> entries, long now) {
        // The copy means later changes to the caller's list do not reach the snapshot; List.copyOf
        // also throws on null elements.
        listings = List.copyOf(entries);
        listingsAt = now;
    }

    public static synchronized void updateSales(List<AuctionEntry> entries, long now) {
        sales = List.copyOf(entries);
        salesAt = now;
    }

    public static synchronized List<Candidate> top(String username, int minPercent, long minProfit, long now) {
        return top(username, minPercent, minProfit, now, Sort.PROFIT);
    }

    public static synchronized List<Candidate> top(String username, int minPercent, long minProfit, long now, Sort sort) {
        // Returns empty when either feed was never set, either time lies after now, or either feed
        // is stale; for example, listings seen at 1,000,000 with now at 1,095,000 are 95,000 ms
        // old, which exceeds 90,000.
        if (listingsAt <= 0 || salesAt <= 0 || now < listingsAt || now < salesAt
                || now - listingsAt > LISTING_FRESHNESS_MS || now - salesAt > SALE_FEED_FRESHNESS_MS)
            return List.of();
        // Passing listingsAt as observedAt makes evaluate repeat the listing freshness check and
        // stamp each candidate with that time.
        return evaluate(listings, sales, username, minPercent, minProfit, now, listingsAt, sort);
    }

    public static synchronized long listingsObservedAt() { return listingsAt; }
    public static synchronized long salesObservedAt() { return salesAt; }

    public static List<Candidate> evaluate(List<AuctionEntry> entries, List<AuctionEntry> transactions,
                                           String username, int minPercent, long minProfit, long now,
                                           long observedAt) {
        return evaluate(entries, transactions, username, minPercent, minProfit, now, observedAt, Sort.PROFIT);
    }

    public static List<Candidate> evaluate(List<AuctionEntry> entries, List<AuctionEntry> transactions,
                                           String username, int minPercent, long minProfit, long now,
                                           long observedAt, Sort sort) {
        // evaluate applies the listing freshness rule on its own, so direct callers get the same
        // cutoff.
        if (observedAt <= 0 || now < observedAt || now - observedAt > LISTING_FRESHNESS_MS) return List.of();
        Map<String, Reference> references = references(transactions, now);
        List<Candidate> result = new ArrayList<>();
        Set<String> listingKeys = new HashSet<>();
        for (AuctionEntry e : entries) {
            // A null username is compared as empty, and since valid() rejects blank sellers, this
            // then excludes nobody.
            if (!valid(e) || e.seller().equalsIgnoreCase(username == null ? "" : username)) continue;
            Reference ref = references.get(e.fingerprint());
            // A floor needs at least MIN_SALES (3) distinct sales behind it before any listing is
            // compared against it.
            if (ref == null || ref.samples() < MIN_SALES || ref.floorUnit() <= 0) continue;
            long resaleTotal;
            // A listing whose resale total would overflow a long is skipped instead of wrapping to
            // a wrong value.
            try { resaleTotal = Math.multiplyExact(ref.floorUnit(), e.count()); }
            catch (ArithmeticException overflow) { continue; }
            long profit = resaleTotal - e.price();
            // price is positive after valid(), so the division is safe; for example, a floor of
            // 1,000 with count 64 gives a total of 64,000, and a price of 50,000 gives a profit of
            // 14,000 and a margin of 28.0%.
            double margin = profit * 100.0 / e.price();
            // Negative thresholds are clamped to 0; with minProfit at 50,000, the 14,000 profit
            // above is rejected even though its 28% margin passes 15.
            if (profit <= 0 || profit < Math.max(0, minProfit) || margin < Math.max(0, minPercent)) continue;
            Candidate candidate = new Candidate(e, ref.floorUnit(), resaleTotal, profit, margin, ref.samples(), observedAt);
            // Only the first listing with a given key is kept.
            if (listingKeys.add(candidate.key())) result.add(candidate);
        }
        result.sort(order(sort));
        // Keeps the first LIMIT (10) after sorting and returns an immutable copy.
        return List.copyOf(result.subList(0, Math.min(LIMIT, result.size())));
    }

    private static Comparator<Candidate> order(Sort sort) {
        // Each comparator is reversed so that larger values come first; the final key comparison
        // is ascending, which keeps ties in a stable, repeatable order.
        Comparator<Candidate> byProfit = Comparator.comparingLong(Candidate::profit).reversed();
        Comparator<Candidate> byRoi = Comparator.comparingDouble(Candidate::marginPercent).reversed();
        Comparator<Candidate> bySamples = Comparator.comparingInt(Candidate::saleSamples).reversed();
        // A null sort is treated as PROFIT.
        return switch (sort == null ? Sort.PROFIT : sort) {
            case PROFIT -> byProfit.thenComparing(byRoi).thenComparing(Candidate::key);
            case ROI -> byRoi.thenComparing(byProfit).thenComparing(Candidate::key);
            case SAMPLES -> bySamples.thenComparing(byProfit).thenComparing(Candidate::key);
        };
    }

    /** Cheapest recent exact fingerprint price. Recency gates samples; the floor is the reference. */
    public static Map<String, Reference> references(List<AuctionEntry> transactions, long now) {
        Map<String, Reference> result = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        for (AuctionEntry sale : transactions) {
            // A sale counts only with a positive soldAt that is not after now and lies within the
            // last hour.
            if (!valid(sale) || sale.soldAt() <= 0 || sale.soldAt() > now
                    || now - sale.soldAt() > SALE_WINDOW_MS) continue;
            // The key includes soldAt, so a sale repeated in the feed is counted once, while two
            // identical sales at different times both count.
            String key = sale.seller() + "|" + sale.fingerprint() + "|" + sale.count() + "|"
                    + sale.price() + "|" + sale.soldAt();
            if (!seen.add(key)) continue;
            // Integer unit price, rounded down: a price of 1,000 for 3 gives 333, and a price of 2
            // for 3 gives 0, which the next line skips.
            long unit = BigDecimal.valueOf(sale.price())
                    .divide(BigDecimal.valueOf(sale.count()), 0, RoundingMode.DOWN).longValue();
            if (unit <= 0) continue;
            // Merges each sale into the per-fingerprint reference by taking the lower floor,
            // adding one sample and keeping the later sale time.
            result.compute(sale.fingerprint(), (k, old) -> old == null
                    ? new Reference(unit, 1, sale.soldAt())
                    : new Reference(Math.min(old.floorUnit(), unit), old.samples() + 1,
                            Math.max(old.newestSaleAt(), sale.soldAt())));
        }
        return result;
    }

    private static boolean valid(AuctionEntry e) {
        // Requires a positive price and count, a non-blank item id other than "?", and a non-blank
        // seller.
        return e != null && e.price() > 0 && e.count() > 0
                && e.itemId() != null && !e.itemId().isBlank() && !"?".equals(e.itemId())
                && e.seller() != null && !e.seller().isBlank();
    }

    /**
     * Zeroing the times makes top fail its freshness guard until both feeds are updated again.
     */
    public static synchronized void clear() {
        listings = List.of();
        sales = List.of();
        listingsAt = 0;
        salesAt = 0;
    }
}
