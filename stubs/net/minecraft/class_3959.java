// Stand-in for Minecraft's RaycastContext (net.minecraft.class_3959), intermediary names; see README.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    /**
     * Shape type, fluid handling and entity are ignored here; the game's RaycastContext uses them.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** RaycastContext.ShapeType */
    public enum class_3960 {
        field_17558, field_17559, field_23142, field_36338
    }

    /** RaycastContext.FluidHandling */
    public enum class_242 {
        field_1348, field_1345, field_1347, field_36338
    }
}
