/*
 * Checks how AuctionEntry reads one API entry, with fallbacks for missing or odd fields, and how
 * parseResult pulls entries from a response. It also checks the text and keys built from an entry:
 * fingerprint, enchantment label, title, unit price and roman numerals.
 */
package me.bravotia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AuctionEntryTest {
    private static AuctionEntry parse(String json) {
        return AuctionEntry.fromJson(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void fromJsonReadsTheApiShapeWithFallbacks() {
        AuctionEntry e = parse("{\"item\":{\"id\":\"minecraft:bow\",\"count\":0,\"display_name\":\"\u00A76Bow\","
                + "\"enchants\":{\"enchantments\":{\"levels\":{\"Minecraft:Unbreaking\":3,\"minecraft:mending\":1,"
                + "\"minecraft:junk\":\"x\"}}}},\"price\":300,\"seller\":{\"username\":\"Alex\"},\"time_left\":5}");
        // count 0 becomes 1 and the leading formatting code is stripped from the name. The seller
        // falls back to username, enchantment ids are lowercased and the non-numeric level is
        // dropped.
        assertEquals(new AuctionEntry("minecraft:bow", 1, "Bow", 300, "Alex", 0, 5,
                Map.of("minecraft:unbreaking", 3, "minecraft:mending", 1)), e);
        // An empty object gives "?" for id and name, count 1, price 0 and an empty seller.
        assertEquals(new AuctionEntry("?", 1, "?", 0, "", 0, 0, Map.of()), AuctionEntry.fromJson(new JsonObject()));
        // Levels placed directly under enchants are read too, with the key lowercased.
        assertEquals(Map.of("a", 1), parse("{\"item\":{\"id\":\"x\",\"enchants\":{\"levels\":{\"A\":1}}}}").enchants());
    }

    @Test
    void parseResultNeedsAResultArray() {
        assertNull(AuctionEntry.parseResult(null));
        assertNull(AuctionEntry.parseResult(JsonParser.parseString("[]")));
        assertNull(AuctionEntry.parseResult(JsonParser.parseString("{\"result\":{}}")));
        // Only the object element is kept, so the number 1 is skipped.
        assertEquals(1, AuctionEntry.parseResult(JsonParser.parseString("{\"result\":[1,{}]}")).size());
    }

    @Test
    void fingerprintLabelAndTitleIgnoreEnchantOrder() {
        AuctionEntry e = new AuctionEntry("minecraft:bow", 4, "Bow", 300, "Alex", 0, 0,
                Map.of("minecraft:unbreaking", 3, "minecraft:mending", 1));
        // Enchantment ids lose their namespace and are sorted, and each ends with a comma.
        assertEquals("minecraft:bow|mending1,unbreaking3,", e.fingerprint());
        assertEquals("Mending I, Unbreaking III", e.enchantLabel());
        assertEquals("Bow [Mending I, Unbreaking III]", e.titled());
        // A name that already lists the enchantments, in any letter case, gets no bracketed label.
        assertEquals("My bow: mending i, unbreaking iii", new AuctionEntry("minecraft:bow", 1,
                "My bow: mending i, unbreaking iii", 1, "", 0, 0, e.enchants()).titled());
        // A "?" name falls back to the prettified id.
        assertEquals("Netherite pickaxe", new AuctionEntry("minecraft:netherite_pickaxe", 1, "?", 1, "", 0, 0, null).titled());
        // An empty name and null enchants leave the fingerprint as the bare id.
        assertEquals("minecraft:bow", new AuctionEntry("minecraft:bow", 1, "", 1, "", 0, 0, null).fingerprint());
        // 300 / 4 = 75.0.
        assertEquals(75.0, e.unitPrice());
        // 10 comes back as digits, not a numeral.
        assertEquals("10", AuctionEntry.roman(10));
    }
}
