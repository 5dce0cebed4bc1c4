/*
 * Boots the mod with no key and no API data, only a price-history file. It then checks command
 * replies, stored config fields, key bindings, the HUD, the settings screen and toasts. Jobs share
 * one game and depend on each other: job04 clears the key but leaves a webhook set, job05 removes
 * its watch, and job10's diamond price is the one priced item job13 counts. Toggle checks flip
 * each flag twice so it ends as found.
 */
package me.bravotia;

import static me.bravotia.Game.config;
import static me.bravotia.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.class_304;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs that need no API data, typed into the client as a user would; they share one game, in name order. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CommandsTest {
    @BeforeAll
    static void start() throws Exception {
        // Ages are counted back from now, so the samples are 30 h, 2 h and 1 h old at 1000, 800
        // and 700.
        long now = System.currentTimeMillis();
        // the oldest sample lies outside the 24 h window and must not be the baseline
        Game.start(Map.of("bravotia_history.json", "{\"minecraft:netherite_ingot\":[[" + (now - 30 * 3_600_000L)
                + ",1000],[" + (now - 7_200_000) + ",800],[" + (now - 3_600_000) + ",700]]}"), Game.data(List.of(), List.of()));
    }

    @Test
    void job01StartWritesConfigAndRegistersKeysAndCommands() throws Exception {
        // The config file exists after boot even though start() was given none.
        assertTrue(Files.exists(Game.CONFIG.resolve("bravotia.json")));
        // The registration order is compared, not just the set of ids.
        assertEquals(List.of("key.bravotia.togglehud", "key.bravotia.settings", "key.bravotia.flips"),
                List.copyOf(class_304.KEYS.keySet()));
        // A fresh config has no key or webhook and tracks the session name.
        assertTrue(run("/bravotia status").contains("key: not set | webhook: not set | tracking: (session name)"));
    }

    @Test
    void job02JoinHintsForKeyAndLeaveWritesHistory() throws Exception {
        // With the file deleted first, the one found after leaving can only come from the write on
        // leave, which carries the netherite samples loaded at boot.
        Files.delete(Game.CONFIG.resolve("bravotia_history.json"));
        // Joining without a key prints the hint for getting one.
        assertTrue(run("join Steve").contains("No API key. Run /api on DonutSMP, open the link, then /bravotia api <key>."));
        run("leave");
        assertTrue(Files.readString(Game.CONFIG.resolve("bravotia_history.json")).contains("minecraft:netherite_ingot"));
    }

    @Test
    void job03HelpLines() throws Exception {
        // Compares the whole help text, line for line.
        assertEquals("""
                [BravoTia] /bravotia api <key> (get key: run /api on DonutSMP)
                [BravoTia] watch <item> <max> | price <item> <each|auto> | webhook <url>
                [BravoTia] flipassistant | flips | worth | hand | status
                """, run("/bravotia"));
    }

    @Test
    void job04KeyWebhookAndNameAreStored() throws Exception {
        String hook = Game.api + "/api/webhooks/1/x";
        // The quoted key with surrounding spaces is stored trimmed.
        String out = run("/bravotia api \" abc.def \"", "/bravotia webhook " + hook, "/bravotia me Alex");
        assertTrue(out.contains("API key saved.") && out.contains("Tracking username: Alex"), out);
        assertEquals("abc.def", config().get("apiKey").getAsString());
        assertEquals(hook, config().get("webhookUrl").getAsString());
        assertEquals("Alex", config().get("username").getAsString());
        // Clearing the key keeps later jobs keyless. The webhook and name stay set.
        run("/bravotia api \"\"");
    }

    @Test
    void job05WatchResolvesItemsRefusesBadPricesAndCompletes() throws Exception {
        // 9.9k parses to 9.9 × 1000 = 9,900, the value read back below.
        assertTrue(run("/bravotia watch diamond 9.9k").contains("Watching minecraft:diamond at max $9.9K/ea."));
        // The refused price stores nothing, so only the diamond watch exists.
        assertTrue(run("/bravotia watch elytra abc").contains("Bad price. Use 9.9k / 2m / 500."));
        assertEquals(9900L, config().getAsJsonObject("watch").get("minecraft:diamond").getAsLong());
        assertEquals(1, config().getAsJsonObject("watch").size());
        // Completion offers item ids that begin with the typed text, without the namespace.
        assertEquals("[suggestions] totem_of_undying\n", run("suggest /bravotia watch tot"));
        // Unwatch completion offers only watched items, here the diamond alone.
        String suggested = run("suggest /bravotia unwatch ").replace("[suggestions] ", "").strip();
        assertEquals("diamond", suggested);
        // A watch with no arguments is not a complete command.
        assertTrue(run("/bravotia watch").contains("Unknown or incomplete command"));
        assertTrue(run("/bravotia unwatch " + suggested).contains("Removed watch."));
        assertEquals(0, config().getAsJsonObject("watch").size());
    }

    /** Runs a toggle, checks the stored flag flipped and the reply, then runs it again to restore it. */
    private static void toggles(String command, String field, String reply) throws Exception {
        boolean before = config().get(field).getAsBoolean();
        String out = run(command);
        assertNotEquals(before, config().get(field).getAsBoolean(), command);
        // An empty reply always matches, so for the alert toggles only the flip itself is checked.
        assertTrue(out.contains(reply), out);
        // The second run restores the flag for later jobs.
        run(command);
    }

    @Test
    void job07TogglesAndUndercutThreshold() throws Exception {
        toggles("/bravotia hud toggle", "hudEnabled", "HUD: ");
        toggles("/bravotia hud profit", "profitHud", "Profit panel: ");
        toggles("/bravotia hud toasts", "toastsEnabled", "Toasts: ");
        toggles("/bravotia hud sound", "soundEnabled", "Sound: ");
        toggles("/bravotia alerts sold", "soldAlerts", "");
        toggles("/bravotia alerts undercut", "undercutAlerts", "");
        toggles("/bravotia alerts watch", "watchAlerts", "Watch alerts: ");
        toggles("/bravotia flips", "flipAlerts", "min 15% / $50K");
        // 5 is accepted and stored as 5.0. 95 is outside 1–90 and leaves it at 5.0.
        assertTrue(run("/bravotia undercut 5").contains("Undercut threshold: 5.0% below your price."));
        assertTrue(run("/bravotia undercut 95").contains("Use 1-90 (percent)."));
        assertEquals(5.0, config().get("undercutPercent").getAsDouble());
    }

    @Test
    void job08TrendFromRecordedHistory() throws Exception {
        // The baseline is the 2 h sample, 800, not the 30 h one: (700 − 800) / 800 = −12.5%.
        assertTrue(run("/bravotia trend netherite_ingot").contains("minecraft:netherite_ingot 24h: \u219312.5%"));
    }

    @Test
    void job10ProfitHudValuesInventoryGains() throws Exception {
        // At 1K each, 30 diamonds show as a 30K session gain and as the top item.
        run("join Steve", "wait 0.1", "/bravotia price diamond 1k", "give diamond 30", "wait 0.1");
        String hud = run("hud");
        assertTrue(hud.contains("Session: $30K") && hud.contains("1. Diamond $30K") && hud.contains("Items/min: 6"), hud);
        // a stack picked up on the cursor and put back is no gain
        assertTrue(run("cursor 0", "wait 0.1", "cursor 0", "wait 0.1", "hud").contains("Session: $30K"));
        run("/bravotia profit reset");
        // The trailing space keeps "$0" from matching the start of a longer amount.
        assertTrue(run("hud").contains("Session: $0 "));
    }

    @Test
    void job13Status() throws Exception {
        String out = run("/bravotia status");
        // 0 watched after job05, 1 priced from job10, and the 30 s and 45 s poll intervals of a
        // config no job changed.
        assertTrue(out.contains("watched: 0 | priced: 1 | polls: 30s/45s"), out);
    }

    @Test
    void job14SettingsScreenValidatesAndSaves() throws Exception {
        // Remembered so the toggle clicked below can be checked after saving.
        boolean sold = config().get("soldAlerts").getAsBoolean();
        // The clipboard text has spaces around it. The Paste button stores new-key.1, masked as
        // nine asterisks, one per character.
        run("/bravotia settings", "wait 0.1", "clipboard  new-key.1 ", "click Paste");
        assertTrue(run("screen").contains("DonutSMP API key: *********"));
        assertTrue(run("click Show", "screen").contains("DonutSMP API key: new-key.1"));
        // '!' is not allowed in a key, so Save keeps the screen open and shows the error line.
        run("click Sold alerts: " + (sold ? "ON" : "OFF"), "field 1 bad key!", "click Save");
        String screen = run("screen");
        assertTrue(screen.contains("The key may hold only letters"));
        // no widget (20 high) covers the error line
        int y = Integer.parseInt(screen.replaceAll("(?s).*\\(\\d+,(\\d+)\\) #FFFF7777.*", "$1"));
        // Each widget's y is its second coordinate, and a widget covers y when b ≤ y < b + 20.
        assertTrue(screen.lines().filter(l -> l.startsWith("button") || l.startsWith("field"))
                .mapToInt(l -> Integer.parseInt(l.replaceAll(".*?,(\\d+)\\).*", "$1"))).noneMatch(b -> b <= y && y < b + 20), screen);
        // A webhook URL outside Discord is refused with a hint. The Discord URL below lets Save
        // close the screen.
        run("field 1 new-key.1", "field 2 https://example.com/x", "click Save");
        assertTrue(run("screen").contains("Use a https://discord.com/api/webhooks/... URL."));
        assertTrue(run("field 2 https://discord.com/api/webhooks/1/abc", "click Save").contains("[screen] closed"));
        assertEquals("new-key.1", config().get("apiKey").getAsString());
        // The sold toggle clicked before the failed saves was kept and saved.
        assertEquals(!sold, config().get("soldAlerts").getAsBoolean());
        assertTrue(run("key key.bravotia.settings", "wait 0.1").contains("[screen] BravoTia Settings"));
        assertTrue(run("click Cancel").contains("[screen] closed"));
        // Points the webhook back at the local server for later jobs.
        run("/bravotia webhook " + Game.api + "/api/webhooks/1/x");
    }

    @Test
    void job16HudKeyToggles() throws Exception {
        boolean before = config().get("hudEnabled").getAsBoolean();
        // The reply names the new state, the opposite of the stored one.
        assertTrue(run("key key.bravotia.togglehud", "wait 0.1").contains("HUD: " + (before ? "off" : "on")));
        assertEquals(!before, config().get("hudEnabled").getAsBoolean());
        // A second press restores the flag.
        run("key key.bravotia.togglehud", "wait 0.1");
    }

    @Test
    void job18ToastsStackAtTopRightAndExpire() throws Exception {
        run("/bravotia test");
        String hud = run("hud");
        // The test alert appears as a toast with its SOLD! title and a diamond icon.
        assertTrue(hud.contains("#FF3CE03C SOLD!") && hud.contains("item (459,12) minecraft:diamond"), hud);
        // After 8.5 s no toast is left.
        assertFalse(run("wait 8.5", "hud").contains("SOLD!"));
    }
}
