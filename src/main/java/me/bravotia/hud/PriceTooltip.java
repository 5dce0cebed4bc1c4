/*
 * Adds auction prices to item tooltips, using cached market quotes and the user's own configured
 * prices, and for a container stack adds a total value of its contents. register hooks the tooltip
 * event. Each tooltip call runs append for the hovered stack, then prices every inner stack of a
 * container through quote. append and quote look up the cache the same way: first by fingerprint
 * (the item id plus its sorted enchantments), then by the bare item id. This lets an enchanted
 * item and its plain form carry different prices. Nothing is stored here; each call reads
 * MarketCache and Config afresh.
 */
package me.bravotia.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.bravotia.api.AuctionEntry;
import me.bravotia.api.DonutApi;
import me.bravotia.config.Config;
import me.bravotia.core.MarketCache;
import me.bravotia.util.Format;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/** Appends the AH floor price to item tooltips, and a total value for shulkers. */
public final class PriceTooltip {

    private PriceTooltip() {}

    /**
     * Call once: every call registers one more listener, so each price line would then appear once
     * per registration.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (stack.method_7960()) return;
            // With no API key and an empty cache the tooltip is left alone, even when the user has
            // set a price of their own. With a key but no quotes, append still runs and adds only
            // the user's price, if any.
            if (DonutApi.keyMissing() && MarketCache.size() == 0) return;

            append(stack, lines);

            // Stacks without this container component stop after the single-item lines.
            class_9288 box = stack.method_57824(class_9334.field_49622);
            if (box == null) return;

            long total = 0;
            int priced = 0;
            for (class_1799 inner : box.method_59714()) {
                MarketCache.Quote q = quote(inner);
                if (q == null) continue;
                // Each inner stack adds its unit floor times its count. For example, a floor of
                // 150 on a stack of 16 adds 2400. Stacks with no quote add nothing and are not
                // counted in priced.
                total += q.minUnit() * inner.method_7947();
                priced++;
            }
            // A container holding only unpriced items gets no total line at all.
            if (priced > 0) {
                lines.add(class_2561.method_43470("Shulker worth " + Format.money(total) + " (" + priced + " priced)")
                        .method_27692(class_124.field_1065));
            }
        });
    }

    /**
     * Adds up to three lines: the AH floor, a bare-item floor for enchanted items, and the user's
     * own price. Returns without adding anything when none of the three sources has a value.
     */
    private static void append(class_1799 stack, List<class_2561> lines) {
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        String fingerprint = fingerprint(stack, itemId);

        MarketCache.Quote exact = MarketCache.forFingerprint(fingerprint);
        MarketCache.Quote plain = MarketCache.forItem(itemId);
        // The user's own price is keyed by bare item id only, so it ignores enchantments.
        Long mine = Config.get().itemPrices.get(itemId);

        if (exact == null && plain == null && mine == null) return;

        if (exact != null) {
            // Show the average too when it differs from the floor.
            String tag = exact.samples() > 1 && exact.minUnit() != exact.avgUnit()
                    ? "  avg " + Format.money(exact.avgUnit()) : "";
            // The colour test compares the two quote objects by reference: an enchanted item whose
            // fingerprint quote is a different object from the bare one gets the first colour. For
            // example, samples 3, min 100 and avg 120 gives "AH 100/ea  avg 120" with both amounts
            // money-formatted.
            lines.add(class_2561.method_43470("AH " + Format.money(exact.minUnit()) + "/ea" + tag)
                    .method_27692(exact != plain && hasEnchants(stack) ? class_124.field_1076 : class_124.field_1075));
        }
        // For an enchanted item priced by fingerprint, also show the bare item's floor when it differs.
        if (plain != null && exact != null && plain.minUnit() != exact.minUnit() && hasEnchants(stack)) {
            lines.add(class_2561.method_43470("Bare " + Format.money(plain.minUnit()) + "/ea").method_27692(class_124.field_1062));
        } else if (plain != null && exact == null) {
            // With no fingerprint quote, the bare floor fills the AH line. With both quotes but
            // equal floors, or with no enchantments, no bare line is shown.
            lines.add(class_2561.method_43470("AH " + Format.money(plain.minUnit()) + "/ea").method_27692(class_124.field_1075));
        }
        if (mine != null) {
            lines.add(class_2561.method_43470("Your price " + Format.money(mine) + "/ea").method_27692(class_124.field_1060));
        }
    }

    /** The effective unit price: exact enchant fingerprint first, bare item second. */
    public static MarketCache.Quote quote(class_1799 stack) {
        // Uses the same fingerprint-then-item lookup as append but ignores the user's prices. The
        // container total relies on it.
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        MarketCache.Quote exact = MarketCache.forFingerprint(fingerprint(stack, itemId));
        return exact != null ? exact : MarketCache.forItem(itemId);
    }

    /** itemId|<short enchant name><level>,... sorted by enchant id; just itemId when unenchanted. */
    public static String fingerprint(class_1799 stack, String itemId) {
        // Sorting by full enchant id makes the key independent of component order. For example,
        // sharpness 5 plus unbreaking 3 on a sword gives the item id, a bar, the short sharpness
        // name and 5, a comma, the short unbreaking name and 3, and a trailing comma.
        Map<String, Integer> enchants = enchants(stack);
        if (enchants.isEmpty()) return itemId;
        StringBuilder sb = new StringBuilder(itemId).append('|');
        enchants.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> sb.append(AuctionEntry.shortName(e.getKey())).append(e.getValue()).append(','));
        return sb.toString();
    }

    private static boolean hasEnchants(class_1799 stack) {
        return !enchants(stack).isEmpty();
    }

    /**
     * Reads the stack's enchantment component into id-to-level pairs in component order. A missing
     * or empty component gives an immutable empty map, and entries without a registry key are
     * skipped.
     */
    private static Map<String, Integer> enchants(class_1799 stack) {
        class_9304 comp = stack.method_57824(class_9334.field_49633);
        if (comp == null || comp.method_57543()) return Map.of();
        Map<String, Integer> out = new LinkedHashMap<>();
        for (var entry : comp.method_57534()) {
            entry.method_40230().ifPresent(key -> out.put(key.method_29177().toString(), comp.method_57536(entry)));
        }
        return out;
    }
}
