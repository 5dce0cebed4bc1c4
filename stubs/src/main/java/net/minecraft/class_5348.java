/* Stand-in for Minecraft's StringVisitable (class_5348). */
package net.minecraft;

@FunctionalInterface
public interface class_5348 {
    String getString();
}
