/*
 * Checks the static stores MarketCache, which quotes per-unit auction prices by item id or
 * enchantment fingerprint, and PriceHistory, which turns timestamped prices into a 24-hour trend
 * and its tag.
 */
package me.bravotia.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.bravotia.api.AuctionEntry;

import org.junit.jupiter.api.Test;

class MarketAndHistoryTest {
    @Test
    void marketQuoteIsTheMinimumAndTheAverageOfTheCheapestFive() {
        List<AuctionEntry> list = new ArrayList<>();
        // Each entry holds two units at twice the array value, so each unit price is that value;
        // the expected minimum 10 and average 17 (86 / 5 over 10, 12, 14, 20 and 30, rounded down)
        // hold only with the zero entry left out.
        for (long unit : new long[] {90, 10, 30, 14, 20, 12, 0}) {
            list.add(new AuctionEntry("minecraft:bow", 2, "Bow", unit * 2, "s", 0, 0, Map.of()));
        }
        list.add(new AuctionEntry("minecraft:bow", 1, "Bow", 500, "s", 0, 0, Map.of("minecraft:mending", 1)));
        MarketCache.ingest(list);
        MarketCache.Quote bare = MarketCache.forItem("minecraft:bow");
        assertEquals(List.of(10L, 17L, 7), List.of(bare.minUnit(), bare.avgUnit(), bare.samples()));
        assertEquals(500, MarketCache.forFingerprint("minecraft:bow|mending1,").minUnit());
        assertNull(MarketCache.forFingerprint("minecraft:elytra"));
    }

    @Test
    void trendComparesWithTheOldestSampleOfTheLastDay() {
        long t = System.currentTimeMillis();
        PriceHistory.record("minecraft:bow", 800, t);
        PriceHistory.record("minecraft:bow", 800, t + 1);
        assertNull(PriceHistory.trend24h("minecraft:bow", t + 1));
        PriceHistory.record("minecraft:bow", 700, t + 2);
        // The oldest sample in the day is 800, so 700 is -100 / 800, a 12.5% drop.
        assertEquals("\u219312.5%", PriceHistory.trendTag("minecraft:bow", t + 2));
        assertNull(PriceHistory.trend24h("minecraft:bow", t + 2 + 24 * 3_600_000L));
        PriceHistory.record("minecraft:elytra", 1000, t);
        PriceHistory.record("minecraft:elytra", 1004, t + 1);
        assertNull(PriceHistory.trendTag("minecraft:elytra", t + 1));
    }
}
