// Stand-in for Minecraft's EntityRenderer (net.minecraft.class_897), intermediary names; see README.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected class_897() {
    }

    /** createRenderState */
    public abstract S method_55269();

    /** updateRenderState(entity, state, tickProgress) */
    public void method_62355(T entity, S state, float tickProgress) {
        state.field_53325 = entity.method_23317();
        state.field_53326 = entity.method_23318();
        state.field_53327 = entity.method_23321();
        state.field_53329 = entity.method_17681();
        state.field_53330 = entity.method_17682();
        state.field_53335 = entity.method_5862();
        state.outlineColor = 0;
        // A fixed value, where the game samples the world's light at the entity's position.
        state.light = 15728880;
    }

    /** render(state, matrices, queue, cameraState): leashes and name labels are not modelled */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
    }
}
