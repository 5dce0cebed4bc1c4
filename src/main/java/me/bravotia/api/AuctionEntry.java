/*
 * Immutable auction record plus the parsing that builds it from API JSON. parseResult walks a
 * response's result array and hands each object to fromJson, which fills missing fields with
 * defaults and reads enchant levels through readEnchants. The derived views turn namespaced ids
 * into readable text with shortName, pretty and roman: fingerprint gives a stable grouping key,
 * enchantLabel a readable enchant list, and titled the name shown in the UI.
 */
package me.bravotia.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One auction (active listing or ended transaction) as returned by the DonutSMP API. */
public record AuctionEntry(
        String itemId, int count, String display, long price,
        String seller, long soldAt, long timeLeft,
        Map<String, Integer> enchants) {

    /**
     * Null enchants become an empty map and any other map goes through Map.copyOf, so later
     * changes to the caller's map never reach the record; Map.copyOf has no fixed iteration order,
     * which is why fingerprint and enchantLabel sort before use.
     */
    public AuctionEntry {
        enchants = enchants == null ? Map.of() : Map.copyOf(enchants);
    }

    /**
     * Per-item price: 640 for a stack of 64 gives 10.0. A count of zero or less falls back to the
     * whole price; fromJson never produces one, since it clamps count to at least 1.
     */
    public double unitPrice() {
        return count > 0 ? price / (double) count : price;
    }

    /**
     * Identity key that does NOT key on name/lore: the item id plus its
     * enchants sorted by name, so differently enchanted copies of the same
     * item get different fingerprints. Without enchants it is just the item id.
     */
    public String fingerprint() {
        if (enchants.isEmpty()) {
            return itemId;
        }
        // Example: itemId minecraft:netherite_pickaxe with minecraft:unbreaking 3 and
        // minecraft:mending 1 sorts by the full enchant key and yields
        // minecraft:netherite_pickaxe|mending1,unbreaking3, with the trailing comma; only enchant
        // names are shortened, the item id keeps its namespace.
        StringBuilder sb = new StringBuilder(itemId).append('|');
        enchants.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(e -> sb.append(shortName(e.getKey())).append(e.getValue()).append(','));
        return sb.toString();
    }

    /** "Mending II, Unbreaking III" — empty when there are no enchants. */
    public String enchantLabel() {
        if (enchants.isEmpty()) {
            return "";
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(enchants.entrySet());
        // Sorted by short name, so the same enchants as above give Mending I, Unbreaking III.
        list.sort(Comparator.comparing(e -> shortName(e.getKey())));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : list) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append(pretty(shortName(e.getKey()))).append(' ').append(roman(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Display name for UI. Prefers the server-provided display_name, but when
     * the name doesn't already mention the enchants, appends them so
     * "Netherite Pickaxe [Mending II]" reads unambiguously.
     */
    public String titled() {
        // A display of ?, the default fromJson stores when display_name is absent, falls back to
        // the prettified item id, so minecraft:netherite_pickaxe becomes Netherite pickaxe.
        String base = (display == null || display.isBlank() || "?".equals(display))
                ? pretty(shortName(itemId)) : display;
        String ench = enchantLabel();
        // The case-insensitive check skips the suffix only when the whole label appears in the
        // name; a name mentioning just one of two enchants still gets the full bracketed list.
        if (ench.isEmpty() || base.toLowerCase(Locale.ROOT).contains(ench.toLowerCase(Locale.ROOT))) {
            return base;
        }
        return base + " [" + ench + "]";
    }

    /** Parses one result object from /v1/auction/list or /transactions. */
    public static AuctionEntry fromJson(JsonObject o) {
        // Defaults kept when a field is missing or JSON null: id ?, count 1, display ?, price 0,
        // empty seller, soldAt and timeLeft 0, and no enchants.
        String id = "?";
        int cnt = 1;
        String disp = "?";
        Map<String, Integer> enchants = Map.of();
        if (o.has("item") && !o.get("item").isJsonNull()) {
            JsonObject item = o.getAsJsonObject("item");
            if (item.has("id") && !item.get("id").isJsonNull()) {
                id = item.get("id").getAsString();
            }
            if (item.has("count") && !item.get("count").isJsonNull()) {
                // A count of 0 or below is stored as 1, which keeps unitPrice from ever dividing
                // by zero.
                cnt = Math.max(1, item.get("count").getAsInt());
            }
            if (item.has("display_name") && !item.get("display_name").isJsonNull()) {
                disp = strip(item.get("display_name").getAsString());
            }
            enchants = readEnchants(item);
        }
        long price = o.has("price") && !o.get("price").isJsonNull() ? o.get("price").getAsLong() : 0;
        String seller = "";
        if (o.has("seller") && !o.get("seller").isJsonNull()) {
            JsonObject s = o.getAsJsonObject("seller");
            // name wins over username when both are present; with neither, seller stays empty.
            if (s.has("name") && !s.get("name").isJsonNull()) {
                seller = s.get("name").getAsString();
            } else if (s.has("username") && !s.get("username").isJsonNull()) {
                seller = s.get("username").getAsString();
            }
        }
        long soldAt = o.has("unixMillisDateSold") && !o.get("unixMillisDateSold").isJsonNull()
                ? o.get("unixMillisDateSold").getAsLong() : 0;
        long timeLeft = o.has("time_left") && !o.get("time_left").isJsonNull()
                ? o.get("time_left").getAsLong() : 0;
        return new AuctionEntry(id, cnt, disp, price, seller, soldAt, timeLeft, enchants);
    }

    /**
     * Parses the "result" array of a response object. Returns null when the
     * payload is not an object holding such an array.
     */
    public static List<AuctionEntry> parseResult(JsonElement root) {
        JsonArray arr = null;
        if (root != null && root.isJsonObject()) {
            JsonObject obj = root.getAsJsonObject();
            // An object without a result array yields null rather than an empty list, so callers
            // can tell a malformed payload from an empty page.
            if (obj.has("result") && obj.get("result").isJsonArray()) {
                arr = obj.getAsJsonArray("result");
            } else {
                return null;
            }
        } else {
            return null;
        }
        List<AuctionEntry> out = new ArrayList<>(arr.size());
        for (JsonElement e : arr) {
            // Non-object elements are skipped silently, so the list can be shorter than the array.
            if (e.isJsonObject()) {
                out.add(fromJson(e.getAsJsonObject()));
            }
        }
        return out;
    }

    /**
     * Enchant levels are read from item.enchants.enchantments.levels, or
     * from item.enchants.levels when the first is absent.
     */
    private static Map<String, Integer> readEnchants(JsonObject item) {
        JsonObject levels = null;
        if (item.has("enchants") && !item.get("enchants").isJsonNull()
                && item.get("enchants").isJsonObject()) {
            JsonObject enchantsObj = item.getAsJsonObject("enchants");
            if (enchantsObj.has("enchantments") && enchantsObj.get("enchantments").isJsonObject()) {
                JsonObject enchantments = enchantsObj.getAsJsonObject("enchantments");
                if (enchantments.has("levels") && enchantments.get("levels").isJsonObject()) {
                    levels = enchantments.getAsJsonObject("levels");
                }
            }
            // The flat enchants.levels form is consulted only when the nested enchantments.levels
            // object was not found.
            if (levels == null && enchantsObj.has("levels") && enchantsObj.get("levels").isJsonObject()) {
                levels = enchantsObj.getAsJsonObject("levels");
            }
        }
        if (levels == null) {
            return Map.of();
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> en : levels.entrySet()) {
            // Non-numeric levels are dropped and names lower-cased, so MINECRAFT:SHARPNESS and
            // minecraft:sharpness land on one key, with the later entry winning.
            if (en.getValue().isJsonPrimitive() && en.getValue().getAsJsonPrimitive().isNumber()) {
                out.put(en.getKey().toLowerCase(Locale.ROOT), en.getValue().getAsInt());
            }
        }
        return out;
    }

    public static String shortName(String id) {
        if (id == null) {
            return "";
        }
        // Drops everything up to the first colon: minecraft:diamond_sword becomes diamond_sword,
        // and a string without a colon is returned as is.
        int c = id.indexOf(':');
        return c >= 0 ? id.substring(c + 1) : id;
    }

    public static String pretty(String path) {
        if (path == null || path.isBlank()) {
            return "?";
        }
        // Only the first character is upper-cased: fire_protection becomes Fire protection.
        String p = path.replace('_', ' ');
        return Character.toUpperCase(p.charAt(0)) + p.substring(1);
    }

    public static String roman(int n) {
        // Levels 1 to 5 become numerals; anything else, including 0 and negatives, is printed as
        // digits, so 10 gives 10.
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(n);
        };
    }

    private static String strip(String s) {
        // Removes each section sign together with the character after it, so §6Gold §lBar becomes
        // Gold Bar.
        return s.replaceAll("§.", "");
    }
}
