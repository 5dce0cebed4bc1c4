/* Stand-in for Fabric API's FabricClientCommandSource: where client command feedback goes. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

@FunctionalInterface
public interface FabricClientCommandSource {
    /**
     * Fabric's source also has sendError, getClient and getPlayer.
     */
    void sendFeedback(class_2561 message);
}
