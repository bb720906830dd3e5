// Stand-in for Minecraft's InputUtil (net.minecraft.class_3675), intermediary names; see README.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public final class class_3675 {
    private class_3675() {
    }

    /** isKeyPressed */
    public static boolean method_15987(class_1041 window, int code) {
        return GLFW.glfwGetKey(window.method_4490(), code) == GLFW.GLFW_PRESS;
    }

    /** InputUtil.Key */
    public record class_306(class_307 type, int code) {
    }

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM, SCANCODE, MOUSE */
        field_1668, field_1671, field_1672;

        /** createFromCode */
        public class_306 method_1447(int code) {
            // A new key is made on every call here; the game caches one key per code.
            return new class_306(this, code);
        }
    }
}
