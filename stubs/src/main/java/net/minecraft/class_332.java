/* Stand-in for Minecraft's DrawContext (class_332): instead of pixels, prints one line for each text,
   item icon and tooltip drawn (fills are not printed). */
package net.minecraft;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class class_332 {
    private final int width;
    private final Consumer<String> out;

    public class_332(int width, int height, Consumer<String> out) {
        this.width = width;
        this.out = out;
    }

    /** getScaledWindowWidth */
    public int method_51421() { return width; }

    /** A widget's own line (the stand-in's way of drawing one). */
    public void print(String line) { out.accept(line); }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_51439(renderer, text, centerX - renderer.method_27525(text) / 2, y, color, true);
    }

    /** drawText(Text) */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    /** drawText(String) */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        out.accept(String.format("text (%d,%d) #%08X %s", x, y, color, text));
        return x + renderer.method_1727(text);
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
        out.accept(String.format("item (%d,%d) %s", x, y, class_7923.field_41178.method_10221(stack.method_7909())));
    }

    /** drawTooltip */
    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        out.accept(String.format("tooltip (%d,%d) %s", x, y,
                lines.stream().map(class_2561::getString).collect(Collectors.joining(" | "))));
    }
}
