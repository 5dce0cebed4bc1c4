/* Stand-in for Minecraft's Screen (class_437): a title, a size and child widgets drawn after the screen's own content. */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** width, height */
    public int field_22789, field_22790;
    /** client */
    protected class_310 field_22787;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** getTitle */
    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init */
    protected void method_25426() {}

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** clearChildren */
    protected void method_37067() { children.clear(); }

    /** children */
    public List<class_339> method_25396() { return List.copyOf(children); }

    /** tick */
    public void method_25393() {}

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /** render: every child widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : List.copyOf(children)) child.method_25394(context, mouseX, mouseY, delta);
    }

    /** close */
    public void method_25419() { field_22787.method_1507(null); }

    /** setFocused */
    public void method_25395(class_339 focused) {}

    /** setInitialFocus */
    protected void method_48265(class_339 element) { method_25395(element); }
}
