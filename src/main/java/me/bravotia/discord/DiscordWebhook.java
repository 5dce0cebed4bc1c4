/*
 * Builds a one-embed JSON body from a title, description and colour, then posts it with a shared
 * HttpClient to the URL read from Config. A blank URL, a URL the request builder rejects, a
 * transport error or a non-2xx status each ends quietly, with at most a debug log line. The caller
 * never sees an exception and never waits on the network.
 */
package me.bravotia.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import me.bravotia.BravoTia;
import me.bravotia.config.Config;

/** Posts alerts as one Discord embed to the configured webhook, off the client thread. */
public final class DiscordWebhook {
    private DiscordWebhook() {}

    /**
     * One client is reused for every post. The 10 s limit covers connecting only; each request
     * below adds its own 15 s limit on the whole exchange.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    /** Does nothing without a webhook URL; failures only reach the debug log. */
    public static void send(String title, String description, int rgb) {
        // Looked up on every call rather than kept here.
        String url = Config.get().webhookUrl;
        if (url == null || url.isBlank()) {
            return;
        }
        // The embed goes inside an "embeds" array, giving
        // {"embeds":[{"title":…,"description":…,"color":rgb}]}, the body ApiJobsTest job12 looks
        // for.
        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", rgb);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject body = new JsonObject();
        body.add("embeds", embeds);
        HttpRequest req;
        try {
            // trim() drops pasted surrounding whitespace. A malformed URL or a scheme other than
            // http/https throws IllegalArgumentException, which is caught below.
            req = HttpRequest.newBuilder(URI.create(url.trim()))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        } catch (IllegalArgumentException e) {
            BravoTia.LOGGER.debug("Discord webhook URL rejected: {}", e.toString());
            return;
        }
        // sendAsync returns at once, so send() does not block. The callback runs later on a client
        // thread, and the response body is discarded.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding()).whenComplete((resp, err) -> {
            if (err != null) {
                BravoTia.LOGGER.debug("Discord webhook error: {}", err.toString());
            } else if (resp.statusCode() / 100 != 2) {
                // Integer division keeps the hundreds digit: 204 / 100 = 2 passes silently, while
                // 429 / 100 = 4 is logged.
                BravoTia.LOGGER.debug("Discord webhook status {}", resp.statusCode());
            }
        });
    }
}
