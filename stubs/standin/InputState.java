// Host of the stand-in client (not part of the mod): the game window's input state, as the console
// sets it. Read by the GLFW stand-in, the way the real GLFW reads the real window.
package standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputState {
    /** The stand-in window's handle (GLFW hands out a pointer; any non-zero value serves). */
    public static final long WINDOW = 0x5754L;
    private static final Set<Integer> keysDown = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> buttonsDown = ConcurrentHashMap.newKeySet();
    private static volatile double mouseX;
    private static volatile double mouseY;
    private static volatile String clipboard = "";

    private InputState() {
    }

    public static void reset() {
        keysDown.clear();
        buttonsDown.clear();
        mouseX = 0;
        mouseY = 0;
        clipboard = "";
    }

    public static void setKey(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }

    public static boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    public static void setButton(int button, boolean down) {
        if (down) buttonsDown.add(button);
        else buttonsDown.remove(button);
    }

    public static boolean isButtonDown(int button) {
        return buttonsDown.contains(button);
    }

    public static void setMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public static double mouseX() {
        return mouseX;
    }

    public static double mouseY() {
        return mouseY;
    }

    public static String clipboard() {
        return clipboard;
    }

    public static void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
