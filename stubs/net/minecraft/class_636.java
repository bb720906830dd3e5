// Stand-in for Minecraft's ClientPlayerInteractionManager (net.minecraft.class_636), intermediary names; see README.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseItemCallback;

import standin.Out;

public class class_636 {
    class_636() {
    }

    /** interactItem: Fabric API's UseItemCallback first, then the use goes to the server */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        class_1269 result = UseItemCallback.EVENT.invoker().interact(player, player.method_73183(), hand);
        if (result != class_1269.field_5811) return result;
        if (!player.method_5998(hand).method_7960()) Out.println("[server] use item in " + (hand == class_1268.field_5808 ? "main hand" : "off hand"));
        // Always PASS once the callback passes: unlike the game, the item's own use is never run
        // on the client.
        return class_1269.field_5811;
    }
}
