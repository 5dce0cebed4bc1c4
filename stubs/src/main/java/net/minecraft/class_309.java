/* Stand-in for Minecraft's Keyboard (class_309): holds the clipboard. */
package net.minecraft;

public final class class_309 {
    private String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) { clipboard = text; }

    /** getClipboard */
    public String method_1460() { return clipboard; }
}
