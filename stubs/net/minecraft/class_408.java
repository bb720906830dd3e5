// Stand-in for Minecraft's ChatScreen (net.minecraft.class_408), intermediary names; see README.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    /** chatField */
    protected class_342 field_2382;
    /** originalChatText */
    private final String field_18973;

    public class_408(String originalChatText, boolean draft) {
        super(class_2561.method_43470("Chat screen"));
        this.field_18973 = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("chat"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(field_18973);
        method_25429(field_2382);
        method_25395(field_2382);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (key.method_74228() == GLFW.GLFW_KEY_ENTER || key.method_74228() == GLFW.GLFW_KEY_KP_ENTER) {
            method_44056(field_2382.method_1882(), true);
            if (field_22787.field_1755 == this) field_22787.method_1507(null);
            return true;
        }
        // Up and Down do not step through sent messages here, as they do in the game's ChatScreen.
        return super.method_25404(key);
    }

    /** sendMessage: a command goes as a command, anything else as chat */
    public void method_44056(String chatText, boolean addToHistory) {
        // Only trimming is done here; the game's ChatScreen also collapses inner whitespace and
        // cuts the text to the chat length limit.
        String text = chatText.trim();
        if (text.isEmpty()) return;
        if (addToHistory) field_22787.field_1705.method_1743().method_1803(text);
        if (field_22787.method_1562() == null) return;
        if (text.startsWith("/")) field_22787.method_1562().method_45730(text.substring(1));
        else field_22787.method_1562().method_45729(text);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        class_338 chat = field_22787.field_1705.method_1743();
        chat.render(context, field_22793, field_22790 - 40);
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51441(field_22793, chat.styleAt(field_22793, mouseX, mouseY, field_22790 - 40), mouseX, mouseY);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
