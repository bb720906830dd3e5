// Stand-in for Minecraft's VertexConsumer (net.minecraft.class_4588), intermediary names; see README.
package net.minecraft;

import org.joml.Matrix4fc;
import org.joml.Vector3f;

public interface class_4588 {
    /** vertex(x, y, z): starts a vertex */
    class_4588 method_22912(float x, float y, float z);

    /** color(red, green, blue, alpha) */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** color(argb) */
    class_4588 method_39415(int argb);

    /** texture(u, v) */
    class_4588 method_22913(float u, float v);

    /** overlay(u, v) */
    class_4588 method_60796(int u, int v);

    /** light(u, v) */
    class_4588 method_22921(int u, int v);

    /** normal(x, y, z) */
    class_4588 method_22914(float x, float y, float z);

    /** lineWidth(width) */
    class_4588 method_75298(float width);

    /** vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ): one whole vertex */
    default void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        this.method_22912(x, y, z);
        this.method_39415(color);
        this.method_22913(u, v);
        this.method_22922(overlay);
        this.method_60803(light);
        this.method_22914(normalX, normalY, normalZ);
    }

    /** color(red, green, blue, alpha) as floats 0..1 */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return this.method_1336((int) (red * 255.0f), (int) (green * 255.0f), (int) (blue * 255.0f), (int) (alpha * 255.0f));
    }

    /** light(packed uv) */
    default class_4588 method_60803(int uv) {
        return this.method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** overlay(packed uv) */
    default class_4588 method_22922(int uv) {
        return this.method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    /** quad(matrixEntry, quad, red, green, blue, alpha, light, overlay) */
    default void method_22919(class_4587.class_4665 matrixEntry, class_777 quad, float red, float green, float blue,
            float alpha, int light, int overlay) {
        // The normal here is always +Z carried through the position matrix, whatever way the quad
        // faces; the game takes it from the quad's own face direction.
        Vector3f normal = matrixEntry.method_23761().transformDirection(new Vector3f(0.0f, 0.0f, 1.0f)).normalize();
        int color = ((int) (alpha * 255.0f) & 0xFF) << 24 | ((int) (red * 255.0f) & 0xFF) << 16
                | ((int) (green * 255.0f) & 0xFF) << 8 | ((int) (blue * 255.0f) & 0xFF);
        for (int i = 0; i < 4; i++) {
            Vector3f pos = matrixEntry.method_23761().transformPosition(new Vector3f(quad.position(i)));
            long uv = quad.texcoords(i);
            this.method_23919(pos.x(), pos.y(), pos.z(), color, Float.intBitsToFloat((int) (uv >>> 32)),
                    Float.intBitsToFloat((int) uv), overlay, light, normal.x(), normal.y(), normal.z());
        }
    }

    /** vertex(matrixEntry, x, y, z) */
    default class_4588 method_56824(class_4587.class_4665 matrix, float x, float y, float z) {
        return this.method_22918(matrix.method_23761(), x, y, z);
    }

    /** vertex(matrix, x, y, z) */
    default class_4588 method_22918(Matrix4fc matrix, float x, float y, float z) {
        Vector3f pos = matrix.transformPosition(x, y, z, new Vector3f());
        return this.method_22912(pos.x(), pos.y(), pos.z());
    }

    /** normal(matrixEntry, x, y, z) */
    default class_4588 method_60831(class_4587.class_4665 matrix, float x, float y, float z) {
        // The result is not normalized; the game's transformNormal normalizes it unless the entry
        // is marked as able to skip that.
        Vector3f normal = matrix.method_23762().transform(x, y, z, new Vector3f());
        return this.method_22914(normal.x(), normal.y(), normal.z());
    }
}
