// Stand-in for Minecraft's TextColor (net.minecraft.class_5251), intermediary names; see README.
package net.minecraft;

public final class class_5251 {
    private final int rgb;

    private class_5251(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    /** getRgb */
    public int method_27716() {
        return rgb;
    }

    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb);
    }

    /** fromFormatting */
    public static class_5251 method_27718(class_124 formatting) {
        Integer value = formatting.method_532();
        return value == null ? null : new class_5251(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5251 c && c.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        // Always hex here; the game prints a named colour by its name.
        return String.format("#%06X", rgb);
    }
}
