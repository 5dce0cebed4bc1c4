/* Stand-in for Minecraft's TextRenderer (class_327): every character is 6 pixels wide, formatting codes none. */
package net.minecraft;

public final class class_327 {
    /**
     * Every glyph is six wide here; Minecraft measures each glyph.
     */
    private static final int CHAR_WIDTH = 6;

    /** getWidth(String) */
    public int method_1727(String text) { return text.replaceAll("\u00A7.", "").length() * CHAR_WIDTH; }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    /** trimToWidth */
    public class_5348 method_1714(class_5348 text, int width) {
        String s = text.getString();
        String cut = s.substring(0, Math.min(s.length(), Math.max(0, width / CHAR_WIDTH)));
        return () -> cut;
    }
}
