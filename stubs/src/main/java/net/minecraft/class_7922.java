/* Stand-in for Minecraft's DefaultedRegistry (class_7922): ids to values both ways, the default for an unknown id. */
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_7922<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();
    private final class_2960 defaultId;

    public class_7922(class_2960 defaultId) { this.defaultId = defaultId; }

    public T register(class_2960 id, T value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** getId */
    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }

    /** get: the default value for an unknown id. */
    public T method_10223(class_2960 id) {
        T value = byId.get(id);
        return value != null ? value : byId.get(defaultId);
    }

    /** getIds */
    public Set<class_2960> method_10235() { return byId.keySet(); }
}
