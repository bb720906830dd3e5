// Stand-in for Minecraft's LivingEntityRenderer (net.minecraft.class_922), intermediary names; see README.
// Render: base scale, the flip into model space, the renderer's scale (method_4042), then one model submit.
package net.minecraft;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_3879<? super S>>
        extends class_897<T, S> {
    /** model */
    protected M field_4737;

    /**
     * The shadowRadius argument is ignored in this stub, unlike Minecraft, whose living-entity
     * renderer keeps it as the renderer's shadow radius.
     */
    protected class_922(M model, float shadowRadius) {
        this.field_4737 = model;
    }

    @Override
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        matrices.method_22903();
        float baseScale = state.baseScale;
        matrices.method_22905(baseScale, baseScale, baseScale);
        matrices.method_22907(new org.joml.Quaternionf().rotationY((float) Math.toRadians(180.0f - state.bodyYaw)));
        matrices.method_22905(-1.0f, -1.0f, 1.0f);
        this.method_4042(state, matrices);
        matrices.method_46416(0.0f, -1.501f, 0.0f);
        boolean visible = !state.field_53333;
        class_1921 renderLayer = visible ? field_4737.method_23500(texture(state)) : null;
        if (renderLayer != null) {
            queue.method_73490(field_4737, state, matrices, renderLayer, state.light, class_4608.field_21444, -1, null,
                    state.outlineColor, null);
        }
        matrices.method_22909();
        super.method_3936(state, matrices, queue, cameraState);
    }

    abstract class_2960 texture(S state);

    /** scale(state, matrices): none for a plain living entity */
    protected void method_4042(S state, class_4587 matrices) {
    }

    /** updateRenderState(entity, state, tickProgress) */
    @Override
    public void method_62355(T entity, S state, float tickProgress) {
        super.method_62355(entity, state, tickProgress);
        // baseScale is always 1 in this stub, whereas Minecraft takes it from the entity's own
        // scale, so scaled entities render at normal size here.
        state.baseScale = 1.0f;
    }
}
