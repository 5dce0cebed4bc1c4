/* Stand-in for Minecraft's ScreenHandler (class_1703): the stack held on the mouse cursor. */
package net.minecraft;

public class class_1703 {
    private class_1799 cursor = class_1799.field_8037;

    /** getCursorStack */
    public class_1799 method_34255() { return cursor; }

    /** setCursorStack */
    public void method_34254(class_1799 stack) { cursor = stack; }
}
