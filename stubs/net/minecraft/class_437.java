// Stand-in for Minecraft's Screen (net.minecraft.class_437), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.impl.client.screen.ScreenExtensions;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): clears the widgets and builds the screen again */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        ScreenExtensions.beforeInit(client, this, width, height);
        method_37067();
        focused = null;
        method_25426();
        ScreenExtensions.afterInit(client, this, width, height);
    }

    /** init */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        method_37067();
        focused = null;
        method_25426();
    }

    /** tick */
    public void method_25393() {
    }

    /** removed */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** addDrawableChild */
    protected <T extends class_364> T method_37063(T widget) {
        drawables.add((class_4068) widget);
        children.add(widget);
        return widget;
    }

    /** addSelectableChild */
    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
        if (focused == child) focused = null;
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
        drawables.clear();
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** getFocused */
    public class_364 method_25399() {
        return focused;
    }

    /** setInitialFocus */
    protected void method_48265(class_364 element) {
        method_25395(element);
    }

    /** setFocused */
    public void method_25395(class_364 element) {
        if (focused != null && focused != element) focused.method_25365(false);
        focused = element;
        if (element != null) element.method_25365(true);
    }

    @Override
    public void method_25365(boolean focused) {
    }

    @Override
    public boolean method_25370() {
        return true;
    }

    /** renderWithTooltip: background, the screen, then Fabric's after-render listeners */
    public final void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        method_25394(context, mouseX, mouseY, delta);
        ScreenEvents.afterRender(this).invoker().afterRender(this, context, mouseX, mouseY, delta);
    }

    /** renderBackground */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Without a world this fills a flat dark color, and with one it draws nothing; the game's
        // Screen draws the panorama or a blurred, darkened backdrop.
        if (field_22787.field_1687 == null) context.method_25294(0, 0, field_22789, field_22790, 0xFF101010);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                if (click.method_74245() == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        dragging = false;
        return focused != null && focused.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        return dragging && focused != null && focused.method_25403(click, dx, dy);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (key.method_74228() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        if (focused != null && focused.method_25404(key)) return true;
        // Tab moves the focus to the next child, as the game's focus navigation does.
        if (key.method_74228() == GLFW.GLFW_KEY_TAB && !children.isEmpty()) {
            // Shift is not checked, so Shift+Tab also moves forward, and arrow keys do not move
            // focus; in the game Shift+Tab goes back and arrows navigate too.
            method_25395(children.get((children.indexOf(focused) + 1) % children.size()));
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }
}
