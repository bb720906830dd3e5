// Stand-in for Minecraft's BufferBuilderStorage (net.minecraft.class_4599), intermediary names; see README.
// The entity buffers keep the glint and item layers open until draw(), as the game's do, so a glint
// consumer merged with its base layer's consumer (VertexConsumers.union) is not cut off half way.
package net.minecraft;

import java.util.LinkedHashMap;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers;
    private final class_4597.class_4598 effectVertexConsumers;
    private final class_4618 outlineVertexConsumers;

    /**
     * availableBuffers is ignored; the game uses it to size its pool of chunk-building buffers.
     */
    public class_4599(int availableBuffers) {
        LinkedHashMap<class_1921, class_9799> entityBuilders = new LinkedHashMap<>();
        entityBuilders.put(class_12249.method_75998(class_918.ITEM_ATLAS), new class_9799(786432));
        entityBuilders.put(class_12249.method_75990(class_918.BLOCK_ATLAS), new class_9799(786432));
        entityBuilders.put(class_12249.method_75993(), new class_9799(1536));
        entityBuilders.put(class_12249.method_75995(), new class_9799(1536));
        entityBuilders.put(class_12249.method_75997(), new class_9799(1536));
        this.entityVertexConsumers = class_4597.method_22992(entityBuilders, new class_9799(786432));
        this.effectVertexConsumers = class_4597.method_22991(new class_9799(1536));
        this.outlineVertexConsumers = new class_4618();
    }

    /** getEntityVertexConsumers */
    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }

    /** getEffectVertexConsumers */
    public class_4597.class_4598 method_23001() {
        return effectVertexConsumers;
    }

    /** getOutlineVertexConsumers */
    public class_4618 method_23003() {
        return outlineVertexConsumers;
    }
}
