// Stand-in for Fabric API's ItemTooltipCallback (net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback); see README.
package net.fabricmc.fabric.api.client.item.v1;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public interface ItemTooltipCallback {
    /** Fired after the game has appended all base tooltip lines to the list. */
    Event<ItemTooltipCallback> EVENT = EventFactory.createArrayBacked(ItemTooltipCallback.class, listeners -> (stack, tooltipContext, tooltipType, lines) -> {
        for (ItemTooltipCallback callback : listeners) {
            callback.getTooltip(stack, tooltipContext, tooltipType, lines);
        }
    });

    /** Called when an item stack's tooltip is rendered; lines can be changed. */
    void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines);
}
