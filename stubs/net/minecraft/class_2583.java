// Stand-in for Minecraft's Style (net.minecraft.class_2583), intermediary names; see README.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);

    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final class_2568 hoverEvent;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.hoverEvent = hoverEvent;
    }

    /** getColor */
    public class_5251 method_10973() {
        return color;
    }

    /** isBold */
    public boolean method_10984() {
        return Boolean.TRUE.equals(bold);
    }

    /** isItalic */
    public boolean method_10966() {
        return Boolean.TRUE.equals(italic);
    }

    /** getHoverEvent */
    public class_2568 method_10969() {
        return hoverEvent;
    }

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, bold, italic, underlined, strikethrough, hoverEvent);
    }

    /** withColor(int) */
    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    /** withColor(Formatting) */
    public class_2583 method_10977(class_124 f) {
        if (f.method_543()) return method_27703(class_5251.method_27718(f));
        switch (f) {
            case field_1067: return method_10982(true);
            case field_1056: return method_10978(true);
            case field_1073: return new class_2583(color, bold, italic, true, strikethrough, hoverEvent);
            case field_1055: return new class_2583(color, bold, italic, underlined, true, hoverEvent);
            case field_1070: return field_24360;
            default: return this;
        }
    }

    /** withBold */
    public class_2583 method_10982(Boolean b) {
        return new class_2583(color, b, italic, underlined, strikethrough, hoverEvent);
    }

    /** withItalic */
    public class_2583 method_10978(Boolean i) {
        return new class_2583(color, bold, i, underlined, strikethrough, hoverEvent);
    }

    /** withUnderline */
    public class_2583 method_30938(Boolean u) {
        return new class_2583(color, bold, italic, u, strikethrough, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 event) {
        return new class_2583(color, bold, italic, underlined, strikethrough, event);
    }

    /** withParent: unset values are taken from the parent */
    public class_2583 method_27702(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    /** isEmpty */
    public boolean method_10967() {
        return this.equals(field_24360);
    }

    Boolean bold() { return bold; }
    Boolean italic() { return italic; }
    Boolean underlined() { return underlined; }
    Boolean strikethrough() { return strikethrough; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && java.util.Objects.equals(color, s.color) && java.util.Objects.equals(bold, s.bold)
                && java.util.Objects.equals(italic, s.italic) && java.util.Objects.equals(underlined, s.underlined)
                && java.util.Objects.equals(strikethrough, s.strikethrough) && java.util.Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(color, bold, italic, underlined, strikethrough, hoverEvent);
    }
}
