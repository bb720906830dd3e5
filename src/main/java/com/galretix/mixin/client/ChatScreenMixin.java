package com.galretix.mixin.client;

import com.galretix.ChatChannelState;
import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {

    @Shadow protected class_342 field_2382;

    protected ChatScreenMixin(class_2561 title) {
        super(title);
    }

    @Unique private static final int BTN_W     = 50;
    @Unique private static final int BTN_H     = 14;
    @Unique private static final int BTN_GAP   = 2;

    @Unique private static final String[]  BTN_LABELS   = { "Public", "Gang", "Ads" };
    @Unique private static final int[]     BTN_COLORS   = { 0xFF55FFFF, 0xFF55FF55, 0xFFFFAA00 };
    @Unique private static final String[]  BTN_COMMANDS = { "g c p", "g c g", "g c a" };

    /**
     * Double-tap SHIFT → switch CHANNEL (Public → Gang → Ads → Public…).
     * Sends the matching `g c x` command via the client connection (server-side).
     * Both the first and the second SHIFT press within the window are consumed.
     */
    @Unique private static final long SHIFT_DOUBLE_TAP_MS = 350L;
    /**
     * Starts false per screen. A left button already held when the chat screen opens counts as a
     * click on the first frame.
     */
    @Unique private boolean galretix_wasMouseDown          = false;
    /**
     * Zero means no pending first tap.
     */
    @Unique private long    galretix_lastShiftTapMs        = 0L;
    /**
     * Whether a shift key was down at the last frame. A shift press while it was is the key's
     * auto-repeat, not a tap.
     */
    @Unique private boolean galretix_wasShiftDown          = false;
    @Inject(method = "method_25404(Lnet/minecraft/class_11908;)Z", at = @At("HEAD"), cancellable = true)
    private void galretix_cycleChannelOnShiftDoubleTap(class_11908 key, CallbackInfoReturnable<Boolean> cir) {
        if (!ModConfig.isModActive() || !ModConfig.chatButtonsEnabled) return;
        int code = key.method_74228();
        // Every other key returns before anything is consumed, so normal typing is unaffected.
        if (code != GLFW.GLFW_KEY_LEFT_SHIFT && code != GLFW.GLFW_KEY_RIGHT_SHIFT) return;

        class_310 mc = class_310.method_1551();
        // Without a player or connection, shift presses pass through untouched and no tap is
        // recorded.
        if (mc.field_1724 == null || mc.method_1562() == null) return;
        // A held shift's repeats are consumed like taps but neither record nor complete one.
        if (galretix_wasShiftDown) { cir.setReturnValue(true); return; }

        long now = System.currentTimeMillis();
        // The window is inclusive. Taps at 1000 and 1300 ms (300 ≤ 350) cycle the channel; at 1000
        // and 1400 the second press becomes a new first tap.
        if (galretix_lastShiftTapMs != 0L && now - galretix_lastShiftTapMs <= SHIFT_DOUBLE_TAP_MS) {
            // Double-tap → cycle channel + send `g c x` to server, consume the event.
            galretix_lastShiftTapMs = 0L;
            // The hide-Ad setting is passed inverted.
            ChatChannelState.Channel next = ChatChannelState.next(!ModConfig.chatButtonsHideAd);
            mc.method_1562().method_45730(next.command);
            // Keep focus on the input box.
            if (this.field_2382 != null) {
                this.field_2382.method_25365(true);
                this.method_25395(this.field_2382);
            }
            cir.setReturnValue(true);
        } else {
            // First tap → record the time and consume it as well.
            galretix_lastShiftTapMs = now;
            // A lone shift press is swallowed too, so while buttons are enabled shift never
            // reaches the chat screen's own key handling.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void galretix_renderChatButtons(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!ModConfig.isModActive() || !ModConfig.chatButtonsEnabled) return;
        // Example: height 240 gives 240 − 14 − 14 − 2 = 210 as the buttons' top edge.
        int y      = this.field_22790 - BTN_H - 14 - BTN_GAP; // height property
        class_310  mc       = class_310.method_1551();
        boolean mouseDown = GLFW.glfwGetMouseButton(
            mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // A click fires only on the press edge; holding the button does not repeat it.
        boolean clicked  = mouseDown && !this.galretix_wasMouseDown;
        this.galretix_wasMouseDown = mouseDown;
        this.galretix_wasShiftDown = GLFW.glfwGetKey(mc.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(mc.method_22683().method_4490(), GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;

        int btnStartX = 160;
        // Hiding Ads drops the last entry. This relies on Ads being last in BTN_LABELS, BTN_COLORS
        // and BTN_COMMANDS.
        int btnCount  = ModConfig.chatButtonsHideAd ? BTN_LABELS.length - 1 : BTN_LABELS.length;
        for (int i = 0; i < btnCount; i++) {
            // Example: i = 0, 1, 2 gives x = 160, 212, 264.
            int x       = btnStartX + i * (BTN_W + BTN_GAP);
            boolean hovered = mouseX >= x && mouseX < x + BTN_W && mouseY >= y && mouseY < y + BTN_H;

            // Detect click
            if (clicked && hovered) {
                if (mc.field_1724 != null && mc.method_1562() != null) {
                    // Indexing Channel.values() by i relies on the enum order matching the three
                    // button arrays.
                    ChatChannelState.set(ChatChannelState.Channel.values()[i]);
                    mc.method_1562().method_45730(BTN_COMMANDS[i]);
                }
                if (this.field_2382 != null) {
                    this.field_2382.method_25365(true);
                    this.method_25395(this.field_2382);
                }
            }

            // Same ordinal-to-index rule as the click handler.
            boolean active = ChatChannelState.current().ordinal() == i;
            // Background: tinted when active, lighter when hovered
            int bgColor = active ? 0xCC2C4C2C : (hovered ? 0xAA444444 : 0xAA222222);
            g.method_25294(x, y, x + BTN_W, y + BTN_H, bgColor);

            // Border — bright colour for active, white on hover, dim otherwise
            int borderColor = active ? BTN_COLORS[i] : (hovered ? 0xFFFFFFFF : 0xFF888888);
            g.method_25294(x, y, x + BTN_W, y + 1, borderColor); // top
            g.method_25294(x, y + BTN_H - 1, x + BTN_W, y + BTN_H, borderColor); // bottom
            g.method_25294(x, y, x + 1, y + BTN_H, borderColor); // left
            g.method_25294(x + BTN_W - 1, y, x + BTN_W, y + BTN_H, borderColor); // right

            // Label centred
            String label = BTN_LABELS[i];
            int textW = this.field_22793.method_1727(label);
            // Example: width 50 and label 30 gives a 10 px inset. A label wider than 50 yields a
            // negative inset and overhangs both sides.
            int textX = x + (BTN_W - textW) / 2;
            int textY = y + 3;
            g.method_51433(this.field_22793, label, textX, textY, BTN_COLORS[i], true);
        }
    }
}
