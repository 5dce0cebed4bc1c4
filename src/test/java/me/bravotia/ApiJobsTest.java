/*
 * Boots the mod once with a valid key and fixed listings and recent sales. It then drives
 * commands, key presses, clicks and hovers through Game.run and checks the printed text, the saved
 * config and the webhook bodies the server recorded. The job numbers set the run order, and later
 * jobs rely on earlier ones: job06 leaves only the netherite price stored, job19 sets a diamond
 * price, and start() points the webhook at the path job12 looks for.
 */
package me.bravotia;

import static me.bravotia.Game.config;
import static me.bravotia.Game.entry;
import static me.bravotia.Game.run;
import static me.bravotia.Game.sword;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs answered by the API stand-in, with a key set and Steve in a world; they share one game, in name order. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ApiJobsTest {
    @BeforeAll
    static void start() throws Exception {
        // Sale times are counted back from now, so the three sword sales are always 10, 15 and 20
        // minutes old.
        long now = System.currentTimeMillis();
        // Unit asks are: netherite 80K (8 for 640K) and the tracked user's own 90K (16 for 1.44M),
        // diamond 5K (64 for 320K), a bare sword at 20K and a Sharpness V sword at 45K. The jobs
        // price the two swords separately.
        Game.start(Map.of("bravotia.json", "{\"apiKey\":\"" + Game.KEY + "\",\"username\":\"Steve\"}"), Game.data(List.of(
                entry("netherite_ingot", 8, 640_000, "Alex", ""),
                entry("netherite_ingot", 16, 1_440_000, "Steve", ""),
                entry("diamond", 64, 320_000, "Jeb", ""),
                entry("diamond_sword", 1, 20_000, "Smith", ""),
                sword(45_000, "Dinnerbone", "")), List.of(
                sword(150_000, "Kingbdogz", "\"unixMillisDateSold\":" + (now - 600_000)),
                sword(160_000, "Jeb", "\"unixMillisDateSold\":" + (now - 900_000)),
                sword(155_000, "Notch", "\"unixMillisDateSold\":" + (now - 1_200_000)))));
        // Setting the webhook, joining and waiting 2 s lets the first polls finish before any job
        // runs.
        run("/bravotia webhook " + Game.api + "/api/webhooks/7/t", "join Steve", "wait 2");
    }

    @Test
    void job06PriceAutoFromCheapestListingsAndByHand() throws Exception {
        // $85K is the mean of the two netherite unit asks, (80K + 90K) / 2. The waits give the
        // asynchronous lookup time to answer.
        String out = run("wait 0.5", "/bravotia price netherite auto", "wait 1");
        assertTrue(out.contains("Priced minecraft:netherite_ingot at $85K/ea (avg of 2 listings)."), out);
        // No elytra is listed, so the auto price has nothing to average.
        assertTrue(run("wait 0.5", "/bravotia price elytra auto", "wait 1").contains("No AH data returned for 'elytra'."));
        // 2m is stored as 2,000,000 and then removed, so only the netherite price stays for later
        // jobs.
        assertTrue(run("/bravotia price diamond 2m").contains("Priced minecraft:diamond at $2M/ea."));
        assertEquals(85_000, config().getAsJsonObject("itemPrices").get("minecraft:netherite_ingot").getAsLong());
        run("/bravotia unprice diamond");
        assertEquals(1, config().getAsJsonObject("itemPrices").size());
    }

    @Test
    void job09BalanceWithSessionChange() throws Exception {
        // $12.5M is the 12,500,000 balance Game.data gives the tracked user. Nothing changed this
        // session, hence +$0.
        assertTrue(run("wait 0.5", "/bravotia balance", "wait 1").contains("Balance: $12.5M (session +$0)"));
    }

    @Test
    void job11WorthAndHand() throws Exception {
        // After rejoining, the gives fill slot 0 with 10 diamonds, slot 1 with the Sharpness V
        // sword and slot 2 with a shulker box holding 64 more diamonds.
        run("join Steve", "wait 1.5", "give diamond 10", "give diamond_sword 1 minecraft:sharpness=5",
                "give shulker_box 1", "give diamond 64 in 2");
        String worth = run("/bravotia worth");
        // The 74 diamonds are the 10 loose ones plus the 64 in the box, at the 5K ask: 74 × 5K =
        // 370K. Adding the 45K sword gives 415K.
        assertTrue(worth.contains("Inventory $415K  priced 3  no price 1") && worth.contains("Diamond x74  $370K"), worth);
        String hand = run("hold 1", "/bravotia hand");
        // The ask is the enchanted sword's 45K, not the bare 20K. The floor is the lowest of the
        // 150K, 155K and 160K sales, and 150K − 45K = 105K.
        assertTrue(hand.contains("AH ask $45K/ea  avg $45K") && hand.contains("Recent sale floor $150K/ea")
                && hand.contains("Spread +$105K."), hand);
        // Slot 5 was never filled.
        assertTrue(run("hold 5", "/bravotia hand").contains("Hand empty."));
    }

    @Test
    void job12TestAlertReachesEverySink() throws Exception {
        String out = run("/bravotia test", "wait 1");
        // The test alert both prints its line and plays a sound.
        assertTrue(out.contains("SOLD! 64x Test Item  ->  $1.23M") && out.contains("[sound]"), out);
        // The server records each post as its path followed by the body. This embed is the shape
        // DiscordWebhook.send builds, sent to the path start() set.
        assertTrue(Game.webhooks.stream().anyMatch(w -> w.startsWith("webhook /api/webhooks/7/t ")
                && w.contains("{\"title\":\"\uD83D\uDCB0 BravoTia: Listing sold\",\"description\":\"64x **Test Item** sold for **$1.23M**\",\"color\":3989564}")),
                Game.webhooks.toString());
    }

    @Test
    void job15FlipAssistantListsCopiesSortsAndExpires() throws Exception {
        String screen = run("key key.bravotia.flips", "wait 0.1", "screen");
        // A 45K cost against a 150K resale gives 105K profit, and 105 / 45 = 233.3%. There is only
        // one candidate, so there is one page.
        assertTrue(screen.contains("1. diamond sword [Sharpness V] x1") && screen.contains("Costs $45K, resells for $150K")
                && screen.contains("Profit $105K (233.3%), 3 recent sales") && screen.contains("Page 1 / 1"), screen);
        run("click Copy search");
        // The copied search is the item name without its enchantment.
        assertEquals("[clipboard] diamond sword\n", run("clipboard"));
        // The sort button moves from profit to ROI, and the choice is saved as "roi".
        assertTrue(run("click Sort: Profit", "screen").contains("[Sort: ROI]"));
        assertEquals("roi", config().get("flipSort").getAsString());
        // After rejoining, the screen marks the listing as expired.
        assertTrue(run("join Steve", "click Copied", "screen").contains("[Expired] inactive"));
        // Closes the screen so the next job starts without it.
        run("click Done");
    }

    @Test
    void job19TooltipsShowAsksYourPriceAndShulkerWorth() throws Exception {
        // Rejoining first means the sword, diamonds and box land in slots 0, 1 and 2, which the
        // hovers below rely on.
        run("join Steve", "give diamond_sword 1 minecraft:sharpness=5", "give diamond 10", "/bravotia price diamond 6k",
                "give shulker_box 1", "give diamond 64 in 2");
        // "Bare" is the unenchanted sword's 20K ask, shown beside the enchanted 45K.
        assertEquals("[tooltip] Diamond Sword\n[tooltip] AH $45K/ea\n[tooltip] Bare $20K/ea\n", run("hover 0"));
        // The 6K set price is shown next to the 5K ask, not in place of it.
        assertEquals("[tooltip] Diamond\n[tooltip] AH $5K/ea\n[tooltip] Your price $6K/ea\n", run("hover 1"));
        // 320K is 64 × 5K, the box's diamonds at the ask rather than at the 6K set price.
        assertEquals("[tooltip] Shulker Box\n[tooltip] Shulker worth $320K (1 priced)\n", run("hover 2"));
    }
}
