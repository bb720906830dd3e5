// Stand-in for Minecraft's TextRenderer (net.minecraft.class_327), intermediary names; see README.
// Glyphs are 6 px wide (5 px and a 1 px gap), a space 4 px, as most of the default font is.
package net.minecraft;

public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    class_327() {
    }

    static String strip(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
    }

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        String plain = strip(text);
        for (int i = 0; i < plain.length(); i++) width += plain.charAt(i) == ' ' ? 4 : 6;
        return width;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth */
    public String method_27523(String text, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (method_1727(sb.toString() + text.charAt(i)) > maxWidth) break;
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** getTextHandler */
    public class_5481 method_27527() {
        return new class_5481(this);
    }

    /** draw(Text) into the world: recorded as a label at the point the matrix puts the middle of its line */
    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, org.joml.Matrix4f matrix,
            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        // The shadow flag, layer type and background color are ignored here; the game draws a
        // shadow copy and a background quad when asked.
        org.joml.Vector3f p = matrix.transformPosition(new org.joml.Vector3f(x + method_27525(text) / 2.0f, y, 0));
        net.minecraft.client.main.RenderWalk.recordDraw("text \"" + strip(text.getString()) + "\"",
                java.util.List.of(new net.minecraft.client.main.RenderWalk.Vertex(p.x, p.y, p.z, color, 0, 0, 0, light)));
    }

    /** TextRenderer.TextLayerType */
    public enum class_6415 {
        field_33993, field_33994, field_33995
    }
}
