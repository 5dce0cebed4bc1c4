/*
 * Client entry point that loads saved config and price history, registers three key bindings, and
 * wires connection, tick, HUD-render, command and tooltip hooks. On join it resets Monitor and
 * starts profit tracking, warning in chat when no API key is stored; on disconnect it resets
 * Monitor again, saves price history and clears toasts. Config.load runs first because the join
 * handler, the tick handler and the final log line all read Config.get().
 */
package me.bravotia;

import me.bravotia.api.DonutApi;
import me.bravotia.command.Commands;
import me.bravotia.config.Config;
import me.bravotia.core.Alerts;
import me.bravotia.core.Monitor;
import me.bravotia.core.PriceHistory;
import me.bravotia.hud.FlipAssistantScreen;
import me.bravotia.hud.PriceTooltip;
import me.bravotia.hud.ProfitOverlay;
import me.bravotia.hud.ProfitTracker;
import me.bravotia.hud.SettingsScreen;
import me.bravotia.hud.ToastOverlay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BravoTia implements ClientModInitializer {
    public static final String MODID = "bravotia";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Assigned once in onInitializeClient and polled on every tick by the END_CLIENT_TICK handler
     * registered below.
     */
    private static class_304 toggleHud;
    private static class_304 openSettings;
    private static class_304 openFlips;

    @Override
    public void onInitializeClient() {
        Config.load();
        PriceHistory.load();

        // Unbound by default so nothing collides; assign under Options > Controls.
        toggleHud = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bravotia.togglehud", class_3675.class_307.field_1668,
                -1, "key.category.bravotia"));
        openSettings = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bravotia.settings", class_3675.class_307.field_1668,
                -1, "key.category.bravotia"));
        openFlips = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.bravotia.flips", class_3675.class_307.field_1668,
                -1, "key.category.bravotia"));

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            Monitor.reset();
            ProfitTracker.onJoin();
            if (DonutApi.keyMissing()) {
                Alerts.chat("\u00A7eNo API key. Run \u00A7f/api\u00A7e on DonutSMP, open the link, then \u00A7f/bravotia api <key>\u00A7e.");
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            Monitor.reset();
            PriceHistory.save();
            ToastOverlay.clear();
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // method_1436 is called until it returns false, so every trigger queued since the last
            // tick is handled, each opening a fresh FlipAssistantScreen built with
            // client.field_1755.
            while (openFlips.method_1436()) {
                client.method_1507(new FlipAssistantScreen(client.field_1755));
            }
            while (openSettings.method_1436()) {
                client.method_1507(new SettingsScreen(client.field_1755));
            }
            // Each queued press flips and saves the setting on its own: two presses in one tick
            // turn the HUD off and then on again, post two chat lines, and leave it where it
            // started.
            while (toggleHud.method_1436()) {
                Config.get().hudEnabled = !Config.get().hudEnabled;
                Config.save();
                Alerts.chat("HUD: " + (Config.get().hudEnabled ? "on" : "off"));
            }

            // Monitor.tick runs only while both fields are non-null; ProfitTracker.tick below runs
            // on every tick regardless.
            if (client.field_1724 != null && client.field_1687 != null) {
                Monitor.tick();
            }
            ProfitTracker.tick(client);
        });

        HudRenderCallback.EVENT.register(ToastOverlay::render);
        HudRenderCallback.EVENT.register(ProfitOverlay::render);
        Commands.register();
        PriceTooltip.register();

        // The log line reports only whether a key exists, never the key itself.
        LOGGER.info("[BravoTia] loaded. API key {}.",
                DonutApi.keyMissing() ? "NOT set (run /api in game, then /bravotia api <key>)" : "set");
    }
}
