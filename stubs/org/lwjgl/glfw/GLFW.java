// Stand-in for LWJGL's GLFW bindings (org.lwjgl.glfw.GLFW): the game window's input device, answered
// from the stand-in client's input state (the real binding needs a native window); see README.
package org.lwjgl.glfw;

import standin.InputState;

public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOD_SHIFT = 0x1;
    public static final int GLFW_MOD_CONTROL = 0x2;
    public static final int GLFW_MOD_ALT = 0x4;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_MOUSE_BUTTON_MIDDLE = 2;
    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_E = 69;
    public static final int GLFW_KEY_H = 72;
    public static final int GLFW_KEY_J = 74;
    public static final int GLFW_KEY_N = 78;
    public static final int GLFW_KEY_P = 80;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_TAB = 258;
    public static final int GLFW_KEY_BACKSPACE = 259;
    public static final int GLFW_KEY_DELETE = 261;
    public static final int GLFW_KEY_F1 = 290;
    public static final int GLFW_KEY_F25 = 314;
    public static final int GLFW_KEY_KP_ENTER = 335;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_LEFT_CONTROL = 341;
    public static final int GLFW_KEY_LEFT_ALT = 342;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;
    public static final int GLFW_KEY_RIGHT_CONTROL = 345;

    private GLFW() {
    }

    public static int glfwGetKey(long window, int key) {
        return window == InputState.WINDOW && InputState.isKeyDown(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return window == InputState.WINDOW && InputState.isButtonDown(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static void glfwGetCursorPos(long window, double[] x, double[] y) {
        x[0] = InputState.mouseX();
        y[0] = InputState.mouseY();
    }

    /** The printable name of a key on a US layout, null for keys without one. */
    public static String glfwGetKeyName(int key, int scancode) {
        // Only letters and digits get a name here, always as on a US layout, and the scancode is
        // never read; GLFW uses the active keyboard layout, also names punctuation and keypad
        // keys, and reads the scancode when the key is GLFW_KEY_UNKNOWN.
        if (key >= GLFW_KEY_A && key <= 90) return String.valueOf((char) (key + 32));
        if (key >= 48 && key <= 57) return String.valueOf((char) key);
        return null;
    }
}
