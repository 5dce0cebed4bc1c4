/* Stand-in for the DonutSMP web API (auction listings, transactions, player stats) and for a Discord
   webhook, as a plain HTTP server on loopback. Its answers come from a data.json that is read again on
   every request (see stubs/data.json and the README):
     {"listings": [entry...], "transactions": [entry...], "balances": {"name": money}}
   An entry has the API's shape (item.id, item.count, item.display_name, item.enchants.enchantments.levels,
   price, seller.name, time_left; a sale also unixMillisDateSold, or "sold_seconds_ago" counted back from
   the server's start). A listing's time_left is the time in ms it has left at the server's start and is
   served less the time since, as the live API counts it down; a listing whose time has run out is no
   longer listed. Start: java -cp <classpath> stubs.api.DonutApiServer <port> <data.json> <api key> */
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

public final class DonutApiServer {
    private static final int PAGE_SIZE = 45;

    private DonutApiServer() {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2], System.out::println);
        System.out.println("DonutSMP API stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + " (webhooks: /api/webhooks/...)");
    }

    /** Starts the server; each webhook body received is handed to webhooks as one line. */
    public static HttpServer start(int port, Path data, String apiKey, Consumer<String> webhooks) throws IOException {
        long started = System.currentTimeMillis();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/", ex -> {
            try {
                if (!("Bearer " + apiKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    reply(ex, 401, error("Invalid or missing API key"));
                    return;
                }
                JsonObject db;
                try {
                    db = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
                } catch (Exception e) {
                    reply(ex, 500, error("data file unreadable: " + e.getMessage()));
                    return;
                }
                route(ex, db, started);
            } finally {
                ex.close();
            }
        });
        server.createContext("/api/webhooks/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            webhooks.accept("webhook " + ex.getRequestURI().getPath() + " " + body.replaceAll("\\s*\\R\\s*", " "));
            // Every request under this path gets 204 with no body, whatever its method, webhook
            // id, token or body. Discord also answers a plain execute with 204, but with
            // ?wait=true it returns 200 and the created message, and it rejects an unknown webhook
            // or an empty message with an error.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    private static void route(HttpExchange ex, JsonObject db, long started) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        // ["", "v1", "auction", "list", "1"] or ["", "v1", "stats", "name"]
        if (parts.length == 5 && parts[2].equals("auction") && (parts[3].equals("list") || parts[3].equals("transactions"))) {
            int page;
            try {
                page = Integer.parseInt(parts[4]);
            } catch (NumberFormatException e) {
                reply(ex, 400, error("Bad page"));
                return;
            }
            List<JsonObject> entries = parts[3].equals("list") ? listings(db, body(ex), started) : sales(db, started);
            JsonArray result = new JsonArray();
            entries.stream().skip((long) Math.max(0, page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(result::add);
            JsonObject out = new JsonObject();
            out.add("result", result);
            reply(ex, 200, out);
        } else if (parts.length == 4 && parts[2].equals("stats")) {
            JsonObject balances = db.has("balances") ? db.getAsJsonObject("balances") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : balances.entrySet()) {
                if (e.getKey().equalsIgnoreCase(parts[3])) {
                    JsonObject result = new JsonObject();
                    result.add("money", e.getValue());
                    JsonObject out = new JsonObject();
                    out.add("result", result);
                    reply(ex, 200, out);
                    return;
                }
            }
            reply(ex, 404, error("Unknown player"));
        } else {
            reply(ex, 404, error("Not found"));
        }
    }

    /** Listings matching "search" (item id or display name), ordered by "sort"; time_left counts down. */
    private static List<JsonObject> listings(JsonObject db, JsonObject query, long started) {
        String search = query.has("search") ? query.get("search").getAsString().toLowerCase(Locale.ROOT) : "";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : objects(db, "listings")) {
            JsonObject item = e.has("item") ? e.getAsJsonObject("item") : new JsonObject();
            String text = (string(item, "id") + " " + string(item, "display_name")).toLowerCase(Locale.ROOT);
            if (!text.contains(search)) continue;
            JsonObject listing = e.deepCopy();
            if (listing.has("time_left")) {
                long left = number(listing, "time_left") - (System.currentTimeMillis() - started);
                if (left <= 0) continue;
                listing.addProperty("time_left", left);
            }
            out.add(listing);
        }
        String sort = query.has("sort") ? query.get("sort").getAsString() : "";
        Comparator<JsonObject> order = switch (sort) {
            case "lowest_price" -> Comparator.comparingLong(e -> number(e, "price"));
            case "highest_price" -> Comparator.comparingLong((JsonObject e) -> number(e, "price")).reversed();
            case "recently_listed" -> Comparator.comparingLong((JsonObject e) -> number(e, "time_left")).reversed();
            case "last_listed" -> Comparator.comparingLong(e -> number(e, "time_left"));
            default -> null;
        };
        if (order != null) out.sort(order);
        return out;
    }

    /** Sales, newest first; "sold_seconds_ago" becomes unixMillisDateSold. */
    private static List<JsonObject> sales(JsonObject db, long started) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : objects(db, "transactions")) {
            JsonObject sale = e.deepCopy();
            if (sale.has("sold_seconds_ago")) {
                sale.addProperty("unixMillisDateSold", started - number(sale, "sold_seconds_ago") * 1000);
                sale.remove("sold_seconds_ago");
            }
            out.add(sale);
        }
        out.sort(Comparator.comparingLong((JsonObject e) -> number(e, "unixMillisDateSold")).reversed());
        return out;
    }

    private static List<JsonObject> objects(JsonObject db, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (db.has(name)) for (JsonElement e : db.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static long number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
