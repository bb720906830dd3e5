// Stand-in for Minecraft's Keyboard (net.minecraft.class_309), intermediary names; see README.
package net.minecraft;

import standin.InputState;
import standin.Out;

public class class_309 {
    class_309() {
    }

    /** setClipboard */
    public void method_1455(String text) {
        InputState.setClipboard(text);
        // Also printed here; the game's setClipboard only hands the text to the window's
        // clipboard.
        Out.println("[clipboard] " + text);
    }

    /** getClipboard */
    public String method_1460() {
        return InputState.clipboard();
    }
}
