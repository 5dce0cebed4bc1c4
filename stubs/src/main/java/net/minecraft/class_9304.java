/* Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): enchantments and their levels. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
    private final Map<class_6880<class_1887>, Integer> levels;

    public class_9304(Map<class_6880<class_1887>, Integer> levels) { this.levels = new LinkedHashMap<>(levels); }

    /** isEmpty */
    public boolean method_57543() { return levels.isEmpty(); }

    /** getEnchantments */
    public Set<class_6880<class_1887>> method_57534() { return levels.keySet(); }

    /** getLevel */
    public int method_57536(class_6880<class_1887> enchantment) { return levels.getOrDefault(enchantment, 0); }
}
