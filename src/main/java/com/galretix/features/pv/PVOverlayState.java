/*
 * Two static fields describe the overlay. requestedPage is set by requestPageOpen or switchToPage;
 * overlayScreen is bound by shouldOverlayChest. isOverlayActive derives its answer from both. The
 * checks that read these fields also clear them when stale: a request whose PVListener hint no
 * longer names the same page is dropped, and a bound screen that is no longer the client's current
 * screen is forgotten. requestPageOpen must therefore follow PVListener.noteCommandPage for the
 * same page, or the request is dropped at the next check.
 */
package com.galretix.features.pv;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Overlay mode of the vault overview: the overview drawn over the chest of the open page.
 *
 * A page is requested before its chest arrives (the /pv command or a click in the overview),
 * confirmed when that chest opens, moved to another page from inside the overlay, and closed when
 * the player leaves it. The overlay counts as active while a request is waiting for its chest or
 * while the confirmed chest is the open screen, and at no other time: the PV search bar is hidden
 * while it is active, so it must never stay on after the overlay is gone.
 */
@Environment(EnvType.CLIENT)
public final class PVOverlayState {

    /** Page asked for whose chest has not opened yet; -1 when none. */
    private static int requestedPage = -1;
    /** The chest screen the overlay was confirmed on; null when none. */
    private static class_437 overlayScreen = null;

    /**
     * Not instantiable: all state is static.
     */
    private PVOverlayState() {}

    public static boolean isOverlayActive() {
        // This call is not read-only, since both helpers can clear stale fields. The ||
        // short-circuits, so while a request is pending, isShowing is not run and a screen that
        // has gone stays bound until a later call.
        return isRequestPending() || isShowing();
    }

    /**
     * A request lives exactly as long as the PVListener hint noted with it for the same pv
     * command: the chest taking the hint, another command, or the hint's timeout all end it. A
     * request found without its hint is forgotten, so a later hint for the same page cannot
     * revive it.
     */
    private static boolean isRequestPending() {
        if (requestedPage == -1) return false;
        // Example: a request for page 3 with hint 3 is pending. Once the chest consumes the hint
        // (peek returns -1), or another command notes page 5, the request for 3 is dropped.
        if (PVListener.peekHintPage() == requestedPage) return true;
        requestedPage = -1;
        return false;
    }

    /**
     * True while the confirmed chest is still the open screen. The chest can go without its close
     * hook running (the server closes it or opens another menu in its place), so the screen is
     * compared on every call, and a screen that is gone is forgotten.
     */
    private static boolean isShowing() {
        if (overlayScreen == null) return false;
        // The comparison is by identity with the client's current screen, so a new screen object,
        // even for the same page, counts as gone.
        if (class_310.method_1551().field_1755 == overlayScreen) return true;
        overlayScreen = null;
        return false;
    }

    /** Called before "pv page" is sent, after PVListener.noteCommandPage(page). */
    public static void requestPageOpen(int page) {
        requestedPage = page;
    }

    /**
     * Called by the chest of the resolved page once it decided to draw the overlay (and after it
     * consumed the hint), or again when that chest re-initializes. It binds the overlay to the
     * open screen and ends the request. Returns false, changing nothing, when no request or
     * overlay is pending.
     */
    public static boolean shouldOverlayChest(int page) {
        // The overlay is accepted when requestedPage is set or the bound screen is still showing.
        // requestedPage is read directly, not through isRequestPending, because the caller has
        // already consumed the hint that check needs. A page of -1 is always refused.
        if (page == -1 || (requestedPage == -1 && !isShowing())) return false;
        requestedPage = -1;
        // The overlay binds to whatever screen is current: on a re-init that is the same chest,
        // and after switchToPage it is the new page's chest.
        overlayScreen = class_310.method_1551().field_1755;
        return true;
    }

    /**
     * Called from inside the overlay before "pv page" is sent for another page. The current chest
     * keeps the overlay until the new one arrives.
     */
    public static void switchToPage(int page) {
        // overlayScreen is left as it is, so isShowing stays true on the old chest until the new
        // page's chest replaces it and shouldOverlayChest rebinds.
        requestedPage = page;
    }

    /** Ends overlay mode and drops any pending request. */
    public static void closeOverlay() {
        requestedPage = -1;
        // Both fields are cleared, so isOverlayActive is false at once.
        overlayScreen = null;
    }
}
