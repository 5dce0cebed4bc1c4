/*
 * Registers a client-side Brigadier command tree under /bravotia. Its subcommands read and change
 * the shared Config object, call Config.save() after most changes, and reply through feedback.
 * Most branches finish at once: they flip a flag or edit a map. The balance branch and price auto
 * instead pass a callback to DonutApi and reply from inside it, so those replies can arrive after
 * the command has returned. Item arguments go through normalize and then resolveItem, so watch and
 * itemPrices keys are stored as full registry ids, while unwatch and unprice remove entries by
 * lowercase substring.
 */
package me.bravotia.command;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.mojang.brigadier.arguments.StringArgumentType;

import me.bravotia.config.Config;
import me.bravotia.core.Alerts;
import me.bravotia.core.Monitor;
import me.bravotia.core.PriceHistory;
import me.bravotia.util.Format;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1799;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/** /bravotia client commands: key, webhook, watch, price, hud, test... */
public final class Commands {
    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private Commands() {}

    /**
     * Adds a listener to the Fabric client command callback, and that listener builds the whole
     * tree on the dispatcher it is given. Each executes returns 1 when it accepts the input and 0
     * when it rejects it, which is the Brigadier result value.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(literal("bravotia")
            .then(literal("settings").executes(ctx -> {
                // open the screen on the client thread
                var mc = class_310.method_1551();
                // SettingsScreen gets null as its argument, and the screen switch is queued
                // through method_18858 instead of being run inside the command handler.
                mc.method_18858(() -> mc.method_1507(new me.bravotia.hud.SettingsScreen(null)));
                return 1;
            }))

            // key comes from running /api on DonutSMP
            .then(literal("api")
                .then(argument("key", StringArgumentType.string()).executes(ctx -> {
                    // string() accepts one word or a quoted string, so trim removes spaces that a
                    // quoted key could carry around it.
                    Config.get().apiKey = StringArgumentType.getString(ctx, "key").trim();
                    Config.save();
                    feedback(ctx.getSource(), "API key saved. Polling live.");
                    return 1;
                })))

            // Discord webhook for alerts
            .then(literal("webhook")
                .then(argument("url", StringArgumentType.greedyString()).executes(ctx -> {
                    // greedyString takes the rest of the input, so the ':' and '/' in a URL are
                    // accepted, which word() would reject.
                    Config.get().webhookUrl = StringArgumentType.getString(ctx, "url").trim();
                    Config.save();
                    feedback(ctx.getSource(), "Discord webhook saved. Test it: /bravotia test");
                    return 1;
                })))

            // username to track; when blank the session name is used
            .then(literal("me")
                .then(argument("username", StringArgumentType.word()).executes(ctx -> {
                    // word() already rules out spaces, so trim changes little here.
                    // Monitor.reset() runs only after the new name is stored and saved.
                    Config.get().username = StringArgumentType.getString(ctx, "username").trim();
                    Config.save();
                    Monitor.reset();
                    feedback(ctx.getSource(), "Tracking username: " + Config.get().username);
                    return 1;
                })))

            // watch <item> <max-each>
            .then(literal("watch")
                .then(argument("item", StringArgumentType.word()).suggests((ctx, b) ->
                        class_2172.method_9265(itemKeywords(), b))
                    .then(argument("maxEach", StringArgumentType.string()).executes(ctx -> {
                        // normalize lowercases the keyword, for example "Diamond" becomes
                        // "diamond". A null from Format.parseMoney means the price text was
                        // rejected, and in that case nothing is stored.
                        String kw = normalize(StringArgumentType.getString(ctx, "item"));
                        Long max = Format.parseMoney(StringArgumentType.getString(ctx, "maxEach"));
                        if (max == null) { feedback(ctx.getSource(), "§cBad price. Use 9.9k / 2m / 500."); return 0; }
                        // If the registry has a path exactly equal to the keyword, that path is
                        // the shortest match, so "diamond" resolves to its own full id.
                        String id = resolveItem(kw);
                        // put replaces any earlier limit for the same id, so running watch again
                        // for an item updates its max.
                        Config.get().watch.put(id, max);
                        Config.save();
                        feedback(ctx.getSource(), "Watching " + id + " at max " + Format.money(max) + "/ea.");
                        return 1;
                    }))))

            .then(literal("unwatch")
                .then(argument("item", StringArgumentType.word())
                    .suggests((ctx, b) -> class_2172.method_9265(shortNames(Config.get().watch.keySet()), b))
                    .executes(ctx -> {
                        String kw = StringArgumentType.getString(ctx, "item").toLowerCase(java.util.Locale.ROOT);
                        // Matching is a lowercase substring test on the whole stored id, so
                        // "ingot" removes every watched id that contains it, for example both an
                        // iron and a netherite entry. removeIf on keySet deletes those entries
                        // from the map itself.
                        boolean removed = Config.get().watch.keySet().removeIf(k -> k.toLowerCase(java.util.Locale.ROOT).contains(kw));
                        // The config is saved even when nothing was removed.
                        Config.save();
                        feedback(ctx.getSource(), removed ? "Removed watch." : "No watch matched.");
                        return 1;
                    })))

            // price <item> <each>: what you value it at
            .then(literal("price")
                .then(argument("item", StringArgumentType.string()).suggests((ctx, b) ->
                        class_2172.method_9265(itemKeywords(), b))
                    .then(argument("each", StringArgumentType.string()).executes(ctx -> {
                        // Unlike watch, this argument uses string(), so a quoted name with spaces
                        // works. normalize then turns "Totem Of Undying" into "totem_of_undying".
                        String kw = normalize(StringArgumentType.getString(ctx, "item"));
                        String raw = StringArgumentType.getString(ctx, "each");
                        // 'auto' averages the cheapest matching live AH listings
                        if (raw.equalsIgnoreCase("auto")) {
                            feedback(ctx.getSource(), "Fetching AH price for '" + kw + "'...");
                            priceAuto(kw, ctx.getSource());
                            return 1;
                        }
                        Long each = Format.parseMoney(raw);
                        if (each == null) { feedback(ctx.getSource(), "§cBad price. Use 9.9k / 2m / 500 or 'auto'."); return 0; }
                        String id = resolveItem(kw);
                        // As with watch, an existing price for the same resolved id is
                        // overwritten.
                        Config.get().itemPrices.put(id, each);
                        Config.save();
                        feedback(ctx.getSource(), "Priced " + id + " at " + Format.money(each) + "/ea.");
                        return 1;
                    }))))

            .then(literal("unprice")
                .then(argument("item", StringArgumentType.word())
                    .suggests((ctx, b) -> class_2172.method_9265(shortNames(Config.get().itemPrices.keySet()), b))
                    .executes(ctx -> {
                        String kw = StringArgumentType.getString(ctx, "item").toLowerCase(java.util.Locale.ROOT);
                        boolean removed = Config.get().itemPrices.keySet().removeIf(k -> k.toLowerCase(java.util.Locale.ROOT).contains(kw));
                        Config.save();
                        feedback(ctx.getSource(), removed ? "Removed price." : "No price matched.");
                        return 1;
                    })))

            .then(literal("hud")
                .then(literal("toggle").executes(ctx -> {
                    // Each hud subcommand flips one boolean, saves, and reports the new state.
                    // Running it twice restores the original value.
                    Config.get().hudEnabled = !Config.get().hudEnabled;
                    Config.save();
                    feedback(ctx.getSource(), "HUD: " + (Config.get().hudEnabled ? "on" : "off"));
                    return 1;
                }))
                .then(literal("profit").executes(ctx -> {
                    Config.get().profitHud = !Config.get().profitHud;
                    Config.save();
                    feedback(ctx.getSource(), "Profit panel: " + (Config.get().profitHud ? "on" : "off"));
                    return 1;
                }))
                .then(literal("toasts").executes(ctx -> {
                    Config.get().toastsEnabled = !Config.get().toastsEnabled;
                    Config.save();
                    feedback(ctx.getSource(), "Toasts: " + (Config.get().toastsEnabled ? "on" : "off"));
                    return 1;
                }))
                .then(literal("sound").executes(ctx -> {
                    Config.get().soundEnabled = !Config.get().soundEnabled;
                    Config.save();
                    feedback(ctx.getSource(), "Sound: " + (Config.get().soundEnabled ? "on" : "off"));
                    return 1;
                })))

            // undercut threshold, in percent below your price
            .then(literal("undercut")
                .then(argument("percent", StringArgumentType.string()).executes(ctx -> {
                    try {
                        // '%' is replaced by a space and then trimmed, so "5%" and "%5" both parse
                        // as 5. A '%' in the middle, as in "5%0", leaves "5 0", which throws and
                        // is caught below.
                        double pct = Double.parseDouble(
                                StringArgumentType.getString(ctx, "percent").replace('%', ' ').trim());
                        // Accepts any value above 0 up to and including 90, fractions such as 12.5
                        // among them.
                        if (pct <= 0 || pct > 90) {
                            feedback(ctx.getSource(), "§cUse 1-90 (percent).");
                            return 0;
                        }
                        Config.get().undercutPercent = pct;
                        Config.save();
                        feedback(ctx.getSource(), "Undercut threshold: " + pct + "% below your price.");
                        return 1;
                    } catch (NumberFormatException e) {
                        feedback(ctx.getSource(), "§cUse 1-90 (percent).");
                        return 0;
                    }
                })))

            // 24h price direction for an item
            .then(literal("trend")
                .then(argument("item", StringArgumentType.word())
                    .suggests((ctx, b) -> class_2172.method_9265(shortNames(Config.get().itemPrices.keySet()), b))
                    .executes(ctx -> {
                        // The keyword goes through the same normalize and resolveItem path as
                        // price, so it looks up history under the same full id that price stores.
                        String id = resolveItem(normalize(StringArgumentType.getString(ctx, "item")));
                        // trendTag is given the current time in milliseconds. A null result is
                        // shown as flat or no data.
                        String tag = PriceHistory.trendTag(id, System.currentTimeMillis());
                        feedback(ctx.getSource(), id + " 24h: " + (tag == null ? "flat / no data yet" : tag));
                        return 1;
                    })))

            // current balance and the change this session
            .then(literal("balance").executes(ctx -> {
                feedback(ctx.getSource(), "Fetching balance...");
                // The balance arrives through a callback, so the "Fetching" line always prints
                // first. The ctx captured here is still used to reply once the callback runs.
                me.bravotia.api.DonutApi.fetchBalance(username(), bal -> {
                    if (bal == null) {
                        feedback(ctx.getSource(), "§cNo balance in API response (check /bravotia me <name>).");
                        return;
                    }
                    // The new balance is stored before balanceDelta is read, so the delta includes
                    // this reading. A '+' is added only for a delta of zero or more. For example,
                    // 1500 shows as "session +" followed by Format.money(1500).
                    me.bravotia.hud.ProfitTracker.setBalance(bal);
                    Long delta = me.bravotia.hud.ProfitTracker.balanceDelta();
                    feedback(ctx.getSource(), "Balance: " + Format.money(bal)
                            + (delta == null ? "" : " (session " + (delta >= 0 ? "+" : "")
                            + Format.money(delta) + ")"));
                });
                return 1;
            }))

            .then(literal("profit").then(literal("reset").executes(ctx -> {
                me.bravotia.hud.ProfitTracker.reset();
                feedback(ctx.getSource(), "Profit session reset.");
                return 1;
            })))

            .then(literal("alerts")
                .then(literal("sold").executes(ctx -> { Config.get().soldAlerts = !Config.get().soldAlerts; Config.save(); return 1; }))
                .then(literal("undercut").executes(ctx -> { Config.get().undercutAlerts = !Config.get().undercutAlerts; Config.save(); return 1; }))
                .then(literal("watch").executes(ctx -> {
                    Config.get().watchAlerts = !Config.get().watchAlerts;
                    Config.save();
                    feedback(ctx.getSource(), "Watch alerts: " + (Config.get().watchAlerts ? "on" : "off"));
                    return 1;
                })))

            // toggle the flip radar
            .then(literal("flips").executes(ctx -> {
                // The reply also shows flipMinPercent and flipMinProfit, which this command only
                // reads and never changes.
                Config.get().flipAlerts = !Config.get().flipAlerts;
                Config.save();
                feedback(ctx.getSource(), "Flip radar: "
                        + (Config.get().flipAlerts ? "on" : "off")
                        + "  min " + Config.get().flipMinPercent + "% / "
                        + Format.money(Config.get().flipMinProfit));
                return 1;
            }))

            .then(literal("flipassistant").executes(ctx -> {
                var mc = class_310.method_1551();
                mc.method_18858(() -> mc.method_1507(new me.bravotia.hud.FlipAssistantScreen(null)));
                return 1;
            }))

            // inventory value from known prices
            .then(literal("worth").executes(ctx -> {
                var player = class_310.method_1551().field_1724;
                // When the client holds no player object, the command returns 0 and prints
                // nothing.
                if (player == null) return 0;
                // NetWorth.of walks the player's inventory and returns a total, counts of priced
                // and unpriced stacks, and the top lines. Each top line is printed as pretty name,
                // count and value.
                me.bravotia.hud.NetWorth.Result r = me.bravotia.hud.NetWorth.of(player.method_31548());
                feedback(ctx.getSource(), "Inventory " + Format.money(r.total())
                        + "  priced " + r.pricedStacks() + "  no price " + r.skippedStacks());
                for (me.bravotia.hud.NetWorth.Line line : r.top()) {
                    feedback(ctx.getSource(), Format.prettyItem(line.itemId()) + " x"
                            + line.count() + "  " + Format.money(line.value()));
                }
                return 1;
            }))

            .then(literal("hand").executes(ctx -> {
                var player = class_310.method_1551().field_1724;
                // Same no-player guard as worth. An empty held stack is reported and also returns
                // 0.
                if (player == null) return 0;
                class_1799 stack = player.method_6047();
                if (stack.method_7960()) {
                    feedback(ctx.getSource(), "Hand empty.");
                    return 0;
                }

                String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                // The resale floor is looked up by the stack fingerprint rather than the plain id,
                // so two stacks of the same item with different fingerprints get separate floors.
                String fingerprint = me.bravotia.hud.PriceTooltip.fingerprint(stack, id);
                var quote = me.bravotia.hud.PriceTooltip.quote(stack);
                Long floor = Monitor.resaleFloor(fingerprint);

                feedback(ctx.getSource(), stack.method_7964().getString() + " x" + stack.method_7947());
                if (quote != null) {
                    feedback(ctx.getSource(), "AH ask " + Format.money(quote.minUnit()) + "/ea"
                            + "  avg " + Format.money(quote.avgUnit()));
                } else {
                    feedback(ctx.getSource(), "No live AH ask yet.");
                }

                // With no floor, the ask line above is the last reply, and the command still
                // counts as successful.
                if (floor == null) {
                    feedback(ctx.getSource(), "No recent sale for this enchant set.");
                    return 1;
                }

                feedback(ctx.getSource(), "Recent sale floor " + Format.money(floor) + "/ea");
                // Example: a floor of 12,000 against a lowest ask of 10,000 gives a reported
                // spread of 2,000. When there is no quote, no comparison line is printed.
                if (quote != null && floor > quote.minUnit()) {
                    long spread = floor - quote.minUnit();
                    feedback(ctx.getSource(), "Spread +" + Format.money(spread)
                            + ". Cheap ask vs what actually sold.");
                } else if (quote != null) {
                    feedback(ctx.getSource(), "Ask is at or above recent sales. Don't chase it.");
                }
                return 1;
            }))

            .then(literal("test").executes(ctx -> {
                Alerts.test();
                // Alerts.test() runs first; the text lists the four channels the test alert is
                // meant to reach.
                feedback(ctx.getSource(), "Fired a test alert (chat + toast + sound + webhook).");
                return 1;
            }))

            .then(literal("status").executes(ctx -> {
                Config c = Config.get();
                // isBlank is called directly on apiKey, webhookUrl and username, so this branch
                // relies on those fields not being null.
                feedback(ctx.getSource(), "key: " + (c.apiKey.isBlank() ? "§cnot set" : "§aset")
                        + " §7| webhook: " + (c.webhookUrl.isBlank() ? "§cnot set" : "§aset")
                        + " §7| tracking: " + (c.username.isBlank() ? "(session name)" : c.username));
                feedback(ctx.getSource(), "watched: " + c.watch.size()
                        + " §7| priced: " + c.itemPrices.size()
                        + " §7| polls: " + c.pollTxnSeconds + "s/" + c.pollListingsSeconds + "s");
                return 1;
            }))

            .executes(ctx -> {
                feedback(ctx.getSource(), "§e/bravotia api <key>§7 (get key: run §f/api§7 on DonutSMP)");
                feedback(ctx.getSource(), "§ewatch <item> <max> §7| §eprice <item> <each|auto> §7| §ewebhook <url>");
                feedback(ctx.getSource(), "§eflipassistant §7| §eflips §7| §eworth §7| §ehand §7| §estatus");
                return 1;
            })));
    }

    /**
     * Every reply carries the gold [BravoTia] prefix. The style is reset before msg, so each
     * message starts from default formatting.
     */
    private static void feedback(FabricClientCommandSource src, String msg) {
        src.sendFeedback(class_2561.method_43470("§6[BravoTia] §r")
                .method_10852(class_2561.method_43470(msg)));
    }

    private static String username() {
        // A configured name that is not blank wins. Otherwise the player's profile name is used,
        // and an empty string is returned when there is no player.
        String name = Config.get().username;
        if (name != null && !name.isBlank()) return name;
        var player = class_310.method_1551().field_1724;
        return player != null ? player.method_7334().getName() : "";
    }

    private static String normalize(String s) {
        // Example: "  Iron Ingot " becomes "iron_ingot", which matches the underscore style of
        // registry paths.
        return s.trim().toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
    }

    /** Maps a keyword to the item id with the shortest path containing it, or returns the keyword. */
    private static String resolveItem(String kw) {
        class_2960 best = null;
        // Every registry id is scanned and only the path is matched, so the namespace is ignored.
        // Because the test is a strict '<', the first of two equally short matches is kept. An
        // empty keyword matches every path, so the shortest path overall wins. The return value is
        // the full id string.
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            String path = id.method_12832();
            if (path.contains(kw) && (best == null || path.length() < best.method_12832().length()))
                best = id;
        }
        return best != null ? best.toString() : kw;
    }

    /** Stored ids as the word argument takes them: the path, without the namespace and colon. */
    private static java.util.List<String> shortNames(java.util.Collection<String> ids) {
        // Stream.toList gives an unmodifiable list, which is built fresh on each suggestion
        // request.
        return ids.stream().map(me.bravotia.api.AuctionEntry::shortName).toList();
    }

    private static java.util.List<String> itemKeywords() {
        // A fixed set of suggestions in a new list on each call. It is not taken from the
        // registry, and any keyword can still be typed.
        java.util.List<String> out = new java.util.ArrayList<>();
        out.add("elytra");
        out.add("netherite_ingot");
        out.add("totem_of_undying");
        out.add("rotten_flesh");
        out.add("iron_ingot");
        out.add("diamond");
        return out;
    }

    /** Pulls a few matching live AH listings and sets the price to their average unit cost. */
    private static void priceAuto(String kw, FabricClientCommandSource src) {
        // The listings are requested with first argument 1 and sort key "lowest_price". A null or
        // empty list ends the command with an error message and stores nothing.
        me.bravotia.api.DonutApi.fetchListings(1, "lowest_price", kw, list -> {
            if (list == null || list.isEmpty()) {
                feedback(src, "§cNo AH data returned for '" + kw + "'.");
                return;
            }
            java.util.List<me.bravotia.api.AuctionEntry> matches = new java.util.ArrayList<>();
            String matchedId = null;
            for (me.bravotia.api.AuctionEntry e : list) {
                // itemId is matched case-sensitively against the already lowercased keyword, while
                // the display name is lowercased before matching.
                boolean idMatch = e.itemId() != null && e.itemId().contains(kw);
                boolean nameMatch = e.display() != null && e.display().toLowerCase(java.util.Locale.ROOT).contains(kw);
                if (idMatch || nameMatch) {
                    // Listings with a non-positive count or unit price are skipped and do not
                    // count toward the five.
                    if (e.count() <= 0 || e.unitPrice() <= 0) continue;
                    matches.add(e);
                    // Only an id match sets matchedId, and only the first one does. Name-only
                    // matches never set it.
                    if (matchedId == null && idMatch) matchedId = e.itemId();
                }
                // This check sits outside the match test and stops the loop at five matches, so
                // the order of the returned list decides which five are averaged.
                if (matches.size() >= 5) break;
            }
            if (matches.isEmpty()) {
                feedback(src, "§cNo matching listings for '" + kw + "'.");
                return;
            }
            double sum = 0;
            for (me.bravotia.api.AuctionEntry e : matches) sum += e.unitPrice();
            // Example: unit prices 100, 110 and 120 sum to 330, and 330 / 3 gives 110. Math.round
            // rounds halves up, so 100 and 101 average to 101.
            long avg = Math.round(sum / matches.size());
            // When only display names matched, the keyword falls back to resolveItem, so the
            // stored key is still a registry id when one contains the keyword.
            String id = matchedId != null ? matchedId : resolveItem(kw);
            Config.get().itemPrices.put(id, avg);
            Config.save();
            feedback(src, "Priced " + id + " at " + Format.money(avg)
                    + "/ea (avg of " + matches.size() + " listings).");
        });
    }
}
