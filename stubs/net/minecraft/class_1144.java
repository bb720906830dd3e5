// Stand-in for Minecraft's SoundManager (net.minecraft.class_1144), intermediary names; see README.
// Every sound the stand-in game plays goes through play, which prints it.
package net.minecraft;

import standin.Out;

public class class_1144 {
    class_1144() {
    }

    /** play */
    public class_1140.class_11518 method_4873(class_1113 sound) {
        Out.println("[sound] " + sound.method_4775());
        // Always STARTED here; the game can also report a sound that did not start.
        return class_1140.class_11518.field_60954;
    }
}
