// Stand-in for Minecraft's Camera (net.minecraft.class_4184), intermediary names; see README.
// Placed at the focused entity's eyes, looking along its yaw and pitch (first person).
package net.minecraft;

public class class_4184 {
    /** pos */
    private class_243 field_18712 = new class_243(0.0, 0.0, 0.0);
    /** yaw */
    private float field_18718;
    /** pitch */
    private float field_18717;

    /** update(area, focusedEntity, thirdPerson, inverseView, tickProgress) */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
            float tickProgress) {
        // tickProgress, thirdPerson and inverseView are ignored here, so there is no interpolation
        // between ticks and no third-person pull-back, as there is in the game's Camera.
        this.method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        this.method_19322(new class_243(focusedEntity.method_23317(),
                focusedEntity.method_23318() + focusedEntity.method_5751(), focusedEntity.method_23321()));
    }

    /** setPos */
    protected void method_19322(class_243 pos) {
        this.field_18712 = pos;
    }

    /** setRotation(yaw, pitch) */
    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
    }

    /** getCameraPos */
    public final class_243 method_71156() {
        return field_18712;
    }

    /** getYaw */
    public float method_19330() {
        return field_18718;
    }

    /** getPitch */
    public float method_19329() {
        return field_18717;
    }
}
