// Stand-in for Minecraft's CustomModelDataComponent (net.minecraft.class_9280), intermediary names; see README.
package net.minecraft;

import java.util.List;

public record class_9280(List<Float> comp_3354, List<Boolean> comp_3355, List<String> comp_3356, List<Integer> comp_3357) {
    /** getString(index): null past the end */
    public String method_65366(int index) {
        return index >= 0 && index < comp_3356.size() ? comp_3356.get(index) : null;
    }
}
