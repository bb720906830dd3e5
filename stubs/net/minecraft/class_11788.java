// Stand-in for Minecraft's BatchingRenderCommandQueue (net.minecraft.class_11788), intermediary names; see
// README. One batch of submitted commands, kept until the command renderers draw them.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Quaternionf;

/**
 * Only four kinds of commands are kept in this stub, unlike the game's batch, which also keeps
 * lists for the other kinds of submits the game's queue accepts.
 */
public class class_11788 implements class_11785 {
    private final List<class_11661.class_11666> fireCommands = new ArrayList<>();
    private final List<class_11661.class_11668> itemCommands = new ArrayList<>();
    private final Map<class_1921, List<class_11661.class_11670<?>>> modelCommands = new LinkedHashMap<>();
    private final Map<class_1921, List<class_11661.class_11664>> customCommands = new LinkedHashMap<>();
    private final class_11661 orderedQueueImpl;
    private boolean hasCommands;

    public class_11788(class_11661 orderedQueueImpl) {
        this.orderedQueueImpl = orderedQueueImpl;
    }

    @Override
    public void method_73480(class_4587 matrices, class_811 displayContext, int light, int overlay, int outlineColors,
            int[] tintLayers, List<class_777> quads, class_1921 renderLayer, class_10444.class_10445 glintType) {
        hasCommands = true;
        itemCommands.add(new class_11661.class_11668(matrices.method_23760().method_56822(), displayContext, light,
                overlay, outlineColors, tintLayers, quads, renderLayer, glintType));
    }

    @Override
    public void method_73483(class_4587 matrices, class_1921 renderLayer, class_11659.class_11660 customRenderer) {
        hasCommands = true;
        customCommands.computeIfAbsent(renderLayer, layer -> new ArrayList<>())
                .add(new class_11661.class_11664(matrices.method_23760().method_56822(), customRenderer));
    }

    @Override
    public void method_73488(class_4587 matrices, class_10017 renderState, Quaternionf rotation) {
        hasCommands = true;
        fireCommands.add(new class_11661.class_11666(matrices.method_23760().method_56822(), renderState, rotation));
    }

    @Override
    public <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 renderLayer,
            int light, int overlay, int tintedColor, class_1058 sprite, int outlineColor,
            class_11683.class_11792 crumblingOverlay) {
        hasCommands = true;
        modelCommands.computeIfAbsent(renderLayer, layer -> new ArrayList<>()).add(new class_11661.class_11670<S>(
                matrices.method_23760().method_56822(), model, state, light, overlay, tintedColor, sprite,
                outlineColor, crumblingOverlay));
    }

    /** getFireCommands */
    public List<class_11661.class_11666> method_73507() {
        return fireCommands;
    }

    /** getItemCommands */
    public List<class_11661.class_11668> method_73522() {
        return itemCommands;
    }

    /** getModelCommands: by render layer */
    public Map<class_1921, List<class_11661.class_11670<?>>> method_73523() {
        return modelCommands;
    }

    /** getCustomCommands: by render layer */
    public Map<class_1921, List<class_11661.class_11664>> method_73525() {
        return customCommands;
    }

    /** hasCommands */
    public boolean method_73526() {
        return hasCommands;
    }

    /** clear */
    public void method_73527() {
        fireCommands.clear();
        itemCommands.clear();
        modelCommands.clear();
        customCommands.clear();
        hasCommands = false;
    }
}
