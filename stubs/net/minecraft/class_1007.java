// Stand-in for Minecraft's PlayerEntityRenderer / avatar renderer (net.minecraft.class_1007), intermediary
// names; see README. Players are drawn 15/16 of their model size (method_4217) with their skin.
package net.minecraft;

public class class_1007 extends class_922<class_1657, class_10055, class_591> {
    public class_1007(boolean slim) {
        super(new class_591(class_591.createRoot(slim), slim), 0.5f);
    }

    @Override
    public class_10055 method_55269() {
        return new class_10055();
    }

    @Override
    public void method_62355(class_1657 player, class_10055 state, float tickProgress) {
        super.method_62355(player, state, tickProgress);
        // Unlike the game, only the local player's own skin is read here; any other player gets
        // the built-in skin for its UUID.
        state.field_53520 = player instanceof class_746 local ? local.method_52814()
                : class_1068.method_4648(player.method_5667());
    }

    @Override
    class_2960 texture(class_10055 state) {
        return state.field_53520.comp_1626().comp_3627();
    }

    @Override
    protected void method_4042(class_10055 state, class_4587 matrices) {
        this.method_4217(state, matrices);
    }

    /** scale(state, matrices) */
    protected void method_4217(class_10055 state, class_4587 matrices) {
        float scale = 0.9375f;
        matrices.method_22905(scale, scale, scale);
    }
}
