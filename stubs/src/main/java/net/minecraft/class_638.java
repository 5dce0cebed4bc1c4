/* Stand-in for Minecraft's ClientWorld (class_638). */
package net.minecraft;

public final class class_638 {
}
