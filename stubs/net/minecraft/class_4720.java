// Stand-in for Minecraft's VertexConsumers (net.minecraft.class_4720) with Dual (class_4589), intermediary
// names; see README.
package net.minecraft;

public class class_4720 {
    /** union(first, second): every call goes to both, first then second */
    public static class_4588 method_24037(class_4588 first, class_4588 second) {
        return new class_4589(first, second);
    }

    /** Dual */
    static class class_4589 implements class_4588 {
        private final class_4588 field_21685;
        private final class_4588 field_21686;

        class_4589(class_4588 first, class_4588 second) {
            if (first == second) {
                throw new IllegalArgumentException("Duplicate delegates");
            }
            this.field_21685 = first;
            this.field_21686 = second;
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            field_21685.method_22912(x, y, z);
            field_21686.method_22912(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            field_21685.method_1336(red, green, blue, alpha);
            field_21686.method_1336(red, green, blue, alpha);
            return this;
        }

        @Override
        public class_4588 method_39415(int argb) {
            field_21685.method_39415(argb);
            field_21686.method_39415(argb);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            field_21685.method_22913(u, v);
            field_21686.method_22913(u, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            field_21685.method_60796(u, v);
            field_21686.method_60796(u, v);
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            field_21685.method_22921(u, v);
            field_21686.method_22921(u, v);
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            field_21685.method_22914(x, y, z);
            field_21686.method_22914(x, y, z);
            return this;
        }

        @Override
        public class_4588 method_75298(float width) {
            field_21685.method_75298(width);
            field_21686.method_75298(width);
            return this;
        }

        @Override
        public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
                float normalX, float normalY, float normalZ) {
            field_21685.method_23919(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
            field_21686.method_23919(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ);
        }
    }
}
