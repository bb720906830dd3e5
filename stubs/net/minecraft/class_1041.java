// Stand-in for Minecraft's Window (net.minecraft.class_1041), intermediary names; see README.
// The window is 854x480 at GUI scale 2, so screens are 427x240, as a default game window is.
package net.minecraft;

import standin.InputState;

public final class class_1041 {
    /** handle: the native window pointer, the first long field as in the game */
    private final long window = InputState.WINDOW;
    private int framebufferWidth = 854;
    private int framebufferHeight = 480;
    /**
     * The scale factor stays 2 after a resize, whereas the game works it out again from the GUI
     * scale option and the new window size.
     */
    private final double scaleFactor = 2.0;

    class_1041() {
    }

    /** The player resizes the window (the console's window verb). */
    void resize(int width, int height) {
        framebufferWidth = width;
        framebufferHeight = height;
    }

    /** getHandle */
    public long method_4490() {
        return window;
    }

    /** getScaledWidth */
    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    /** getScaledHeight */
    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getScaleFactor */
    public double method_4495() {
        return scaleFactor;
    }
}
