// Stand-in for Minecraft's LivingEntity (net.minecraft.class_1309), intermediary names; see README.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public abstract class class_1309 extends class_1297 {
    /** hurtTime */
    public int field_6235;
    /** handSwingTicks */
    public int field_6279;
    private float health = 20.0f;
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    protected class_1309(class_1937 world, UUID uuid) {
        super(world, uuid);
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** setHealth */
    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    /** getMaxHealth */
    public float method_6063() {
        // Fixed at 20 in this stub, where the game reads the maximum from the max-health
        // attribute, so the clamp in setHealth always uses 20.
        return 20.0f;
    }

    @Override
    public boolean method_5805() {
        return health > 0.0f;
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** equipStack */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }
}
