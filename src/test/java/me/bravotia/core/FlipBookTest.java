/*
 * Feeds FlipBook.evaluate hand-built listings and sales at a fixed clock. It checks which listings
 * become flip candidates, with what resale price, profit and margin, and in what order for each
 * sort.
 */
package me.bravotia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.bravotia.api.AuctionEntry;

import org.junit.jupiter.api.Test;

class FlipBookTest {
    /**
     * A fixed clock, so the sale ages and the window checks do not depend on when the test runs.
     */
    private static final long NOW = 10_000_000_000L;

    private static AuctionEntry listing(String item, long price, int count, String seller) {
        // price covers all count units, so listing("bow", 10_000, 10, …) costs 1,000 each.
        return new AuctionEntry("minecraft:" + item, count, item, price, seller, 0, 100, Map.of());
    }

    private static List<AuctionEntry> sales(String item, long unit, int n) {
        List<AuctionEntry> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // One item per sale, sellers s0, s1, …, sold 1, 2, … minutes before NOW.
            out.add(new AuctionEntry("minecraft:" + item, 1, item, unit, "s" + i, NOW - 60_000 * (i + 1), 0, Map.of()));
        }
        return out;
    }

    private static List<String> items(List<FlipBook.Candidate> candidates) {
        return candidates.stream().map(c -> c.listing().display()).toList();
    }

    @Test
    void needsThreeDistinctRecentSalesAndSkipsOwnListings() {
        List<AuctionEntry> sales = new ArrayList<>(sales("bow", 1200, 2));
        // An exact repeat of the first sale, which must not count as a third.
        sales.add(sales.get(0));
        // One millisecond older than the sale window.
        sales.add(new AuctionEntry("minecraft:bow", 1, "bow", 1200, "old", NOW - FlipBook.SALE_WINDOW_MS - 1, 0, Map.of()));
        // Unit costs are 1,000 and 900. The cheaper listing is the tracked user's own, in a
        // different letter case.
        List<AuctionEntry> listings = List.of(listing("bow", 10_000, 10, "Alex"), listing("bow", 9_000, 10, "steve"));
        // Only two distinct sales fall inside the window, so nothing qualifies.
        assertTrue(FlipBook.evaluate(listings, sales, "Steve", 0, 0, NOW, NOW).isEmpty());
        // Adds the third sale of a 1300 batch: seller s2, three minutes back, making three
        // distinct recent sales.
        sales.addAll(sales("bow", 1300, 3).subList(2, 3));
        List<FlipBook.Candidate> found = FlipBook.evaluate(listings, sales, "Steve", 0, 0, NOW, NOW);
        assertEquals(1, found.size());
        // The own listing is skipped even though it is cheaper.
        assertEquals("Alex", found.get(0).listing().seller());
        // The resale of 1200 comes from the samples 1200, 1200 and 1300.
        assertEquals(1200, found.get(0).resaleUnit());
        assertEquals(3, found.get(0).saleSamples());
    }

    @Test
    void profitAndPercentThresholdsAndFreshness() {
        List<AuctionEntry> listings = List.of(listing("bow", 10_000, 10, "Alex"));
        List<AuctionEntry> sales = sales("bow", 1200, 3);
        FlipBook.Candidate c = FlipBook.evaluate(listings, sales, "", 20, 2_000, NOW, NOW).get(0);
        // 10 × (1200 − 1000) = 2,000, and 200 / 1000 = 20%. Both minimums are met exactly, so the
        // bounds are inclusive.
        assertEquals(2_000, c.profit());
        assertEquals(20.0, c.marginPercent());
        assertTrue(FlipBook.evaluate(listings, sales, "", 21, 0, NOW, NOW).isEmpty());
        assertTrue(FlipBook.evaluate(listings, sales, "", 0, 2_001, NOW, NOW).isEmpty());
        // The last argument, one millisecond past LISTING_FRESHNESS_MS before now, yields nothing.
        assertTrue(FlipBook.evaluate(listings, sales, "", 0, 0, NOW, NOW - FlipBook.LISTING_FRESHNESS_MS - 1).isEmpty());
        // 12,000 for 10 is 1,200 each, equal to the resale, so there is no candidate even with
        // negative minimums.
        assertTrue(FlipBook.evaluate(List.of(listing("bow", 12_000, 10, "Alex")), sales, "", -5, -5, NOW, NOW).isEmpty());
    }

    @Test
    void sortsByProfitRoiOrSamples() {
        List<AuctionEntry> listings = List.of(listing("a", 10_000, 10, "x"), listing("b", 2_000, 1, "x"), listing("c", 5_000, 1, "x"));
        List<AuctionEntry> sales = new ArrayList<>(sales("a", 1200, 3));
        sales.addAll(sales("b", 3000, 4));
        sales.addAll(sales("c", 6500, 5));
        // Profits are a 10 × 200 = 2,000, c 1,500 and b 1,000.
        assertEquals(List.of("a", "c", "b"), items(FlipBook.evaluate(listings, sales, "", 0, 0, NOW, NOW, FlipBook.Sort.PROFIT)));
        // Margins are b 50%, c 30% and a 20%.
        assertEquals(List.of("b", "c", "a"), items(FlipBook.evaluate(listings, sales, "", 0, 0, NOW, NOW, FlipBook.Sort.ROI)));
        // Sample counts are c 5, b 4 and a 3.
        assertEquals(List.of("c", "b", "a"), items(FlipBook.evaluate(listings, sales, "", 0, 0, NOW, NOW, FlipBook.Sort.SAMPLES)));
        assertEquals(FlipBook.Sort.ROI, FlipBook.Sort.fromId("ROI"));
        // An unknown id falls back to PROFIT.
        assertEquals(FlipBook.Sort.PROFIT, FlipBook.Sort.fromId("bogus"));
        // next() wraps from the last sort back to PROFIT.
        assertEquals(FlipBook.Sort.PROFIT, FlipBook.Sort.SAMPLES.next());
    }
}
