// Stand-in for Minecraft's TextFieldWidget (net.minecraft.class_342), intermediary names; see README.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private int selectionEnd;
    private boolean drawsBackground = true;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText */
    public void method_1852(String newText) {
        text = newText.length() > maxLength ? newText.substring(0, maxLength) : newText;
        cursor = selectionEnd = text.length();
        changed();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** getSelectedText */
    public String method_1866() {
        return text.substring(Math.min(cursor, selectionEnd), Math.max(cursor, selectionEnd));
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** setMaxLength */
    public void method_1880(int max) {
        this.maxLength = max;
        if (text.length() > max) method_1852(text.substring(0, max));
    }

    /** setDrawsBackground */
    public void method_1858(boolean draws) {
        this.drawsBackground = draws;
    }

    /** setCursor: moves the cursor and collapses the selection to it */
    public void method_1875(int position) {
        cursor = selectionEnd = Math.max(0, Math.min(text.length(), position));
    }

    /** setSelectionEnd */
    public void method_1884(int position) {
        selectionEnd = Math.max(0, Math.min(text.length(), position));
    }

    /** write: replaces the selection with the typed text */
    public void method_1867(String typed) {
        int start = Math.min(cursor, selectionEnd);
        int end = Math.max(cursor, selectionEnd);
        String next = text.substring(0, start) + typed + text.substring(end);
        // Typed text that would pass maxLength is dropped whole in this stub; the game's
        // TextFieldWidget inserts as much of it as still fits.
        if (next.length() > maxLength) return;
        text = next;
        cursor = selectionEnd = start + typed.length();
        changed();
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!method_25370()) return false;
        int code = key.method_74228();
        if (code == GLFW.GLFW_KEY_BACKSPACE || code == GLFW.GLFW_KEY_DELETE) {
            if (cursor == selectionEnd) {
                if (code == GLFW.GLFW_KEY_BACKSPACE && cursor > 0) selectionEnd = cursor - 1;
                else if (code == GLFW.GLFW_KEY_DELETE && cursor < text.length()) selectionEnd = cursor + 1;
            }
            if (cursor != selectionEnd) method_1867("");
            return true;
        }
        if ((key.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0 && code == GLFW.GLFW_KEY_A) {
            method_1875(text.length());
            method_1884(0);
            return true;
        }
        // Arrow keys, Home, End and the copy, cut and paste shortcuts get false in this stub,
        // while the game's field handles them.
        return false;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!method_25370() || Character.isISOControl(input.comp_4793())) return false;
        method_1867(new String(Character.toChars(input.comp_4793())));
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // A click here only sets focus, on when inside and off when outside; the game's field also
        // moves the cursor to the clicked character.
        boolean over = method_25405(click.comp_4798(), click.comp_4799());
        method_25365(over);
        return over;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.field(method_46426(), method_46427(), method_25368(), method_25364(),
                text.isEmpty() && placeholder != null ? placeholder.getString() : text, method_25370(), drawsBackground);
    }
}
