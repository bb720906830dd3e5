// Stand-in for Minecraft's StringVisitable (net.minecraft.class_5348), intermediary names; see README.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    String getString();

    /** visit(StyledVisitor, Style): each piece of text with its style, until the visitor answers */
    default <T> Optional<T> method_27658(class_5245<T> visitor, class_2583 style) {
        return visitor.accept(style, getString());
    }

    /** StringVisitable.StyledVisitor */
    interface class_5245<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
