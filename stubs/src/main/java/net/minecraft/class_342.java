/* Stand-in for Minecraft's TextFieldWidget (class_342), drawn as a line with its rendered text. */
package net.minecraft;

import java.util.function.BiFunction;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private BiFunction<String, Integer, class_5481> renderTextProvider = (value, first) -> () -> value;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    /** setText: cut to the maximum length. */
    public void method_1852(String text) { this.text = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    /** getText */
    public String method_1882() { return text; }

    /** setSuggestion */
    public void method_1887(String suggestion) {}

    /** setRenderTextProvider */
    public void method_1854(BiFunction<String, Integer, class_5481> provider) { this.renderTextProvider = provider; }

    /**
     * The suggestion given to method_1887 is thrown away and never shown, whereas Minecraft draws
     * it after the typed text.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.print(String.format("field (%d,%d) %s: %s", x, y, method_25369().getString(),
                renderTextProvider.apply(text, 0).getString()));
    }
}
