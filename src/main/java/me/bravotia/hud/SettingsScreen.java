/*
 * Edits the API key, the webhook and six alert and display switches on a working copy, and writes
 * them into Config only when Save passes validation. The constructor copies the switches from
 * Config. method_25426 rebuilds all widgets each time the screen is laid out and carries text over
 * from the old fields. save checks both text fields, stores and persists everything, and resets
 * Monitor when the key changed. Closing without saving simply returns to the parent screen.
 */
package me.bravotia.hud;

import java.net.URI;

import me.bravotia.config.Config;
import me.bravotia.core.Monitor;
import me.bravotia.util.TokenInput;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class SettingsScreen extends class_437 {
    private final class_437 parent;
    protected class_342 token;
    private class_342 webhook;
    /**
     * Working copies of the switches; Config only sees them in save.
     */
    private boolean showToken, sold, watches, flips, undercuts, sound, hud;
    /**
     * Set by a failed save and drawn under the webhook field.
     */
    private class_2561 error;
    private int left, top;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43471("bravotia.settings.title"));
        this.parent = parent;
        sold = Config.get().soldAlerts;
        watches = Config.get().watchAlerts;
        flips = Config.get().flipAlerts;
        undercuts = Config.get().undercutAlerts;
        sound = Config.get().soundEnabled;
        hud = Config.get().hudEnabled;
    }

    /**
     * On the first build the fields are null, so their text comes from Config. On later rebuilds
     * the text typed so far is kept.
     */
    @Override
    protected void method_25426() {
        String tokenText = token == null ? Config.get().apiKey : token.method_1882();
        String webhookText = webhook == null ? Config.get().webhookUrl : webhook.method_1882();
        // Centres a 328-wide block and keeps top at least 16. For example, width 480 gives left
        // 76, and height 300 gives (300 − 292) / 2 = 4, raised to 16.
        left = (field_22789 - 328) / 2;
        top = Math.max(16, (field_22790 - 292) / 2);
        token = new class_342(field_22793, left, top + 34, 188, 20,
                class_2561.method_43471("bravotia.settings.token"));
        token.method_1880(512);
        token.method_1852(tokenText);
        token.method_1887("");
        // Only the displayed text is masked; the field's value is unchanged, and the mask follows
        // showToken on each redraw.
        token.method_1854((value, position) -> class_2561.method_43470(
                showToken ? value : "*".repeat(value.length())).method_30937());
        method_37063(token);
        method_37063(class_4185.method_46430(class_2561.method_43471("bravotia.settings.paste"), button -> {
            // Pastes clipboard text with whitespace stripped, then focuses the field.
            token.method_1852(field_22787.field_1774.method_1460().strip());
            method_25395(token);
        }).method_46434(left + 194, top + 34, 64, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43471(showToken ? "bravotia.settings.hide" : "bravotia.settings.show"),
                button -> {
                    // Flips visibility and relabels this same button to match.
                    showToken = !showToken;
                    button.method_25355(class_2561.method_43471(
                            showToken ? "bravotia.settings.hide" : "bravotia.settings.show"));
                }).method_46434(left + 264, top + 34, 64, 20).method_46431());

        webhook = new class_342(field_22793, left, top + 88, 328, 20,
                class_2561.method_43471("bravotia.settings.webhook"));
        webhook.method_1880(512);
        webhook.method_1852(webhookText);
        // The webhook is always masked and has no show button.
        webhook.method_1854((value, position) ->
                class_2561.method_43470("*".repeat(value.length())).method_30937());
        method_37063(webhook);

        // Each toggle flips its working flag and relabels its own button. The columns are 168
        // apart and the rows 24 apart.
        addToggle("sold", sold, 0, 126, b -> { sold = !sold; update(b, "sold", sold); });
        addToggle("watch", watches, 168, 126, b -> { watches = !watches; update(b, "watch", watches); });
        addToggle("flips", flips, 0, 150, b -> { flips = !flips; update(b, "flips", flips); });
        addToggle("undercuts", undercuts, 168, 150, b -> { undercuts = !undercuts; update(b, "undercuts", undercuts); });
        addToggle("sound", sound, 0, 174, b -> { sound = !sound; update(b, "sound", sound); });
        addToggle("hud", hud, 168, 174, b -> { hud = !hud; update(b, "hud", hud); });

        // Opens the flip assistant with this screen as its parent, so returning keeps the unsaved
        // working values.
        method_37063(class_4185.method_46430(class_2561.method_43471("bravotia.flip.open"),
                        button -> field_22787.method_1507(new FlipAssistantScreen(this)))
                .method_46434(left, top + 202, 328, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("bravotia.settings.save"), button -> save())
                .method_46434(left, top + 228, 160, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(left + 168, top + 228, 160, 20).method_46431());
        method_48265(token);
    }

    private void addToggle(String key, boolean value, int x, int y, class_4185.class_4241 action) {
        method_37063(class_4185.method_46430(label(key, value), action)
                .method_46434(left + x, top + y, 160, 20).method_46431());
    }

    /**
     * Builds the setting name, ": ", and the standard on or off text.
     */
    private class_2561 label(String key, boolean value) {
        return class_2561.method_43471("bravotia.settings." + key).method_10852(class_2561.method_43470(": "))
                .method_10852(class_2561.method_43471(value ? "options.on" : "options.off"));
    }

    private void update(class_4185 button, String key, boolean value) {
        button.method_25355(label(key, value));
    }

    /**
     * Stops at the first problem, leaving Config untouched: the key is checked first, then the
     * webhook, and a blank webhook is allowed. After validation, Config is changed in memory
     * before it is written. A failed write shows an error but keeps those in-memory changes.
     */
    private void save() {
        String key = normalizeToken(token.method_1882());
        if (!TokenInput.valid(key)) {
            error = class_2561.method_43471("bravotia.settings.token_invalid");
            return;
        }
        String url = webhook.method_1882().strip();
        if (!url.isBlank() && !validWebhook(url)) {
            error = class_2561.method_43471("bravotia.settings.webhook_invalid");
            return;
        }

        var config = Config.get();
        String oldKey = config.apiKey;
        config.apiKey = key;
        config.webhookUrl = url;
        config.soldAlerts = sold;
        config.watchAlerts = watches;
        config.flipAlerts = flips;
        config.undercutAlerts = undercuts;
        config.soundEnabled = sound;
        config.hudEnabled = hud;
        if (!Config.save()) {
            error = class_2561.method_43471("bravotia.settings.save_failed");
            return;
        }
        // Monitor is reset only after a successful save, and only when the key actually changed.
        if (!oldKey.equals(key)) Monitor.reset();
        method_25419();
    }

    public static String normalizeToken(String value) {
        return TokenInput.normalize(value);
    }

    private static boolean validWebhook(String value) {
        try {
            var uri = URI.create(value);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && ("discord.com".equalsIgnoreCase(uri.getHost())
                    || "discordapp.com".equalsIgnoreCase(uri.getHost()))
                    && uri.getUserInfo() == null
                    && uri.getPath().startsWith("/api/webhooks/");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Left empty because render paints its own full-screen background.
     */
    @Override public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Fills and labels are drawn first, and super then draws the widgets on top of them.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF10141D);
        ctx.method_25294(left - 12, top - 12, left + 340, top + 286, 0xFF1B2432);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, top, 0xFFFFC85A);
        ctx.method_51439(field_22793,
                class_2561.method_43471("bravotia.settings.token"), left, top + 20, 0xFFFFFFFF, false);
        ctx.method_51439(field_22793,
                class_2561.method_43471("bravotia.settings.token_hint"), left, top + 60, 0xFFADB8CB, false);
        ctx.method_51439(field_22793,
                class_2561.method_43471("bravotia.settings.webhook"), left, top + 74, 0xFFFFFFFF, false);
        ctx.method_51439(field_22793,
                class_2561.method_43471("bravotia.settings.storage_hint"), left, top + 258, 0xFFADB8CB, false);
        // Under the webhook field, in the gap above the toggles, so no button covers it.
        if (error != null) ctx.method_51439(field_22793, error, left, top + 112, 0xFFFF7777, false);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /**
     * Returns to the parent without saving, which discards the working copy.
     */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
