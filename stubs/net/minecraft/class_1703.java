// Stand-in for Minecraft's ScreenHandler (net.minecraft.class_1703), intermediary names; see README.
package net.minecraft;

import java.util.List;

public abstract class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** syncId */
    public final int field_7763;
    private int revision;

    protected class_1703(int syncId) {
        this.field_7763 = syncId;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** updateSlotStacks: the server's full contents of the menu */
    public void method_7610(int revision, List<class_1799> stacks, class_1799 cursorStack) {
        // cursorStack is ignored here, while the game also sets the cursor stack from it.
        for (int i = 0; i < stacks.size() && i < field_7761.size(); i++) field_7761.get(i).method_48931(stacks.get(i));
        this.revision = revision;
    }
}
