/*
 * Sends authenticated GET requests to the auction listing, transaction and player-stats endpoints
 * through one shared HttpClient. Every public fetch checks the stored key, the failure backoff
 * window and the shared spacing gate before sending, and returns false without queuing anything
 * when blocked. Responses complete asynchronously; a 200 resets the backoff through resetBackoff,
 * failures extend it through noteFailure, and results reach the callback via
 * class_310.method_1551().execute. Listing and transaction callbacks run only after a 200
 * response, while balance callbacks also run, with null, on failure.
 */
package me.bravotia.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import me.bravotia.BravoTia;
import me.bravotia.config.Config;

import net.minecraft.class_310;

/**
 * Asynchronous DonutSMP API client.
 * https://api.donutsmp.net/v1/auction/list/{page} and /transactions/{page}.
 * Requests are spaced at least MIN_GAP_MS apart (~2.5 req/s) and back off
 * exponentially after failures. All callbacks run on the client thread;
 * fetches drop silently when throttled so user actions never pile up.
 */
public final class DonutApi {
    private DonutApi() {}

    public interface Callback {
        void accept(List<AuctionEntry> entries); // null => body could not be parsed
    }

    /**
     * The base URL can be replaced through the bravotia.api system property; paths beginning with
     * /v1 are appended to it directly.
     */
    private static final String BASE = System.getProperty("bravotia.api", "https://api.donutsmp.net");
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    private static final long MIN_GAP_MS = 400; // ~2.5 req/s self-imposed
    private static final long MAX_BACKOFF_MS = 5 * 60_000L;

    /** One global gate for all requests. */
    private static final Object GATE = new Object();
    /**
     * Claimed under GATE before each send, so at most one request starts per 400 ms window across
     * all three fetch methods; the slot is used up even if that request later fails.
     */
    private static long nextAllowedMs = 0;
    private static long backoffUntilMs = 0;
    private static int consecutiveFailures = 0;

    /** Auction listings page. Optional sort and search. Returns false if throttled/unconfigured. */
    public static boolean fetchListings(int page, String sort, String search, Callback cb) {
        return fetch(true, page, sort, search, cb);
    }

    /** Sold auction transactions page. Returns false if throttled/unconfigured. */
    public static boolean fetchTransactions(int page, Callback cb) {
        return fetch(false, page, null, null, cb);
    }

    public interface BalanceCallback {
        void accept(Long balance); // null => request failed or held no balance
    }

    /** Player balance via /v1/stats/{name}; callback on the client thread. Returns false when throttled/unconfigured. */
    public static boolean fetchBalance(String username, BalanceCallback cb) {
        String key = Config.get().apiKey;
        // A blank username is refused before the gate, so it costs no rate-limit slot.
        if (key == null || key.isBlank() || username == null || username.isBlank()) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now < backoffUntilMs) {
            return false;
        }
        synchronized (GATE) {
            if (now < nextAllowedMs) {
                return false;
            }
            nextAllowedMs = now + MIN_GAP_MS;
        }
        String url = BASE + "/v1/stats/" + URLEncoder.encode(username, StandardCharsets.UTF_8);
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Authorization", "Bearer " + key)
                .header("Accept", "application/json")
                .GET().build();
        AtomicBoolean done = new AtomicBoolean(false);
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            // On a transport error or any non-200 status the backoff is extended and the callback
            // still runs, with null.
            if (err != null || resp.statusCode() != 200) {
                noteFailure();
                class_310.method_1551().execute(() -> cb.accept(null));
                return;
            }
            // Stays null unless result.money is a number, so a 200 response without it reports
            // null yet still resets the backoff below.
            Long balance = null;
            try {
                JsonElement root = JsonParser.parseString(resp.body());
                if (root.isJsonObject()) {
                    JsonObject obj = root.getAsJsonObject();
                    if (obj.has("result") && obj.get("result").isJsonObject()) {
                        JsonObject result = obj.getAsJsonObject("result");
                        if (result.has("money") && result.get("money").isJsonPrimitive()
                                && result.get("money").getAsJsonPrimitive().isNumber()) {
                            balance = result.get("money").getAsLong();
                        }
                    }
                }
            } catch (Exception ignored) {
                // fall through with balance == null
            }
            resetBackoff();
            // Copied into a final local because balance is reassigned and the lambda can only
            // capture an effectively final variable.
            Long result = balance;
            class_310.method_1551().execute(() -> cb.accept(result));
        });
        return true;
    }

    private static boolean fetch(boolean listings, int page, String sort, String search, Callback cb) {
        String key = Config.get().apiKey;
        if (key == null || key.isBlank()) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now < backoffUntilMs) {
            return false;
        }
        String path;
        synchronized (GATE) {
            if (now < nextAllowedMs) {
                return false;
            }
            nextAllowedMs = now + MIN_GAP_MS;
            path = listings ? "/v1/auction/list/" : "/v1/auction/transactions/";
        }
        String url = BASE + path + page;
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Authorization", "Bearer " + key)
                .header("Accept", "application/json");
        boolean hasSort = sort != null;
        boolean hasSearch = search != null && !search.isBlank();
        // A whitespace-only search is left out of the JSON body, and a null sort is left out too.
        if (!hasSort && search == null) {
            b.GET();
        } else {
            // Sort and search are sent as a JSON body on a GET request.
            JsonObject body = new JsonObject();
            if (hasSort) {
                body.addProperty("sort", sort);
            }
            if (hasSearch) {
                body.addProperty("search", search);
            }
            b.header("Content-Type", "application/json")
                    .method("GET", HttpRequest.BodyPublishers.ofString(body.toString()));
        }
        AtomicBoolean done = new AtomicBoolean(false);
        HTTP.sendAsync(b.build(), HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            // Transport errors extend the backoff and are only logged at debug level; the callback
            // is not invoked.
            if (err != null) {
                noteFailure();
                BravoTia.LOGGER.debug("DonutSMP API error: {}", err.toString());
                return;
            }
            handleResponse(resp, listings, cb);
        });
        return true;
    }

    private static void handleResponse(HttpResponse<String> resp, boolean listings, Callback cb) {
        int status = resp.statusCode();
        // Rate limiting (429) and server errors extend the backoff with no log line and no
        // callback.
        if (status == 429 || status >= 500) {
            noteFailure();
            return;
        }
        if (status != 200) {
            noteFailure();
            // Logs at most the first 200 characters of the body.
            BravoTia.LOGGER.debug("DonutSMP API status {}: {}", status,
                    resp.body() == null ? "" : resp.body().substring(0, Math.min(200, resp.body().length())));
            return;
        }
        List<AuctionEntry> parsed;
        // Any exception while parsing, including one thrown for a malformed entry, becomes a null
        // list, and the backoff is reset anyway because the server answered 200.
        try {
            parsed = AuctionEntry.parseResult(JsonParser.parseString(resp.body()));
        } catch (Exception e) {
            parsed = null;
        }
        resetBackoff();
        List<AuctionEntry> result = parsed;
        class_310.method_1551().execute(() -> cb.accept(result));
    }

    private static void noteFailure() {
        synchronized (GATE) {
            consecutiveFailures++;
            // Backoff doubles from 15 s per consecutive failure: 1 gives 15 s, 2 gives 30 s, 5
            // gives 240 s, and from 6 on the factor stays at 32, giving 480 s, which
            // MAX_BACKOFF_MS caps at 300 s.
            long backoff = Math.min(MAX_BACKOFF_MS, 15_000L * (1L << Math.min(5, consecutiveFailures - 1)));
            backoffUntilMs = System.currentTimeMillis() + backoff;
        }
    }

    private static void resetBackoff() {
        synchronized (GATE) {
            consecutiveFailures = 0;
            backoffUntilMs = 0;
        }
    }

    /**
     * Null and blank keys both count as missing, the same test the fetch methods apply before
     * sending.
     */
    public static boolean keyMissing() {
        String k = Config.get().apiKey;
        return k == null || k.isBlank();
    }
}
