/*
 * Prepares each test's world: it wipes and refills the config directory, writes the API data file,
 * starts DonutApiServer and boots the client with its output captured. run() then feeds lines to
 * Main.handle and returns what they printed. entry, sword and data build the JSON the server
 * serves, and webhooks collects what the server receives.
 */
package me.bravotia;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import stubs.api.DonutApiServer;

/** The mod as the client stand-in loads it, beside the API stand-in on a loopback port. */
public final class Game {
    /**
     * The key DonutApiServer accepts; DonutApiTest shows another key being refused.
     */
    public static final String KEY = "test-key";
    public static final Path CONFIG = Path.of("config");
    private static final Path DATA = Path.of("data.json");
    /**
     * Filled by the server's callback. The copy-on-write list lets tests read it while posts
     * arrive on other threads.
     */
    public static final List<String> webhooks = new CopyOnWriteArrayList<>();
    /**
     * One buffer receives all client output; run() empties it on each call.
     */
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Base URL of the running server, set by start().
     */
    public static String api;

    private Game() {}

    /** Fresh config/ holding the given files, the API's data, both stand-ins started, the mod loaded. */
    public static void start(Map<String, String> configFiles, String data) throws Exception {
        if (Files.exists(CONFIG)) {
            try (Stream<Path> s = Files.walk(CONFIG)) {
                // Reverse path order deletes files before their directories, which must be empty
                // to delete.
                for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        Files.createDirectories(CONFIG);
        for (Map.Entry<String, String> f : configFiles.entrySet()) Files.writeString(CONFIG.resolve(f.getKey()), f.getValue());
        // The data file is written before the server starts reading from it.
        data(data);
        // Given port 0; the port actually used is read from the bound address below.
        HttpServer server = DonutApiServer.start(0, DATA, KEY, webhooks::add);
        api = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before boot, so the base URL is in place when the mod starts.
        System.setProperty("bravotia.api", api);
        // Autoflush sends each println straight into the buffer.
        Main.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        Main.boot();
    }

    public static void data(String json) throws IOException {
        Files.writeString(DATA, json);
    }

    /** Runs lines as a user types them into the client; returns what it printed meanwhile. */
    public static String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) Main.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static JsonObject config() throws IOException {
        // Reads the file afresh each time, so assertions see what the mod last saved.
        return JsonParser.parseString(Files.readString(CONFIG.resolve("bravotia.json"))).getAsJsonObject();
    }

    /** An auction entry in the API's shape; extra holds more top-level or item fields as raw JSON. */
    public static String entry(String id, int count, long price, String seller, String extra) {
        // entry("diamond", 64, 320000, "X", "") gives
        // {"item":{"id":"minecraft:diamond","count":64,"display_name":"diamond"},"price":320000,"seller":{"name":"X"}}.
        // A non-empty extra is added after seller, at the top level.
        return "{\"item\":{\"id\":\"minecraft:" + id + "\",\"count\":" + count + ",\"display_name\":\""
                + id.replace('_', ' ') + "\"},\"price\":" + price + ",\"seller\":{\"name\":\"" + seller + "\"}"
                + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    public static String sword(long price, String seller, String extra) {
        // The first "},"price" closes the item object, so the enchants land inside item.
        return entry("diamond_sword", 1, price, seller, extra).replace("\"},\"price\"",
                "\",\"enchants\":{\"enchantments\":{\"levels\":{\"minecraft:sharpness\":5}}}},\"price\"");
    }

    public static String data(List<String> listings, List<String> sales) {
        // Every world gives the tracked user a balance of 12,500,000.
        return "{\"balances\":{\"Steve\":12500000},\"listings\":[" + String.join(",", listings)
                + "],\"transactions\":[" + String.join(",", sales) + "]}";
    }
}
