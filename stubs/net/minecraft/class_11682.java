// Stand-in for Minecraft's CustomCommandRenderer (net.minecraft.class_11682), intermediary names; see README.
// Runs each custom submit's renderer with its pose and its layer's buffer.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_11682 {
    /** render(queue, vertexConsumers) */
    public void method_72999(class_11788 queue, class_4597.class_4598 vertexConsumers) {
        for (Map.Entry<class_1921, List<class_11661.class_11664>> entry : queue.method_73525().entrySet()) {
            class_4588 vertexConsumer = vertexConsumers.method_73477(entry.getKey());
            for (class_11661.class_11664 command : entry.getValue()) {
                command.comp_4489().render(command.comp_4488(), vertexConsumer);
            }
        }
    }
}
