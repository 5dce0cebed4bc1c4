/*
 * Turns market events into user-facing notifications. Each event method builds one message string
 * and sends it through some of four outputs: a toast (only when toastsEnabled), a prefixed chat
 * line, a sound (only when soundEnabled), and a Discord webhook post. sold and deal use all four,
 * flip skips the webhook, and undercut skips the sound. The per-alert switches in Config are not
 * checked here.
 */
package me.bravotia.core;

import java.util.Map;

import me.bravotia.api.AuctionEntry;
import me.bravotia.config.Config;
import me.bravotia.discord.DiscordWebhook;
import me.bravotia.hud.ToastOverlay;
import me.bravotia.util.Format;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;

/** Fan-out for events: in-world toasts/HUD, chat line, a sound, and the Discord webhook. */
public final class Alerts {
    private Alerts() {}

    public static void sold(AuctionEntry e) {
        String msg = e.count() + "x " + e.titled() + "  ->  " + Format.money(e.price());
        // The toast colour is the webhook colour with an extra FF high byte, so both outputs show
        // the same hue.
        push(new ToastOverlay.Toast("SOLD!", msg, 0xFF3CE03C, 8000, e.itemId()));
        chat("§a§lSOLD! §r§f" + msg);
        sound();
        DiscordWebhook.send("💰 BravoTia: Listing sold", e.count() + "x **" + e.titled()
                + "** sold for **" + Format.money(e.price()) + "**", 0x3CE03C);
    }

    public static void deal(AuctionEntry e, long maxUnit, String trend) {
        // The double unit price is rounded to the nearest whole amount for display, and the trend
        // text is appended only when it is non-null.
        String msg = e.count() + "x " + e.titled() + " @ " + Format.money(Math.round(e.unitPrice()))
                + "/ea (limit " + Format.money(maxUnit) + ")" + (trend != null ? " " + trend : "");
        push(new ToastOverlay.Toast("DEAL!", msg, 0xFF3CC8E0, 8000, e.itemId()));
        chat("§b§lDEAL §r§f" + msg);
        sound();
        DiscordWebhook.send("🎁 BravoTia: Deal found", e.count() + "x **" + e.titled()
                + "** at **" + Format.money(Math.round(e.unitPrice())) + "/ea** (limit "
                + Format.money(maxUnit) + ")" + (trend != null ? "  ·  24h trend " + trend : ""), 0x3CC8E0);
    }

    /**
     * Only a toast, chat and sound are produced here; the profit shown is the candidate's total
     * before fees, and the margin is rounded to a whole percent.
     */
    public static void flip(FlipBook.Candidate candidate) {
        AuctionEntry e = candidate.listing();
        String msg = e.titled() + " buy " + Format.money(Math.round(e.unitPrice()))
                + "/ea reference " + Format.money(candidate.resaleUnit()) + "/ea  +"
                + Format.money(candidate.profit()) + " total before fees ("
                + Math.round(candidate.marginPercent()) + "%)";
        push(new ToastOverlay.Toast("FLIP", msg, 0xFFFFD23C, 10000, e.itemId()));
        chat("§e§lFLIP §r§f" + msg);
        sound();
    }

    /**
     * Unlike the other events, this one plays no sound.
     */
    public static void undercut(AuctionEntry e, long myUnit) {
        String msg = e.titled() + " undercut: theirs " + Format.money(Math.round(e.unitPrice()))
                + "/ea vs yours " + Format.money(myUnit) + "/ea";
        push(new ToastOverlay.Toast("UNDERCUT", msg, 0xFFE0553C, 8000, e.itemId()));
        chat("§c§lUNDERCUT §r§f" + msg);
        DiscordWebhook.send("⚠ BravoTia: You got undercut", "**" + e.titled() + "**: someone listed at **"
                + Format.money(Math.round(e.unitPrice())) + "/ea** vs your " + Format.money(myUnit) + "/ea", 0xE0553C);
    }

    /**
     * Fires a sold alert built from a fixed test entry stamped with the current time, using the
     * configured username or an empty string when it is null; the toast and sound still obey their
     * settings.
     */
    public static void test() {
        sold(new AuctionEntry("minecraft:diamond", 64, "Test Item", 1234567L,
                Config.get().username == null ? "" : Config.get().username, System.currentTimeMillis(), 0, Map.of()));
    }

    /**
     * Public so other code can show a toast under the same toastsEnabled gate.
     */
    public static void push(ToastOverlay.Toast t) {
        if (Config.get().toastsEnabled) ToastOverlay.push(t);
    }

    public static void chat(String msg) {
        class_310 client = class_310.method_1551();
        // Silently does nothing while field_1724 is null, and otherwise sends the fixed gold
        // prefix with the message appended after it.
        if (client.field_1724 != null)
            client.field_1724.method_7353(class_2561.method_43470("§6[BravoTia] §r").method_10852(class_2561.method_43470(msg)), false);
    }

    public static void sound() {
        // The soundEnabled check comes first, so no client lookup happens when sound is off.
        if (!Config.get().soundEnabled) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) client.field_1724.method_5783(class_3417.field_14709, 0.5f, 1.5f);
    }
}
