/*
 * Loads a config file with null, out-of-range and valid values and checks what Config keeps. It
 * then loads an unparseable file and checks that the earlier values survive and the file is
 * rewritten as JSON.
 */
package me.bravotia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void loadFallsBackClampsAndRewritesACorruptFile() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("bravotia.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"apiKey\":null,\"username\":\"Alex\",\"flipMinPercent\":0,\"flipMinProfit\":-5,"
                + "\"pollTxnSeconds\":3,\"pollListingsSeconds\":60,\"flipAlerts\":false,\"watch\":{\"minecraft:diamond\":5}}");
        Config.load();
        Config c = Config.get();
        // A null key is read as empty.
        assertEquals("", c.apiKey);
        assertEquals("Alex", c.username);
        // 0% and −5 are out of range and fall back to 15 and 50,000.
        assertEquals(15, c.flipMinPercent);
        assertEquals(50_000, c.flipMinProfit);
        // 3 s is raised to 10; 60 s is kept.
        assertEquals(10, c.pollTxnSeconds);
        assertEquals(60, c.pollListingsSeconds);
        assertFalse(c.flipAlerts);
        assertEquals(Map.of("minecraft:diamond", 5L), c.watch);

        Files.writeString(file, "{not json");
        Config.load();
        // c was read before the corrupt load and still holds the earlier name.
        assertEquals("Alex", c.username);
        // The corrupt file is replaced with parseable JSON that includes the watch map.
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().has("watch"));
    }
}
