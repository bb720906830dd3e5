// Stand-in for Minecraft's PositionedSoundInstance (net.minecraft.class_1109), intermediary names; see README.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_2960 id;

    /** The game's own: a sound event played where the listener is. */
    class_1109(class_3414 sound) {
        this.id = sound.comp_3319();
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }
}
