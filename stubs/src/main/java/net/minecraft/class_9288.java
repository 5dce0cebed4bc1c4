/* Stand-in for Minecraft's ContainerComponent (class_9288): the stacks held by a shulker box. */
package net.minecraft;

import java.util.List;

public final class class_9288 {
    private final List<class_1799> stacks;

    public class_9288(List<class_1799> stacks) { this.stacks = List.copyOf(stacks); }

    /** iterateNonEmpty */
    public Iterable<class_1799> method_59714() { return stacks.stream().filter(s -> !s.method_7960()).toList(); }
}
