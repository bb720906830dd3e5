// Stand-in for Minecraft's KeybindsScreen (net.minecraft.class_6599), intermediary names; see README.
package net.minecraft;

public class class_6599 extends class_437 {
    private final class_437 parent;

    public class_6599(class_437 parent) {
        super(class_2561.method_43470("Key Binds"));
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
