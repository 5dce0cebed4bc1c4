/* Stand-in for Minecraft's RenderTickCounter (class_9779). */
package net.minecraft;

public final class class_9779 {
}
