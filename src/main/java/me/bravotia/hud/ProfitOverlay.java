package me.bravotia.hud;

import java.util.ArrayList;
import java.util.List;

import me.bravotia.config.Config;
import me.bravotia.core.Monitor;
import me.bravotia.util.Format;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * A small HUD overlay showing your grind's earning rate, built from inventory
 * gains valued against the price table.
 */
public final class ProfitOverlay {

    private ProfitOverlay() {}

    /**
     * Draws only when both config flags are on and a player and world are loaded.
     */
    public static void render(class_332 ctx, class_9779 tickCounter) {
        if (!Config.get().hudEnabled || !Config.get().profitHud) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        class_327 tr = client.field_1772;
        ProfitTracker.Stats stats = ProfitTracker.stats();

        // The 1 ms floor avoids dividing by zero. Capping at the window lets early sessions scale
        // from their elapsed time. For example, 1000 earned two minutes in gives 1000 × 3600000 /
        // 120000 = 30000 per hour. Past five minutes the divisor stays at 300000, so 1000 gives
        // 12000.
        long sessionMs = Math.max(1, System.currentTimeMillis() - ProfitTracker.sessionStart());
        long evalMs = Math.min(sessionMs, ProfitTracker.WINDOW_MS);
        long perHour = Math.round(stats.windowEarnings * (3_600_000.0 / evalMs));

        List<String> lines = new ArrayList<>();
        lines.add("§e§lGrinder Profit");
        lines.add("§f$/hr (5m): §a" + Format.money(perHour));
        lines.add("§fSession: §a" + Format.money(stats.sessionEarnings)
                + " §7(" + Format.duration(System.currentTimeMillis() - ProfitTracker.sessionStart()) + ")");

        long soldToday = Monitor.ahSoldToday();
        // The AH line appears only after a positive amount.
        if (soldToday > 0) lines.add("§fAH sold: §a" + Format.money(soldToday));

        // Current balance and its change since joining.
        Long bal = ProfitTracker.balanceNow();
        if (bal != null) {
            Long delta = ProfitTracker.balanceDelta();
            // Non-negative changes get a green plus. Negative ones get only the red code, so any
            // minus sign comes from the formatted amount.
            String d = delta == null ? ""
                    : " §7(" + (delta >= 0 ? "§a+" : "§c") + Format.money(delta) + "§7)";
            lines.add("§fBalance: §a" + Format.money(bal) + d);
        }

        lines.add("§fItems/min: §b" + String.format("%.0f", stats.itemsPerMin));

        if (!stats.topItems.isEmpty()) {
            int n = 1;
            // topItems arrives sorted highest first and holds at most three entries, so n ranks
            // them 1 to 3.
            for (var e : stats.topItems.entrySet()) {
                lines.add("§7" + n + ". §f" + Format.prettyItem(e.getKey()) + " §a" + Format.money(e.getValue()));
                n++;
            }
        }
        // Shown only while no item has a configured price, since earnings stay zero until one
        // does.
        if (!ProfitTracker.hasAnyPrice()) {
            lines.add("§8/bravotia price <item> <each>");
        }

        int pad = 5;
        int width = 0;
        for (String line : lines) width = Math.max(width, tr.method_1727(line));
        width += pad * 2;
        // Each line takes 11 pixels plus 8 for padding, so six lines give a 74-pixel box. The
        // width is the widest line plus 5 on each side.
        int height = lines.size() * 11 + 8;
        int x = 6, y = 6;
        ctx.method_25294(x, y, x + width, y + height, 0x90000000);
        int ly = y + pad;
        for (String line : lines) {
            ctx.method_51433(tr, line, x + pad, ly, 0xFFFFFF, true);
            ly += 11;
        }
    }
}
