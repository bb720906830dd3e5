// Stand-in for Minecraft's ChatHud (net.minecraft.class_338), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import standin.Out;

public class class_338 {
    private final class_8623<String> messageHistory = new class_8623<>(100);
    private final List<class_2561> messages = new ArrayList<>();

    class_338() {
    }

    /** addMessage(Text) */
    public void method_1812(class_2561 message) {
        method_44811(message, null, class_7591.method_44751());
    }

    /** addMessage(Text, signature, indicator) */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        // The signature and indicator are not stored in this stub, and the line is kept whole; the
        // game's ChatHud keeps both with the message and splits it into lines that fit the chat
        // width.
        messages.add(0, message);
        if (messages.size() > 100) messages.remove(messages.size() - 1);
        Out.println("[chat] " + class_327.strip(message.getString()));
    }

    /** getMessageHistory: what the player typed, oldest first */
    public class_8623<String> method_1809() {
        return messageHistory;
    }

    /** addToMessageHistory */
    public void method_1803(String message) {
        if (!message.equals(messageHistory.peekLast())) {
            if (messageHistory.size() >= 100) messageHistory.removeFirst();
            messageHistory.addLast(message);
        }
    }

    /** The lines the open chat screen shows: the newest lowest, 9 px apart, up from the bottom. */
    void render(class_332 context, class_327 font, int bottom) {
        for (int i = 0; i < messages.size() && bottom - (i + 1) * 9 >= 0; i++) {
            context.method_51439(font, messages.get(i), 4, bottom - (i + 1) * 9, 0xFFFFFFFF, true);
        }
    }

    /** getTextStyleAt: the style of the part of the chat line under the point, or null */
    class_2583 styleAt(class_327 font, double x, double y, int bottom) {
        int i = (int) Math.floor((bottom - y) / 9);
        if (y >= bottom || i >= messages.size() || x < 4) return null;
        double[] right = {4};
        return messages.get(i).method_27658((style, part) -> {
            right[0] += font.method_1727(part);
            return x < right[0] ? java.util.Optional.of(style) : java.util.Optional.empty();
        }, class_2583.field_24360).orElse(null);
    }

    List<class_2561> visibleMessages() {
        return messages;
    }
}
