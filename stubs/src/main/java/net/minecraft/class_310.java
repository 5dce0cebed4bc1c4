/* Stand-in for Minecraft's MinecraftClient (class_310): the player, world, open screen, keyboard and
   the queue of tasks run on the client thread each tick. The GUI is 640x360 scaled pixels. */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.main.Main;

public final class class_310 {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 360;
    private static final class_310 INSTANCE = new class_310();

    /** currentScreen */
    public class_437 field_1755;
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** keyboard */
    public final class_309 field_1774 = new class_309();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private class_310() {}

    /** getInstance */
    public static class_310 method_1551() { return INSTANCE; }

    /** Queues a task for the client thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** send: queues a task for the client thread. */
    public void method_18858(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks (the host does this at the start of each tick). */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        // The old screen gets no removed() call here, unlike Minecraft.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
        Main.print("[screen] " + (screen == null ? "closed" : screen.method_25440().getString()));
    }
}
