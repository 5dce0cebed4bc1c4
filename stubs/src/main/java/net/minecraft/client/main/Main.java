/* Stand-in for the Minecraft client's main class. It does the host's part and no more: loads each
   client entrypoint named by a fabric.mod.json on the classpath, runs the client at 20 ticks a second,
   and reads one action a line from standard input, printing what the player would see (see the README). */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

public final class Main {
    /** Where everything the player would see is printed. */
    public static PrintStream out = System.out;

    private static final class_310 CLIENT = class_310.method_1551();
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = message -> print(message.getString());

    private Main() {}

    public static void main(String[] args) throws Exception {
        boot();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null) {
                try {
                    if (!handle(line)) break;
                } catch (RuntimeException e) {
                    print("[could not run: " + line + " (" + e + ")]");
                }
                nextTick = System.currentTimeMillis();
                continue;
            }
            tick();
            nextTick += 50;
        }
        System.exit(0);
    }

    /** Prints a line as the player sees it: formatting codes dropped. */
    public static void print(String line) {
        out.println(line.replaceAll("\u00A7.", ""));
    }

    /** Creates each client entrypoint, calls onInitializeClient, then lets mods register client commands. */
    public static void boot() throws Exception {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStream in = url.openStream()) {
                mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement e : entrypoints.getAsJsonArray("client")) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        // Client commands are registered once here, before any world is joined, and with a null
        // registry access; under Fabric this callback runs on joining a world and receives that
        // world's command registry access.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
    }

    /** One client tick: queued tasks, END_CLIENT_TICK listeners, the open screen's tick. */
    public static void tick() {
        CLIENT.runTasks();
        // Listeners run before the open screen ticks, and no start-of-tick event is raised,
        // whereas Minecraft ticks the screen inside its tick and Fabric fires END_CLIENT_TICK at
        // the very end, after START_CLIENT_TICK at the start.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
        if (CLIENT.field_1755 != null) CLIENT.field_1755.method_25393();
    }

    /** Runs one action line; false once the client should quit. */
    public static boolean handle(String line) throws InterruptedException {
        String typed = line.stripLeading();
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            command(line.substring(1));
            return true;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "join" -> {
                if (CLIENT.field_1724 != null) leave();
                CLIENT.field_1724 = new class_746(new GameProfile(UUID.randomUUID(), w.length > 1 ? w[1] : "Player"));
                CLIENT.field_1687 = new class_638();
                print("[joined as " + CLIENT.field_1724.method_7334().getName() + "]");
                // The network handler and packet sender are passed as null, where Fabric gives
                // real ones, so a JOIN listener that uses them gets null here.
                ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, CLIENT);
            }
            case "leave" -> leave();
            case "suggest" -> print("[suggestions] " + String.join(" ", DISPATCHER.getCompletionSuggestions(
                    typed.substring(w[0].length()).stripLeading().replaceFirst("^/", ""), SOURCE).join().getList()));
            case "give" -> give(Arrays.copyOfRange(w, 1, w.length));
            case "hold" -> {
                if (player() != null) player().method_31548().field_7545 = Integer.parseInt(w[1]);
            }
            case "hover" -> hover(Integer.parseInt(w[1]));
            case "cursor" -> cursor(Integer.parseInt(w[1]));
            case "key" -> {
                class_304 binding = class_304.KEYS.get(rest);
                if (binding == null) print("[no key binding " + rest + "]");
                else binding.press();
            }
            case "hud" -> HudRenderCallback.EVENT.invoker().onHudRender(context(), new class_9779());
            case "screen" -> {
                if (CLIENT.field_1755 == null) print("[no screen open]");
                else CLIENT.field_1755.method_25394(context(), w.length > 2 ? Integer.parseInt(w[1]) : -1,
                        w.length > 2 ? Integer.parseInt(w[2]) : -1, 0f);
            }
            case "click" -> click(rest);
            case "field" -> {
                List<class_342> fields = widgets(class_342.class);
                int n = Integer.parseInt(w[1]);
                if (n < 1 || n > fields.size()) print("[no text field " + n + "]");
                else fields.get(n - 1).method_1852(rest.substring(w[1].length()).strip());
            }
            case "clipboard" -> {
                if (rest.isEmpty()) print("[clipboard] " + CLIENT.field_1774.method_1460());
                else CLIENT.field_1774.method_1455(rest);
            }
            case "wait" -> {
                long ticks = Math.round(Double.parseDouble(w[1]) * 20);
                long next = System.currentTimeMillis();
                for (long i = 0; i < ticks; i++) {
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                    tick();
                    next += 50;
                }
            }
            case "quit" -> {
                if (CLIENT.field_1724 != null) leave();
                return false;
            }
            default -> print("[unknown action " + w[0] + "]");
        }
        return true;
    }

    private static void command(String input) {
        try {
            DISPATCHER.execute(input, SOURCE);
        } catch (CommandSyntaxException e) {
            print("\u00A7c" + e.getMessage());
            print("\u00A7c" + e.getInput().substring(0, e.getCursor()) + "<--[HERE]");
        } catch (RuntimeException e) {
            print("\u00A7cAn unexpected error occurred trying to execute that command");
            e.printStackTrace();
        }
    }

    private static void leave() {
        if (CLIENT.field_1724 == null) return;
        // The network handler is null here as well, unlike under Fabric.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, CLIENT);
        CLIENT.field_1724 = null;
        CLIENT.field_1687 = null;
        print("[left the world]");
    }

    private static class_746 player() {
        if (CLIENT.field_1724 == null) print("[not in a world]");
        return CLIENT.field_1724;
    }

    /** give <item id> <count> [<enchantment id>=<level> ...] [in <slot>] */
    private static void give(String[] w) {
        if (player() == null) return;
        class_2960 id = class_2960.method_12829(w[0]);
        if (id == null || class_7923.field_41178.method_10223(id) == class_1802.field_8162) {
            print("[unknown item " + w[0] + "]");
            return;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), Integer.parseInt(w[1]));
        Map<class_6880<class_1887>, Integer> enchants = new LinkedHashMap<>();
        int into = -1;
        for (int i = 2; i < w.length; i++) {
            if (w[i].equals("in")) {
                into = Integer.parseInt(w[++i]);
            } else {
                String[] kv = w[i].split("=");
                enchants.put(new class_6880<>(new class_5321<>(class_2960.method_12829(kv[0]))), Integer.parseInt(kv[1]));
            }
        }
        if (!enchants.isEmpty()) stack.method_57379(class_9334.field_49633, new class_9304(enchants));
        List<class_1799> main = player().method_31548().field_7547;
        if (into >= 0) {
            class_9288 box = main.get(into).method_57824(class_9334.field_49622);
            List<class_1799> inside = new ArrayList<>();
            if (box != null) box.method_59714().forEach(inside::add);
            inside.add(stack);
            main.get(into).method_57379(class_9334.field_49622, new class_9288(inside));
            print("[gave " + w[1] + " " + id + " into slot " + into + "]");
            return;
        }
        for (int slot = 0; slot < main.size(); slot++) {
            if (main.get(slot).method_7960()) {
                main.set(slot, stack);
                print("[gave " + w[1] + " " + id + " to slot " + slot + "]");
                return;
            }
        }
        print("[inventory full]");
    }

    private static void hover(int slot) {
        if (player() == null) return;
        class_1799 stack = player().method_31548().field_7547.get(slot);
        if (stack.method_7960()) {
            print("[slot " + slot + " is empty]");
            return;
        }
        // The tooltip starts from the item name alone, where Minecraft also adds its own lines,
        // such as enchantments, before Fabric's callback; the tooltip context and type are passed
        // as null.
        List<class_2561> lines = new ArrayList<>(List.of(stack.method_7964()));
        ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
        for (class_2561 l : lines) print("[tooltip] " + l.getString());
    }

    /** Swaps a slot's stack with the one on the cursor: picks it up, or puts it down. */
    private static void cursor(int slot) {
        if (player() == null) return;
        class_1799 held = player().field_7512.method_34255();
        class_1799 now = player().method_31548().field_7547.set(slot, held);
        player().field_7512.method_34254(now);
        print(now.method_7960() ? "[cursor empty]" : "[cursor holds " + now.method_7947() + " "
                + class_7923.field_41178.method_10221(now.method_7909()) + "]");
    }

    private static void click(String label) {
        for (class_4185 button : widgets(class_4185.class)) {
            if (button.method_25369().getString().equalsIgnoreCase(label)) {
                if (button.field_22763) button.method_25306();
                else print("[button " + label + " is inactive]");
                return;
            }
        }
        print("[no button " + label + "]");
    }

    private static <T extends class_339> List<T> widgets(Class<T> type) {
        List<T> out = new ArrayList<>();
        if (CLIENT.field_1755 != null) {
            for (class_339 w : CLIENT.field_1755.method_25396()) if (type.isInstance(w)) out.add(type.cast(w));
        }
        return out;
    }

    private static class_332 context() {
        return new class_332(class_310.WIDTH, class_310.HEIGHT, Main::print);
    }
}
