/* Stand-in for Minecraft's MutableText (class_5250): literal or translatable text with appended
   siblings. Translation keys resolve from assets/<namespace>/lang/en_us.json on the classpath, for
   minecraft and every mod id named by a fabric.mod.json. */
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class class_5250 implements class_2561 {
    private static Map<String, String> language;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted: the stand-in prints plain text, so colours are not kept. */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    /** asOrderedText */
    public class_5481 method_30937() {
        String s = getString();
        return () -> s;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /**
     * Only %s and %% are handled; Minecraft's translatable text also takes positional %1$s forms,
     * which pass through here as written.
     */
    private String translate() {
        String pattern = language().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (c == '%' && i + 1 < pattern.length() && pattern.charAt(i + 1) == 's') {
                Object arg = next < args.length ? args[next++] : "";
                out.append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        Map<String, String> map = new HashMap<>();
        try {
            ClassLoader loader = class_5250.class.getClassLoader();
            Set<String> namespaces = new LinkedHashSet<>(List.of("minecraft"));
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                namespaces.add(read(url).get("id").getAsString());
            }
            for (String ns : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    for (Map.Entry<String, JsonElement> e : read(url).entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        language = map;
        return map;
    }

    private static JsonObject read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
