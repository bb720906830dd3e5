// Stand-in for Minecraft's OrderedRenderCommandQueueImpl / SubmitNodeStorage (net.minecraft.class_11661) with
// its command records, intermediary names; see README. Every submit goes to the batch of order 0, as in the game.
package net.minecraft;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joml.Quaternionf;

/**
 * Only item, custom, fire and model submits exist in this stub, unlike the game's class, which
 * also takes shadows, name tags, text, leashes, blocks and other kinds of submits. Each one is
 * still passed to the batch of order 0.
 */
public class class_11661 implements class_11659 {
    private final SortedMap<Integer, class_11788> batchingQueues = new TreeMap<>();

    @Override
    public class_11788 method_73529(int order) {
        return batchingQueues.computeIfAbsent(order, key -> new class_11788(this));
    }

    @Override
    public void method_73480(class_4587 matrices, class_811 displayContext, int light, int overlay, int outlineColors,
            int[] tintLayers, List<class_777> quads, class_1921 renderLayer, class_10444.class_10445 glintType) {
        method_73529(0).method_73480(matrices, displayContext, light, overlay, outlineColors, tintLayers, quads,
                renderLayer, glintType);
    }

    @Override
    public void method_73483(class_4587 matrices, class_1921 renderLayer, class_11659.class_11660 customRenderer) {
        method_73529(0).method_73483(matrices, renderLayer, customRenderer);
    }

    @Override
    public void method_73488(class_4587 matrices, class_10017 renderState, Quaternionf rotation) {
        method_73529(0).method_73488(matrices, renderState, rotation);
    }

    @Override
    public <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 renderLayer,
            int light, int overlay, int tintedColor, class_1058 sprite, int outlineColor,
            class_11683.class_11792 crumblingOverlay) {
        method_73529(0).method_73490(model, state, matrices, renderLayer, light, overlay, tintedColor, sprite,
                outlineColor, crumblingOverlay);
    }

    /** clear */
    public void method_72953() {
        batchingQueues.values().forEach(class_11788::method_73527);
    }

    /** CustomCommand */
    public record class_11664(class_4587.class_4665 comp_4488, class_11659.class_11660 comp_4489) {
    }

    /** FireCommand */
    public static final class class_11666 {
        private final class_4587.class_4665 matricesEntry;
        private final class_10017 renderState;
        private final Quaternionf rotation;

        public class_11666(class_4587.class_4665 matricesEntry, class_10017 renderState, Quaternionf rotation) {
            this.matricesEntry = matricesEntry;
            this.renderState = renderState;
            this.rotation = rotation;
        }

        /** matricesEntry */
        public class_4587.class_4665 comp_4492() {
            return matricesEntry;
        }

        /** renderState */
        public class_10017 comp_4493() {
            return renderState;
        }

        Quaternionf rotation() {
            return rotation;
        }
    }

    /** ItemCommand (ItemSubmit) */
    public static final class class_11668 {
        private final class_4587.class_4665 positionMatrix;
        private final class_811 displayContext;
        private final int lightCoords;
        private final int overlayCoords;
        private final int outlineColor;
        private final int[] tintLayers;
        private final List<class_777> quads;
        private final class_1921 renderLayer;
        private final class_10444.class_10445 glintType;

        public class_11668(class_4587.class_4665 positionMatrix, class_811 displayContext, int lightCoords,
                int overlayCoords, int outlineColor, int[] tintLayers, List<class_777> quads, class_1921 renderLayer,
                class_10444.class_10445 glintType) {
            this.positionMatrix = positionMatrix;
            this.displayContext = displayContext;
            this.lightCoords = lightCoords;
            this.overlayCoords = overlayCoords;
            this.outlineColor = outlineColor;
            this.tintLayers = tintLayers;
            this.quads = quads;
            this.renderLayer = renderLayer;
            this.glintType = glintType;
        }

        /** positionMatrix */
        public class_4587.class_4665 comp_4498() {
            return positionMatrix;
        }

        /** renderLayer */
        public class_1921 comp_4641() {
            return renderLayer;
        }

        /** glintType */
        public class_10444.class_10445 comp_4642() {
            return glintType;
        }

        class_811 displayContext() {
            return displayContext;
        }

        int lightCoords() {
            return lightCoords;
        }

        int overlayCoords() {
            return overlayCoords;
        }

        int outlineColor() {
            return outlineColor;
        }

        int[] tintLayers() {
            return tintLayers;
        }

        List<class_777> quads() {
            return quads;
        }
    }

    /** ModelCommand (ModelSubmit) */
    public static final class class_11670<S> {
        private final class_4587.class_4665 matricesEntry;
        private final class_3879<? super S> model;
        private final S state;
        private final int lightCoords;
        private final int overlayCoords;
        private final int tintedColor;
        private final class_1058 sprite;
        private final int outlineColor;
        private final class_11683.class_11792 crumblingOverlay;

        public class_11670(class_4587.class_4665 matricesEntry, class_3879<? super S> model, S state, int lightCoords,
                int overlayCoords, int tintedColor, class_1058 sprite, int outlineColor,
                class_11683.class_11792 crumblingOverlay) {
            this.matricesEntry = matricesEntry;
            this.model = model;
            this.state = state;
            this.lightCoords = lightCoords;
            this.overlayCoords = overlayCoords;
            this.tintedColor = tintedColor;
            this.sprite = sprite;
            this.outlineColor = outlineColor;
            this.crumblingOverlay = crumblingOverlay;
        }

        /** matricesEntry */
        public class_4587.class_4665 comp_4504() {
            return matricesEntry;
        }

        /** state */
        public S comp_4506() {
            return state;
        }

        /** tintedColor */
        public int comp_4509() {
            return tintedColor;
        }

        class_3879<? super S> model() {
            return model;
        }

        int lightCoords() {
            return lightCoords;
        }

        int overlayCoords() {
            return overlayCoords;
        }

        int outlineColor() {
            return outlineColor;
        }

        class_11683.class_11792 crumblingOverlay() {
            return crumblingOverlay;
        }
    }
}
