// Stand-in for Minecraft's HandledScreen (net.minecraft.class_465), intermediary names; see README.
package net.minecraft;

import java.util.List;

import org.lwjgl.glfw.GLFW;

import standin.Out;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** handler */
    protected final T field_2797;
    /** x */
    protected int field_2776;
    /** y */
    protected int field_2800;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** focusedSlot */
    protected class_1735 field_2787;
    /** playerInventoryTitle */
    protected final class_2561 field_29347;
    /** titleX, titleY, playerInventoryTitleX, playerInventoryTitleY */
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        // A fixed literal that ignores the inventory argument; the game uses the player
        // inventory's display name.
        this.field_29347 = class_2561.method_43470("Inventory");
        this.field_25270 = field_2779 - 94;
    }

    /** getScreenHandler */
    public T method_17577() {
        return field_2797;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /**
     * Empty here; the game's tick closes the screen when the player is dead or removed.
     */
    @Override
    public void method_25393() {
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        this.method_2389(context, delta, mouseX, mouseY);
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_71085(context, mouseX, mouseY, delta);
        // The game also skips the tooltip while a stack is held on the cursor.
        if (field_2787 != null && field_2787.method_7681()) {
            class_1799 stack = field_2787.method_7677();
            List<class_2561> lines = stack.method_7950(class_1792.class_9635.method_59528(field_22787.field_1687), field_22787.field_1724, class_1836.field_41070);
            context.method_51434(field_22793, lines, mouseX, mouseY);
        }
    }

    /** renderMain: the widgets, the slots with their items, then the labels */
    public void method_71085(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().pushMatrix();
        context.method_51448().translate(field_2776, field_2800);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            if (!slot.method_7682()) continue;
            context.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
            context.method_51431(field_22793, slot.method_7677(), slot.field_7873, slot.field_7872);
            if (isPointOverSlot(slot, mouseX, mouseY)) field_2787 = slot;
        }
        this.method_2388(context, mouseX, mouseY);
        context.method_51448().popMatrix();
    }

    /** drawForeground */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    private boolean isPointOverSlot(class_1735 slot, double mouseX, double mouseY) {
        double x = mouseX - field_2776, y = mouseY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    /** isClickOutsideBounds */
    protected boolean method_2381(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + field_2792 || mouseY >= top + field_2779;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        for (class_1735 slot : field_2797.field_7761) {
            if (slot.method_7682() && isPointOverSlot(slot, click.comp_4798(), click.comp_4799())) {
                // Only prints; the game sends the click to the server through the interaction
                // manager.
                Out.println("[server] click slot " + slot.field_7874 + " button " + click.method_74245() + " in container " + field_2797.field_7763);
                return true;
            }
        }
        return !method_2381(click.comp_4798(), click.comp_4799(), field_2776, field_2800);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Fixed to the E key here; the game closes on whatever key the inventory binding is set
        // to.
        if (key.method_74228() == GLFW.GLFW_KEY_E && method_25399() == null) {
            method_25419();
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public void method_25419() {
        Out.println("[server] close container " + field_2797.field_7763);
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
