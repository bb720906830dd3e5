// Stand-in for Minecraft's LoreComponent (net.minecraft.class_9290), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public record class_9290(List<class_2561> comp_2400, List<class_2561> comp_2401) {
    /** Lore is drawn purple and italic unless its lines say otherwise. */
    private static final class_2583 LORE_STYLE = class_2583.field_24360.method_10977(class_124.field_1064).method_10978(true);

    public class_9290(List<class_2561> lines) {
        this(List.copyOf(lines), styled(lines));
    }

    private static List<class_2561> styled(List<class_2561> lines) {
        List<class_2561> out = new ArrayList<>();
        for (class_2561 line : lines) out.add(line.method_27661().method_27696(LORE_STYLE));
        return List.copyOf(out);
    }
}
