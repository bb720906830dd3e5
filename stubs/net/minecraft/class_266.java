// Stand-in for Minecraft's ScoreboardObjective (net.minecraft.class_266), intermediary names; see README.
package net.minecraft;

public class class_266 {
    private final String name;

    class_266(String name) {
        this.name = name;
    }

    /** getName */
    public String method_1113() {
        return name;
    }
}
