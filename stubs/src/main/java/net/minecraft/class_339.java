/* Stand-in for Minecraft's ClickableWidget (class_339): position, message and the active flag. */
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    private class_2561 message;
    /** active */
    public boolean field_22763 = true;

    /**
     * Width and height are dropped; Minecraft's widget keeps them.
     */
    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    /** render */
    public abstract void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
