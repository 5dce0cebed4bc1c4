/*
 * Keeps a short queue of timed notices and draws them as stacked ribbons in the top-right corner.
 * push appends a toast with its creation time and drops the oldest once five are held. render
 * first removes expired toasts from the front, then sizes and draws each remaining one by its text
 * width. active and addedAt are parallel lists that must stay the same length and index-aligned,
 * so every add and remove touches both.
 */
package me.bravotia.hud;

import java.util.ArrayList;
import java.util.List;

import me.bravotia.config.Config;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7923;
import net.minecraft.class_9779;

/**
 * Lightweight toast overlay for momentary events. Each toast is a ribbon with
 * an optional item icon, a title in the accent color, and a body line.
 */
public final class ToastOverlay {

    /**
     * ttlMs is the lifetime after push. accent colours both the left strip and the title. itemId
     * may be null, which means no icon.
     */
    public record Toast(String title, String body, int accent, long ttlMs, String itemId) {}

    /** Max simultaneous toasts; the oldest is dropped when full. */
    private static final int MAX_TOASTS = 5;

    private static final List<Toast> active = new ArrayList<>();
    private static final List<Long> addedAt = new ArrayList<>();

    private ToastOverlay() {}

    /**
     * At five toasts, the oldest pair is removed before the new one is added.
     */
    public static void push(Toast t) {
        if (active.size() >= MAX_TOASTS) {
            active.remove(0);
            addedAt.remove(0);
        }
        active.add(t);
        addedAt.add(System.currentTimeMillis());
    }

    public static void clear() {
        active.clear();
        addedAt.clear();
    }

    /** Resolve an item id (namespace defaults to minecraft) to an icon stack, or null if unknown. */
    private static class_1799 iconStack(String itemId) {
        if (itemId == null) return null;
        try {
            String ns = "minecraft";
            String path = itemId;
            int colon = itemId.indexOf(':');
            if (colon >= 0) {
                ns = itemId.substring(0, colon);
                path = itemId.substring(colon + 1);
            }
            var id = class_2960.method_60655(ns, path);
            class_1792 item = class_7923.field_41178.method_10223(id);
            return item == class_1802.field_8162 ? null : new class_1799(item);
        } catch (Exception e) {
            return null;
        }
    }

    public static void render(class_332 ctx, class_9779 tickCounter) {
        if (!Config.get().hudEnabled || !Config.get().toastsEnabled) return;
        if (active.isEmpty()) return;
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;

        long now = System.currentTimeMillis();
        int screenW = ctx.method_51421();
        int y = 8;

        // Expiry stops at the first live toast, so expired ones behind a longer-lived toast stay
        // in the list; the loop below skips them.
        while (!active.isEmpty() && now - addedAt.get(0) > active.get(0).ttlMs) {
            active.remove(0);
            addedAt.remove(0);
        }

        for (int i = 0; i < active.size(); i++) {
            var t = active.get(i);
            if (now - addedAt.get(i) > t.ttlMs) continue;
            // The icon is resolved again on every frame.
            var icon = iconStack(t.itemId);
            int pad = icon != null ? 22 : 6;
            int titleW = tr.method_1727(t.title);
            int bodyW = tr.method_1727(t.body);
            // For example, title 80 and body 120 with an icon give 120 + 22 + 8 = 150, placed 6
            // pixels from the right edge.
            int w = Math.max(titleW, bodyW) + pad + 8;
            int h = 24;
            int x = screenW - w - 6;
            ctx.method_25294(x, y, x + w, y + h, 0xE0101018);
            ctx.method_25294(x, y, x + 2, y + h, t.accent);
            if (icon != null) ctx.method_51427(icon, x + 5, y + 4);
            ctx.method_51433(tr, t.title, x + pad, y + 3, t.accent, true);
            ctx.method_51433(tr, t.body, x + pad, y + 13, 0xFFFFFFFF, true);
            // Each ribbon takes 24 pixels plus a 4-pixel gap, and skipped toasts take no space.
            y += h + 4;
        }
    }
}
