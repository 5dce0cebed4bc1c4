/* Stand-in for Minecraft's ClientPlayerEntity (class_746): chat and sounds reach the player as printed lines. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Main;

public final class class_746 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    /** currentScreenHandler */
    public final class_1703 field_7512 = new class_1703();

    public class_746(GameProfile profile) { this.profile = profile; }

    /** getGameProfile */
    public GameProfile method_7334() { return profile; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** getMainHandStack */
    public class_1799 method_6047() { return inventory.field_7547.get(inventory.field_7545); }

    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) { Main.print(message.getString()); }

    /** playSound */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        Main.print("[sound] " + sound + " volume " + volume + " pitch " + pitch);
    }
}
