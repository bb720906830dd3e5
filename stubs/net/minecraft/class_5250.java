// Stand-in for Minecraft's MutableText (net.minecraft.class_5250), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    final String content;
    private class_2583 style;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content, class_2583 style) {
        this.content = content;
        this.style = style;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public class_5250 method_27661() {
        // Siblings are copied deeply here; the game's copy puts the same sibling objects into a
        // new list.
        class_5250 copy = new class_5250(content, style);
        for (class_2561 sibling : siblings) copy.siblings.add(sibling.method_27661());
        return copy;
    }

    @Override
    public <T> java.util.Optional<T> method_27658(class_5348.class_5245<T> visitor, class_2583 parent) {
        class_2583 merged = style.method_27702(parent);
        java.util.Optional<T> result = visitor.accept(merged, content);
        for (class_2561 sibling : siblings) {
            if (result.isPresent()) return result;
            result = sibling.method_27658(visitor, merged);
        }
        return result;
    }

    /** append */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        return method_10862(op.apply(style));
    }

    /** fillStyle */
    public class_5250 method_27696(class_2583 parent) {
        return method_10862(style.method_27702(parent));
    }

    /** formatted */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 f : formattings) method_27692(f);
        return this;
    }

    @Override
    public String toString() {
        return "literal{" + content + "}" + (siblings.isEmpty() ? "" : siblings);
    }
}
