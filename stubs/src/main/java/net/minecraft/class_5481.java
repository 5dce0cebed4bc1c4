/* Stand-in for Minecraft's OrderedText (class_5481): text laid out for drawing. */
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String getString();
}
