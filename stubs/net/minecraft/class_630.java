// Stand-in for Minecraft's ModelPart (net.minecraft.class_630) with Cuboid (class_628), intermediary names;
// see README. A part has a pivot, a rotation, cuboids and named children; rendering emits six faces of four
// vertices per cuboid, positions in 1/16 block units, as the game's does.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public final class class_630 {
    /** originX / pivotX */
    public float field_3657;
    /** originY / pivotY */
    public float field_3656;
    /** originZ / pivotZ */
    public float field_3655;
    /** pitch */
    public float field_3654;
    /** yaw */
    public float field_3675;
    /** roll */
    public float field_3674;
    /** visible */
    public boolean field_3665 = true;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;
    private float[] defaultTransform = new float[6];

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    /** getChild(name) */
    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            throw new java.util.NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    void setOrigin(float x, float y, float z) {
        field_3657 = x;
        field_3656 = y;
        field_3655 = z;
        defaultTransform = new float[] {x, y, z, field_3654, field_3675, field_3674};
    }

    void resetTransform() {
        field_3657 = defaultTransform[0];
        field_3656 = defaultTransform[1];
        field_3655 = defaultTransform[2];
        field_3654 = defaultTransform[3];
        field_3675 = defaultTransform[4];
        field_3674 = defaultTransform[5];
    }

    List<class_630> traverse() {
        List<class_630> parts = new ArrayList<>();
        parts.add(this);
        for (class_630 child : children.values()) {
            parts.addAll(child.traverse());
        }
        return parts;
    }

    /** render(matrices, vertices, light, overlay) */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        this.method_22699(matrices, vertices, light, overlay, -1);
    }

    /** render(matrices, vertices, light, overlay, color) */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665 || cuboids.isEmpty() && children.isEmpty()) {
            return;
        }
        matrices.method_22903();
        // The game's part also scales per axis after rotating; this stub has no scale.
        matrices.method_46416(field_3657 / 16.0f, field_3656 / 16.0f, field_3655 / 16.0f);
        if (field_3654 != 0.0f || field_3675 != 0.0f || field_3674 != 0.0f) {
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        class_4587.class_4665 entry = matrices.method_23760();
        for (class_628 cuboid : cuboids) {
            cuboid.render(entry, vertices, light, overlay, color);
        }
        for (class_630 child : children.values()) {
            child.method_22699(matrices, vertices, light, overlay, color);
        }
        matrices.method_22909();
    }

    /** Cuboid: a box in 1/16 block units */
    public static final class class_628 {
        private static final float[][][] FACES = {
            {{0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, 0, 0}, {0, -1, 0}},
            {{0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}, {0, 1, 0}},
            {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {0, 0, -1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 0}},
            {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 0}}
        };
        private static final float[][] UVS = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};

        private final float minX;
        private final float minY;
        private final float minZ;
        private final float maxX;
        private final float maxY;
        private final float maxZ;

        /**
         * u, v, mirror and the texture size are ignored; every face gets the whole 0..1 texture
         * square, where the game maps each face to its own region, mirrored if asked.
         */
        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ, float extraX,
                float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight) {
            this.minX = x - extraX;
            this.minY = y - extraY;
            this.minZ = z - extraZ;
            this.maxX = x + sizeX + extraX;
            this.maxY = y + sizeY + extraY;
            this.maxZ = z + sizeZ + extraZ;
        }

        void render(class_4587.class_4665 entry, class_4588 vertexConsumer, int light, int overlay, int color) {
            for (float[][] face : FACES) {
                // Not normalized, unlike the game's transformNormal, which normalizes unless the
                // entry can skip it.
                Vector3f normal = entry.method_23762().transform(face[4][0], face[4][1], face[4][2], new Vector3f());
                for (int i = 0; i < 4; i++) {
                    float px = (face[i][0] == 0 ? minX : maxX) / 16.0f;
                    float py = (face[i][1] == 0 ? minY : maxY) / 16.0f;
                    float pz = (face[i][2] == 0 ? minZ : maxZ) / 16.0f;
                    Vector3f pos = entry.method_23761().transformPosition(px, py, pz, new Vector3f());
                    vertexConsumer.method_23919(pos.x(), pos.y(), pos.z(), color, UVS[i][0], UVS[i][1], overlay, light,
                            normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
