/* Stand-in for Minecraft's KeyBinding (class_304): counts presses until the mod reads them. */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    /** Registered bindings by translation key. */
    public static final Map<String, class_304> KEYS = new LinkedHashMap<>();

    private final String translationKey;
    private int timesPressed;

    /**
     * Type, code and category are ignored; Minecraft's key binding keeps them.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
    }

    /** getTranslationKey */
    public String method_1431() { return translationKey; }

    /** One press of the key. */
    public synchronized void press() { timesPressed++; }

    /** wasPressed: takes one queued press. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
