/* Stand-in for Minecraft's ItemStack (class_1799): an item, a count and data components. */
package net.minecraft;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private final int count;
    /**
     * Only values set on this stack are held; Minecraft also gives the item's default components,
     * which are null here.
     */
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }

    /** getItem */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** getName: the item's English name, from its id. */
    public class_2561 method_7964() {
        StringBuilder name = new StringBuilder();
        for (String word : class_7923.field_41178.method_10221(item).method_12832().split("_")) {
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return class_2561.method_43470(name.toString());
    }

    /** get: the component's value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    /** set */
    public <T> void method_57379(class_9331<? super T> type, T value) { components.put(type, value); }
}
