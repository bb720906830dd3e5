// Stand-in for Fabric API's join hook (ClientPlayNetworkHandlerMixin.onGameJoin in fabric-command-api-v2): the game
// calls onGameJoin() at the end of class_634's game-join handling; see README.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_7157;

public final class ClientCommandJoin {
    /**
     * Empty and shared; Fabric API builds the registry access from the connection's registries and
     * enabled features.
     */
    private static final class_7157 REGISTRY_ACCESS = new class_7157() {
    };

    private ClientCommandJoin() {
    }

    /** A fresh dispatcher becomes active and ClientCommandRegistrationCallback.EVENT fills it. */
    public static void onGameJoin() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandInternals.setActiveDispatcher(dispatcher);
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, REGISTRY_ACCESS);
    }
}
