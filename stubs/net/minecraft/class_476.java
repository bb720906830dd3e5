// Stand-in for Minecraft's GenericContainerScreen (net.minecraft.class_476), intermediary names; see README.
package net.minecraft;

public class class_476 extends class_465<class_1707> {
    private final int rows;

    public class_476(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.rows = handler.method_17388();
        this.field_2779 = 114 + rows * 18;
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
        // A flat grey box; the game draws the chest texture.
        context.method_25294(field_2776, field_2800, field_2776 + field_2792, field_2800 + field_2779, 0xFFC6C6C6);
    }
}
