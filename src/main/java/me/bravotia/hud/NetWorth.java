package me.bravotia.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.bravotia.core.MarketCache;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/** Net-worth estimator: prices the player inventory (and the contents of containers in it,
 *  recursively) at the cached market minimums. */
public final class NetWorth {
    public record Line(String itemId, int count, long value) {}
    public record Result(long total, int pricedStacks, int skippedStacks, List<Line> top) {}

    private NetWorth() {}

    /** Player inventory: main grid + hotbar, offhand and armour. */
    public static Result of(class_1661 inv) {
        // Keyed by registry id in order first seen, so equal item types from different slots and
        // containers merge.
        Map<String, long[]> acc = new LinkedHashMap<>(); // id -> [count, value]
        int priced = 0, skipped = 0;
        List<class_1799> stacks = new ArrayList<>();
        // Main grid including hotbar, then offhand, then armour.
        stacks.addAll(inv.field_7547);
        stacks.addAll(inv.field_7544);
        stacks.addAll(inv.field_7548);
        for (class_1799 stack : stacks) {
            if (stack.method_7960()) continue;
            int[] tally = tally(stack, acc);
            priced += tally[0];
            skipped += tally[1];
        }
        long total = 0;
        List<Line> lines = new ArrayList<>();
        for (Map.Entry<String, long[]> e : acc.entrySet()) {
            total += e.getValue()[1];
            lines.add(new Line(e.getKey(), (int) e.getValue()[0], e.getValue()[1]));
        }
        lines.sort(Comparator.comparingLong(Line::value).reversed());
        // Only the five most valuable item types are kept; total still covers them all.
        if (lines.size() > 5) lines = new ArrayList<>(lines.subList(0, 5));
        return new Result(total, priced, skipped, lines);
    }

    /** Prices a stack, plus the contents of any container it holds, recursively.
     *  Returns {priced, skipped} stack counts. */
    private static int[] tally(class_1799 stack, Map<String, long[]> acc) {
        int priced = 0, skipped = 0;
        MarketCache.Quote q = PriceTooltip.quote(stack);
        // A stack with no quote counts as skipped, but its contents are still walked.
        if (q == null) skipped++;
        else {
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            long[] row = acc.computeIfAbsent(id, k -> new long[2]);
            row[0] += stack.method_7947();
            // Value is minimum unit price times stack count, e.g. 64 × 12 = 768.
            row[1] += q.minUnit() * stack.method_7947();
            priced++;
        }
        // Recurses into container contents, so a box in a box is counted at every level.
        class_9288 box = stack.method_57824(class_9334.field_49622);
        if (box != null) {
            for (class_1799 inner : box.method_59714()) {
                int[] innerTally = tally(inner, acc);
                priced += innerTally[0];
                skipped += innerTally[1];
            }
        }
        return new int[]{priced, skipped};
    }
}
