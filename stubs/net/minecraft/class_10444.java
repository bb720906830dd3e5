// Stand-in for Minecraft's ItemRenderState / ItemStackRenderState (net.minecraft.class_10444) with its
// Glint (class_10445) and LayerRenderState (class_10446), intermediary names; see README.
// Fabric API's FabricRenderState extra data lives here too (Fabric adds it by mixin); clear() drops it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class class_10444 implements FabricRenderState {
    /** displayContext */
    class_811 field_55337 = class_811.field_4315;
    /** layerCount */
    private int field_55339;
    /** animated */
    private boolean field_59981;
    /** layers */
    private class_10446[] field_55340 = new class_10446[] {new class_10446(this)};
    private final Map<RenderStateDataKey<?>, Object> extraData = new IdentityHashMap<>();

    /** addLayers(count) */
    public void method_65602(int add) {
        int needed = field_55339 + add;
        int size = field_55340.length;
        if (needed > size) {
            field_55340 = Arrays.copyOf(field_55340, needed);
            for (int i = size; i < needed; i++) {
                field_55340[i] = new class_10446(this);
            }
        }
    }

    /** newLayer */
    public class_10446 method_65601() {
        method_65602(1);
        return field_55340[field_55339++];
    }

    /** clear */
    public void method_65605() {
        field_55337 = class_811.field_4315;
        for (int i = 0; i < field_55339; i++) {
            field_55340[i].method_65612();
        }
        field_55339 = 0;
        field_59981 = false;
        clearExtraData();
    }

    /** markAnimated */
    public void method_70947() {
        field_59981 = true;
    }

    /** isAnimated */
    public boolean method_70948() {
        return field_59981;
    }

    /** addModelKey(key): plain states keep no key (see class_11540) */
    public void method_70946(Object modelKey) {
    }

    /** isEmpty */
    public boolean method_65606() {
        return field_55339 == 0;
    }

    /** render(matrices, queue, light, overlay, outlineColor): every layer submits itself */
    public void method_65604(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {
        for (int i = 0; i < field_55339; i++) {
            field_55340[i].method_65614(matrices, queue, light, overlay, outlineColor);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) extraData.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        return extraData.containsKey(key) ? (T) extraData.get(key) : defaultValue;
    }

    @Override
    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) {
            extraData.remove(key);
        } else {
            extraData.put(key, value);
        }
    }

    @Override
    public void clearExtraData() {
        extraData.clear();
    }

    /** Glint (foil type) */
    public enum class_10445 {
        /** NONE */
        field_55341,
        /** STANDARD */
        field_55342,
        /** SPECIAL */
        field_55343
    }

    /** LayerRenderState */
    public static class class_10446 {
        /** the owning item state */
        private final class_10444 field_55345;
        /** quads */
        private final List<class_777> field_56964 = new ArrayList<>();
        /** renderLayer */
        private class_1921 field_55347;
        /** glint */
        private class_10445 field_55348 = class_10445.field_55341;
        /** tints */
        private int[] field_55349 = new int[0];
        /** specialModelType */
        private class_10515<Object> field_55350;
        /** data */
        private Object field_55351;

        class_10446(class_10444 owner) {
            this.field_55345 = owner;
        }

        /** clear */
        public void method_65612() {
            field_56964.clear();
            field_55347 = null;
            field_55348 = class_10445.field_55341;
            field_55350 = null;
            field_55351 = null;
            Arrays.fill(field_55349, -1);
        }

        /** getQuads */
        public List<class_777> method_67997() {
            return field_56964;
        }

        /** setRenderLayer */
        public void method_67992(class_1921 layer) {
            field_55347 = layer;
        }

        /** setSpecialModel(renderer, data) */
        @SuppressWarnings("unchecked")
        public <T> void method_65617(class_10515<T> specialModelType, T data) {
            field_55350 = (class_10515<Object>) specialModelType;
            field_55351 = data;
        }

        /** setGlint */
        public void method_65615(class_10445 glint) {
            field_55348 = glint;
        }

        /** initTints(maxIndex) */
        public int[] method_65613(int maxIndex) {
            if (maxIndex > field_55349.length) {
                field_55349 = new int[maxIndex];
                Arrays.fill(field_55349, -1);
            }
            return field_55349;
        }

        /** render: a special model renders itself, plain quads go to the queue as an item submit */
        void method_65614(class_4587 matrices, class_11659 queue, int light, int overlay, int outlineColor) {
            // Unlike the game, no display transform from the item's model is applied inside this
            // push and pop, so each layer draws in the caller's frame.
            matrices.method_22903();
            if (field_55350 != null) {
                field_55350.method_65694(field_55351, field_55345.field_55337, matrices, queue, light, overlay,
                        field_55348 != class_10445.field_55341, outlineColor);
            } else if (field_55347 != null) {
                queue.method_73480(matrices, field_55345.field_55337, light, overlay, outlineColor, field_55349,
                        field_56964, field_55347, field_55348);
            }
            matrices.method_22909();
        }
    }
}
