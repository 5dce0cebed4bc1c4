/*
 * Shows the flip candidates from Monitor.flipCandidates as a paged list of item rows, each with a
 * button that copies the candidate's search text to the clipboard. The init method builds the
 * buttons, and rebuild clears them and runs init again. Paging, sort changes and a timer every 20
 * ticks all call rebuild, so the candidate list is fetched again and the page index is clamped
 * again each time. The init method, the render method and the tooltip loop all place rows at the
 * same spots: 64 + 54·index from the top of the page. That keeps buttons, panels and the hover
 * area lined up.
 */
package me.bravotia.hud;

import java.util.List;
import java.util.Locale;

import me.bravotia.api.AuctionEntry;
import me.bravotia.config.Config;
import me.bravotia.core.FlipBook;
import me.bravotia.core.Monitor;
import me.bravotia.util.Format;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class FlipAssistantScreen extends class_437 {
    private final class_437 parent;
    private List<FlipBook.Candidate> entries = List.of();
    private int page, perPage, left, panelWidth, ticks;
    private String copiedKey;
    private FlipBook.Sort sort;
    private class_4185 previous, next;

    public FlipAssistantScreen(class_437 parent) {
        super(class_2561.method_43471("bravotia.flip.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        sort = FlipBook.Sort.fromId(Config.get().flipSort);
        entries = Monitor.flipCandidates();
        // The panel is at most 740 wide, keeps a 12-pixel margin on each side of narrow screens,
        // and is centred by the next line.
        panelWidth = Math.min(740, this.field_22789 - 24);
        left = (this.field_22789 - panelWidth) / 2;
        // The row count comes from the height left after 116 pixels of header and footer, clamped
        // to 1..5. For example, a height of 300 gives 184/54 = 3 rows, and a height of 480 gives
        // 6, clamped to 5.
        perPage = Math.max(1, Math.min(5, (this.field_22790 - 116) / 54));
        // The page is clamped after the list shrinks. With 7 entries and 3 per page, the last
        // index is 6/3 = 2. With no entries, Java truncates -1/3 to 0, so the page becomes 0.
        page = Math.min(page, Math.max(0, (entries.size() - 1) / perPage));
        int start = page * perPage;
        for (int i = start; i < Math.min(start + perPage, entries.size()); i++) {
            FlipBook.Candidate candidate = entries.get(i);
            int y = 64 + ((i - start) * 54);
            method_37063(class_4185.method_46430(class_2561.method_43471(
                    candidate.key().equals(copiedKey) ? "bravotia.flip.copied" : "bravotia.flip.copy"), b -> {
                // The list is checked again at click time, so a candidate that has left the feed
                // since the last rebuild disables its button instead of copying stale text.
                boolean fresh = Monitor.flipCandidates().stream().anyMatch(c -> c.key().equals(candidate.key()));
                if (!fresh) {
                    b.method_25355(class_2561.method_43471("bravotia.flip.expired"));
                    b.field_22763 = false;
                } else {
                    field_22787.field_1774.method_1455(candidate.searchText());
                    // copiedKey outlives rebuilds, so the row keeps its "copied" label on later
                    // refreshes as long as its key is still listed.
                    copiedKey = candidate.key();
                    b.method_25355(class_2561.method_43471("bravotia.flip.copied"));
                }
            }).method_46434(left + panelWidth - 84, y + 12, 76, 20).method_46431());
        }
        previous = method_37063(class_4185.method_46430(class_2561.method_43471("bravotia.flip.previous"),
                b -> { page--; rebuild(); }).method_46434(left, this.field_22790 - 32, 76, 20).method_46431());
        next = method_37063(class_4185.method_46430(class_2561.method_43471("bravotia.flip.next"),
                b -> { page++; rebuild(); }).method_46434(left + 82, this.field_22790 - 32, 76, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43469("bravotia.flip.sort", class_2561.method_43471("bravotia.flip.sort." + sort.id())),
                b -> {
                    // The new sort is written to Config and saved before rebuild, because init
                    // reads the sort back from Config.
                    sort = sort.next();
                    Config.get().flipSort = sort.id();
                    Config.save();
                    rebuild();
                }).method_46434(left + 164, this.field_22790 - 32, 110, 20).method_46431());
        previous.field_22763 = page > 0;
        // With 7 entries, 3 per page and page 2, the check is 9 < 7, which is false, so Next is
        // disabled.
        next.field_22763 = (page + 1) * perPage < entries.size();
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(left + panelWidth - 76, this.field_22790 - 32, 76, 20).method_46431());
    }

    private void rebuild() {
        // Clearing first stops each rebuild from stacking a second set of buttons.
        method_37067();
        method_25426();
    }

    /** Rebuilds every second so the candidate list stays current while open. */
    @Override
    public void method_25393() {
        // At 20 ticks per second, this rebuilds the list about once a second.
        if (++ticks % 20 == 0) rebuild();
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float delta) {
        // No default background; render fills the whole screen itself.
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // An opaque fill over the whole screen takes the place of the suppressed default
        // background.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF10141D);
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFC85A);
        drawClipped(g, class_2561.method_43471("bravotia.flip.manual"), left, 29, panelWidth, 0xFFADB8CB);
        drawClipped(g, class_2561.method_43471("bravotia.flip.risk"), left, 42, panelWidth, 0xFFADB8CB);

        int start = page * perPage;
        if (entries.isEmpty()) {
            drawClipped(g, class_2561.method_43471("bravotia.flip.empty"), left + 8, 78, panelWidth - 16, 0xFFADB8CB);
            drawClipped(g, class_2561.method_43471("bravotia.flip.empty_hint"), left + 8, 94, panelWidth - 16, 0xFFADB8CB);
        }
        for (int i = start; i < Math.min(start + perPage, entries.size()); i++) {
            FlipBook.Candidate candidate = entries.get(i);
            AuctionEntry e = candidate.listing();
            int y = 64 + ((i - start) * 54);
            g.method_25294(left, y, left + panelWidth, y + 48, 0xFF1D2635);
            g.method_25294(left, y, left + 2, y + 48, 0xFFFFC85A);
            // An item id that cannot be parsed gives null here, and the row is drawn without an
            // icon.
            class_2960 id = class_2960.method_12829(e.itemId());
            if (id != null) g.method_51427(new class_1799(class_7923.field_41178.method_10223(id)), left + 7, y + 8);
            int x = left + 29, available = panelWidth - 118;
            drawClipped(g, class_2561.method_43470((i + 1) + ". " + e.titled() + " x" + e.count()), x, y + 6, available, 0xFFFFFFFF);
            drawClipped(g, class_2561.method_43469("bravotia.flip.costs", Format.money(e.price()),
                    Format.money(candidate.resaleTotal())), x, y + 19, available, 0xFFADB8CB);
            drawClipped(g, class_2561.method_43469("bravotia.flip.profit", Format.money(candidate.profit()),
                    String.format(Locale.ROOT, "%.1f", candidate.marginPercent()), candidate.saleSamples()),
                    x, y + 32, available, 0xFF73DCAF);
        }
        g.method_27534(this.field_22793,
                class_2561.method_43469("bravotia.flip.page", page + 1, Math.max(1, (entries.size() + perPage - 1) / perPage)),
                this.field_22789 / 2, this.field_22790 - 45, 0xFFADB8CB);
        long listingsAt = FlipBook.listingsObservedAt(), salesAt = FlipBook.salesObservedAt();
        long nowMs = System.currentTimeMillis();
        // Until both the listings feed and the sales feed have been seen, a waiting notice is
        // shown. After that, each age is shown in whole seconds, clamped at zero against clock
        // skew.
        class_2561 data = listingsAt <= 0 || salesAt <= 0
                ? class_2561.method_43471("bravotia.flip.waiting")
                : class_2561.method_43469("bravotia.flip.data",
                Math.max(0L, nowMs - listingsAt) / 1000L, Math.max(0L, nowMs - salesAt) / 1000L);
        // The text is right-aligned to the panel edge by subtracting its measured width.
        g.method_51439(this.field_22793, data, left + panelWidth - this.field_22793.method_27525(data), this.field_22790 - 45, 0xFFADB8CB, true);
        // Buttons are drawn after the row panels so they sit on top, and the tooltip is drawn last
        // so it covers both.
        super.method_25394(g, mouseX, mouseY, delta);
        for (int i = start; i < Math.min(start + perPage, entries.size()); i++) {
            FlipBook.Candidate candidate = entries.get(i);
            int y = 64 + ((i - start) * 54);
            // The hover area stops 86 pixels short of the right edge, leaving out the copy button
            // column that starts at panelWidth - 84.
            if (mouseX >= left && mouseX < left + panelWidth - 86 && mouseY >= y && mouseY < y + 48) {
                g.method_51434(this.field_22793, List.of(
                        class_2561.method_43470(candidate.listing().titled()),
                        class_2561.method_43469("bravotia.flip.seller", candidate.listing().seller()),
                        class_2561.method_43469("bravotia.flip.unit",
                                Format.money(Math.round(candidate.listing().unitPrice())), Format.money(candidate.resaleUnit())),
                        class_2561.method_43469("bravotia.flip.age",
                                Math.max(0L, (System.currentTimeMillis() - candidate.updatedAt()) / 1000L)),
                        class_2561.method_43471("bravotia.flip.risk")), mouseX, mouseY);
                // Rows don't overlap, so at most one tooltip is drawn.
                break;
            }
        }
    }

    private void drawClipped(class_332 g, class_2561 value, int x, int y, int available, int color) {
        // Text is trimmed to the available width, with a minimum of 1, so long titles can't spill
        // past the panel.
        g.method_51439(this.field_22793, class_2561.method_43470(this.field_22793.method_1714(value, Math.max(1, available)).getString()),
                x, y, color, true);
    }

    @Override
    public void method_25419() {
        // Closing returns to the screen that opened this one.
        field_22787.method_1507(parent);
    }
}
