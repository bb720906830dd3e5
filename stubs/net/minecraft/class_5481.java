// Stand-in for Minecraft's TextHandler (net.minecraft.class_5481), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5481 {
    private final class_327 textRenderer;

    class_5481(class_327 textRenderer) {
        this.textRenderer = textRenderer;
    }

    /** wrapLines(String) */
    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) {
        return method_27498(class_2561.method_43470(text), maxWidth, style);
    }

    /** wrapLines: breaks at spaces so no line is wider than maxWidth (a longer word gets a line of its own) */
    public List<class_5348> method_27498(class_5348 text, int maxWidth, class_2583 style) {
        // The style argument and the text's styles are dropped and long words stay whole; the game
        // keeps styles and splits such words.
        List<class_5348> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && textRenderer.method_1727(candidate) > maxWidth) {
                    lines.add(class_2561.method_43470(line.toString()));
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(class_2561.method_43470(line.toString()));
        }
        return lines;
    }
}
