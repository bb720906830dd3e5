// Stand-in for Minecraft's KeyedItemRenderState (net.minecraft.class_11540), intermediary names; see README.
// The GUI draws items through this state: it keeps the keys the item models added, which identify the
// model that was chosen (the GUI uses them to cache rendered items).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11540 extends class_10444 {
    /** modelKey */
    private final List<Object> field_61069 = new ArrayList<>();

    @Override
    public void method_70946(Object modelKey) {
        // Keys pile up across clears here; the game empties this list when the state is cleared.
        field_61069.add(modelKey);
    }

    /** getModelKey */
    public Object method_72239() {
        return field_61069;
    }
}
