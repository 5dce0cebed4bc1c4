/*
 * Starts the mod with 10 s poll intervals and a watch on totems at 60K. A first round of polls
 * sees the existing sales and listings without alerting. The test then rewrites the data file with
 * new entries and waits past one interval; each entry should raise its own alert, shown in the
 * output and the HUD and sent to the webhook. A further interval must not repeat the deal.
 */
package me.bravotia;

import static me.bravotia.Game.entry;
import static me.bravotia.Game.run;
import static me.bravotia.Game.sword;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The monitor polling the API stand-in by itself: a silent seeding pass, then alerts for what is new. */
class MonitorTest {
    @Test
    void job17SeedsSilentlyThenAlertsSalesDealsUndercutsAndFlips() throws Exception {
        long now = System.currentTimeMillis();
        // The tracked user's own netherite, 1.44M for 16, is 90K each; the undercut below is
        // measured against it.
        List<String> listings = new ArrayList<>(List.of(
                entry("netherite_ingot", 16, 1_440_000, "Steve", ""), sword(45_000, "Dinnerbone", "")));
        List<String> sales = new ArrayList<>(List.of(
                entry("elytra", 1, 900_000, "Steve", "\"unixMillisDateSold\":" + (now - 60_000)),
                sword(150_000, "Kingbdogz", "\"unixMillisDateSold\":" + (now - 600_000)),
                sword(160_000, "Jeb", "\"unixMillisDateSold\":" + (now - 900_000)),
                sword(155_000, "Notch", "\"unixMillisDateSold\":" + (now - 1_200_000))));
        Game.start(Map.of("bravotia.json", "{\"apiKey\":\"" + Game.KEY + "\",\"username\":\"Steve\",\"pollTxnSeconds\":10,"
                + "\"pollListingsSeconds\":10,\"watch\":{\"minecraft:totem_of_undying\":60000}}"), Game.data(listings, sales));
        String seeding = run("/bravotia webhook " + Game.api + "/api/webhooks/3/m", "join Steve", "wait 2");
        // Seeding sees an own sale and a cheap sword but must stay silent.
        for (String alert : List.of("SOLD", "DEAL", "UNDERCUT", "FLIP")) assertFalse(seeding.contains(alert), seeding);

        // 2 totems for 100K are 50K each, under the 60K limit.
        listings.add(entry("totem_of_undying", 2, 100_000, "Cheapo", "\"time_left\":3600000"));
        // 600K for 8 is 75K each, below the user's 90K.
        listings.add(entry("netherite_ingot", 8, 600_000, "Rival", ""));
        // 40K against the 150K sale floor: +110K, and 110 / 40 = 275%.
        listings.add(sword(40_000, "Flipper", ""));
        // The lower-case seller name still counts as the user's own sale.
        sales.add(entry("elytra", 1, 950_000, "steve", "\"unixMillisDateSold\":" + System.currentTimeMillis()));
        Game.data(Game.data(listings, sales));
        // 11 s is longer than the 10 s intervals, so each poll runs once.
        String out = run("wait 11");
        assertTrue(out.contains("SOLD! 1x elytra  ->  $950K"), out);
        assertTrue(out.contains("DEAL 2x totem of undying @ $50K/ea (limit $60K)"), out);
        assertTrue(out.contains("UNDERCUT netherite ingot undercut: theirs $75K/ea vs yours $90K/ea"), out);
        assertTrue(out.contains("FLIP diamond sword [Sharpness V] buy $40K/ea reference $150K/ea  +$110K total before fees (275%)"), out);
        // Only the new 950K sale counts; the 900K sale seen while seeding does not.
        assertTrue(run("hud").contains("AH sold: $950K"));
        String next = run("wait 11");
        // The totem listing is still there, yet it is not announced again.
        assertFalse(next.contains("DEAL"), next);
        String hooks = Game.webhooks.toString();
        assertTrue(hooks.contains("Listing sold") && hooks.contains("Deal found") && hooks.contains("You got undercut"), hooks);
    }
}
