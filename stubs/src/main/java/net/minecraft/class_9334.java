/* Stand-in for Minecraft's DataComponentTypes (class_9334). */
package net.minecraft;

public final class class_9334 {
    private class_9334() {}

    /** container */
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
    /** enchantments */
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
}
