/*
 * Adds two vault views to a container screen whose page number comes from a "Player Vault #n"
 * title or a listener hint. In overlay mode (mrPage set), it moves the chest and player slots into
 * a PVOverviewScreen layout, hides the usual background and labels, and sends clicks, keys and
 * scrolling to the overview. In classic mode (mrClassicActive), the usual screen stays and stored
 * pages are drawn as thumbnails: odd pages on the left, even pages on the right and the favorite
 * page above. In both modes, ticks copy the chest contents into PVStore, and a cheap hash plus a
 * full snapshot hash skip unchanged contents. Clicking another page records that page with
 * PVListener and sends a "pv n" command. The init hook chooses the mode, the background hook can
 * switch the overlay on late, and the close hook saves the last snapshot, puts slots back and
 * resets all state.
 */
package com.galretix.mixin.client;

import com.galretix.ModConfig;
import com.galretix.ext.ContainerContentsLoaded;
import com.galretix.features.cooldowntimer.CooldownTimerHud;
import com.galretix.features.pv.PVListener;
import com.galretix.features.pv.PVOverlayState;
import com.galretix.features.pv.PVOverviewScreen;
import com.galretix.features.pv.PVSearchHud;
import com.galretix.features.pv.PVStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7472;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class PVContainerMixin<T extends class_1703> extends class_437 {

    /**
     * The open menu; chest work runs only when it is a class_1707. Its field_7761 list is treated
     * as chest slots first, then 36 player slots.
     */
    @Shadow protected T field_2797;

    protected PVContainerMixin(class_2561 title) { super(title); }

    /**
     * Left offset of the container area; field_2800 is its top, field_2792 its width and
     * field_2779 its height, judging by how the side panel and mrSetupLayout use them.
     */
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;
    @Shadow protected int field_2792;
    @Shadow protected int field_2779;
    /**
     * When non-null at click time, an overlay click is left to the screen and does not switch
     * pages.
     */
    @Shadow protected class_1735 field_2787;

    /**
     * Matched with find() on the title after formatting codes are stripped, so text before or
     * after the phrase is allowed.
     */
    @Unique private static final Pattern MR_VAULT_TITLE =
            Pattern.compile("Player Vault #(\\d+)");

    /**
     * Reflective handles for the slot x and y fields, shared by all screens; null means the
     * coordinate could not be resolved.
     */
    @Unique private static Field MR_SLOT_X = null;
    @Unique private static Field MR_SLOT_Y = null;
    @Unique private static boolean MR_FIELDS_RESOLVED = false;

    /**
     * Resolves the two slot coordinate fields once for all screens. MR_FIELDS_RESOLVED is set
     * before the lookup, so a failed lookup is never retried. Names are tried in order. If either
     * is still unresolved, both are reassigned from the third and fourth declared int fields (idx 2
     * and 3); they stay null if fewer exist.
     */
    @Unique
    private static void mrInitFields() {
        if (MR_FIELDS_RESOLVED) return;
        MR_FIELDS_RESOLVED = true;
        for (String n : new String[]{"x", "f_40220_", "field_40220_"}) {
            try { Field f = class_1735.class.getDeclaredField(n); f.setAccessible(true); MR_SLOT_X = f; break; }
            catch (NoSuchFieldException ignored) {}
        }
        for (String n : new String[]{"y", "f_40221_", "field_40221_"}) {
            try { Field f = class_1735.class.getDeclaredField(n); f.setAccessible(true); MR_SLOT_Y = f; break; }
            catch (NoSuchFieldException ignored) {}
        }
        if (MR_SLOT_X == null || MR_SLOT_Y == null) {
            int idx = 0;
            for (Field f : class_1735.class.getDeclaredFields()) {
                if (f.getType() == int.class) {
                    f.setAccessible(true);
                    if (idx == 2) MR_SLOT_X = f;
                    if (idx == 3) MR_SLOT_Y = f;
                    idx++;
                }
            }
        }
    }

    /**
     * Writes both coordinates through reflection. An unresolved field leaves that coordinate
     * unchanged, and any failure is swallowed, so the slot just stays where it was.
     */
    @Unique private static void mrSetXY(class_1735 s, int x, int y) {
        mrInitFields();
        try { if (MR_SLOT_X != null) MR_SLOT_X.setInt(s, x); } catch (Exception ignored) {}
        try { if (MR_SLOT_Y != null) MR_SLOT_Y.setInt(s, y); } catch (Exception ignored) {}
    }

    /**
     * Reads through reflection when possible and falls back to field_7873, so a coordinate is
     * always returned even if the lookup failed.
     */
    @Unique private static int mrGetX(class_1735 s) {
        mrInitFields();
        try { if (MR_SLOT_X != null) return MR_SLOT_X.getInt(s); } catch (Exception ignored) {}
        return s.field_7873;
    }

    /**
     * Same as mrGetX for the vertical coordinate, falling back to field_7872.
     */
    @Unique private static int mrGetY(class_1735 s) {
        mrInitFields();
        try { if (MR_SLOT_Y != null) return MR_SLOT_Y.getInt(s); } catch (Exception ignored) {}
        return s.field_7872;
    }

    /**
     * Overlay mode needs the mod active, better PV enabled, PVOverlayState reporting an active
     * overlay and a resolvable page.
     */
    @Unique
    private boolean mrShouldBeActive() {
        if (!ModConfig.isModActive() || !ModConfig.betterPVEnabled) return false;
        if (!PVOverlayState.isOverlayActive()) return false;
        return mrResolvePage() != -1;
    }

    /**
     * Classic mode does not look at PVOverlayState. Because the init hook tests classic first,
     * classic wins when both conditions hold.
     */
    @Unique
    private boolean mrShouldBeClassic() {
        if (!ModConfig.isModActive() || !ModConfig.betterPVEnabled || !ModConfig.pvClassicMode) return false;
        return mrResolvePage() != -1;
    }

    /**
     * -1 means overlay mode is off; mrIsActive relies on this.
     */
    @Unique private int mrPage = -1;
    @Unique private PVOverviewScreen mrOverview = null;
    @Unique private final Map<Integer, int[]> mrCoords = new HashMap<>();
    /**
     * True once the original slot coordinates have been recorded into mrCoords, keyed by slot
     * identity hash.
     */
    @Unique private boolean mrSaved = false;
    /**
     * Set when a click starts switching to another page, so the close hook keeps the overlay state
     * open for the next screen.
     */
    @Unique private boolean mrSwitching = false;

    @Unique private boolean mrNeedSnapshot = false;
    /**
     * Ticks since the last snapshot; it resets on every snapshot attempt made by the tick hook.
     */
    @Unique private int mrSnapshotTimer = 0;
    /**
     * Hash of the last saved snapshot, used to skip saving identical contents again.
     */
    @Unique private int mrLastSnapshotHash = 0;
    /**
     * Becomes true once any chest slot has been seen non-empty. Until then a snapshot is tried on
     * every tick.
     */
    @Unique private boolean mrChestHasLoaded = false;
    @Unique private int mrTicksSinceOpen = 0;
    /**
     * After this many ticks, an all-empty chest is trusted and saved even without another load
     * signal.
     */
    @Unique private static final int MR_TRUST_EMPTY_AFTER_TICKS = 30;
    /**
     * Once the chest has loaded, snapshots run every third tick instead of every tick.
     */
    @Unique private static final int MR_PERIODIC_SNAPSHOT_TICKS = 3;

    @Unique private boolean mrClassicActive = false;

    /**
     * Page shown in classic mode; -1 when classic mode is off.
     */
    @Unique private int mrClassicPage = -1;

    /**
     * Scroll offset of the right (even) thumbnail column; the next field holds the left (odd)
     * column. Both are clamped on each render.
     */
    @Unique private int mrClassicScrollOffset = 0;

    @Unique private int mrClassicScrollOffsetLeft = 0;
    @Unique private static final int MR_MINI_CELL    = 18;
    @Unique private static final float MR_MINI_SCALE = 1.0f;
    @Unique private static final int MR_MINI_COLS    = 9;
    @Unique private static final int MR_MINI_ROWS    = 6;
    @Unique private static final int MR_MINI_LABEL   = 12;
    @Unique private static final int MR_MINI_PAD     = 3;
    @Unique private static final int MR_MINI_GAP     = 4;
    @Unique private static final int MR_MAX_SIDE     = 5;
    /**
     * Thumbnail width: 9 * 18 + 2 * 3 = 168 pixels. The height of 126 holds the 12-pixel label
     * plus 6 rows of 18 (120), with 6 pixels to spare.
     */
    @Unique private static final int MR_MINI_W = MR_MINI_COLS * MR_MINI_CELL + 2 * MR_MINI_PAD;
    @Unique private static final int MR_MINI_H = 126;
    @Unique private static final int MR_THUMB_GUTTER = 6;

    @Unique private boolean mrIsActive() { return mrPage != -1; }

    /**
     * Strips "§x" formatting codes before matching. For example, "§6Player Vault #12" becomes
     * "Player Vault #12" and gives 12; a title without a match gives -1.
     */
    @Unique
    private int mrPageNum() {
        String clean = method_25440().getString().replaceAll("§[0-9a-fk-or]", "").trim();
        Matcher m = MR_VAULT_TITLE.matcher(clean);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /**
     * The title wins. The listener's hint is consulted only for class_1707 menus. Without either,
     * the page this screen already holds is kept, so a re-init (a resize) does not lose it.
     */
    @Unique
    private int mrResolvePage() {
        int t = mrPageNum();
        if (t != -1) return t;
        // The hint is only peeked here. The init and late-activation paths consume it after they
        // store the page.
        if (field_2797 instanceof class_1707 && (t = PVListener.peekHintPage()) != -1) return t;
        return mrClassicActive ? mrClassicPage : mrPage;
    }

    /**
     * Builds the overview lazily and rebuilds it when the screen width has changed. A rebuild
     * clears mrSaved, so the next background pass records slot coordinates again.
     */
    @Unique
    private PVOverviewScreen mrOverview() {
        if (mrOverview == null || mrOverview.getWidth() != field_22789) {
            mrOverview = new PVOverviewScreen();
            mrOverview.initForRenderer(field_22789, field_22790);
            mrSaved = false;
        }
        return mrOverview;
    }

    /**
     * Puts this screen back into the state of neither mode being active. It runs on close and when
     * init finds neither mode applies.
     */
    @Unique
    private void mrClear() {
        mrOverview = null; mrPage = -1; mrSaved = false;
        mrCoords.clear();
        mrSwitching = false;
        mrNeedSnapshot = false;
        mrLastSnapshotHash = 0;
        mrChestHasLoaded = false;
        mrTicksSinceOpen = 0;
        mrClassicActive = false;
        mrClassicPage = -1;
        mrClassicScrollOffset = 0;
        mrClassicScrollOffsetLeft = 0;
    }

    /**
     * Makes the container area cover the whole screen from the origin, so slot positions taken
     * from the overview layout are plain screen coordinates.
     */
    @Unique
    private void mrSetupLayout() {
        field_2776 = 0; field_2800 = 0;
        field_2792 = field_22789; field_2779 = field_22790;
    }

    /**
     * Runs after the target's method_25426 completes. The classic path closes any overlay state,
     * fixes the classic page, consumes the hint and takes a first snapshot. The overlay path
     * registers the page with PVOverlayState, resets the recorded coordinates, widens the layout,
     * snapshots and adds the search box.
     */
    @Inject(method = "method_25426()V", at = @At("TAIL"))
    private void mrOnInit(CallbackInfo ci) {
        if (mrShouldBeClassic()) {
            PVOverlayState.closeOverlay();
            mrClassicActive = true;
            mrClassicPage = mrResolvePage();
            PVListener.consumeHint();
            mrSnapshotAndRebuild();
            return;
        }
        if (!mrShouldBeActive()) { mrClear(); return; }
        mrPage = mrResolvePage();
        PVListener.consumeHint();
        PVOverlayState.shouldOverlayChest(mrPage);
        mrSaved = false;
        mrCoords.clear();
        mrSetupLayout();
        mrSnapshotAndRebuild();
        mrAddOverlaySearchBox();
    }

    @Inject(method = "method_25393()V", at = @At("HEAD"))
    private void mrOnTick(CallbackInfo ci) {
        // The classic branch runs only while overlay mode is off, so only one branch snapshots per
        // tick.
        if (mrClassicActive && !mrIsActive()) {
            mrTicksSinceOpen++;
            mrSnapshotTimer++;
            if (!mrChestHasLoaded || mrSnapshotTimer >= MR_PERIODIC_SNAPSHOT_TICKS) {
                mrSnapshotTimer = 0;
                mrSnapshotAndRebuild();
            }
            return;
        }
        if (!mrIsActive()) return;
        mrTicksSinceOpen++;
        mrSnapshotTimer++;
        // Before the chest has loaded this fires every tick. After that it fires every
        // MR_PERIODIC_SNAPSHOT_TICKS ticks, and the search box is added again each time.
        if (!mrChestHasLoaded || mrSnapshotTimer >= MR_PERIODIC_SNAPSHOT_TICKS) {
            mrSnapshotTimer = 0;
            mrSnapshotAndRebuild();
            mrAddOverlaySearchBox();
        }
    }

    @Inject(method = "method_25420(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void mrOnRenderBackground(class_332 g, int mx, int my, float d, CallbackInfo ci) {
        // Publishes the current container offsets to the HUDs on every frame, in either mode.
        CooldownTimerHud.setScreenCoords(field_2776, field_2800);
        PVSearchHud.setGuiCoords(field_2776, field_2800, field_2779, field_2792);

        // Late activation: if the overlay became active after init, the page is resolved here, the
        // hint is consumed and coordinate recording starts again.
        if (!mrIsActive() && mrShouldBeActive()) {
            mrPage = mrResolvePage();
            PVListener.consumeHint();
            PVOverlayState.shouldOverlayChest(mrPage);
            mrSaved = false;
            mrCoords.clear();
            mrNeedSnapshot = true;
        }

        if (!mrIsActive()) return;

        int gw = g.method_51421();
        int gh = g.method_51443();
        // Takes the screen size from the graphics context when it reports positive dimensions, so
        // the layout follows size changes.
        if (gw > 0 && gh > 0) {
            if (field_22789 != gw || field_22790 != gh) {
                field_22789 = gw;
                field_22790 = gh;
            }
        }

        mrSetupLayout();
        PVOverviewScreen ov = mrOverview();

        if (ov.getWidth() != field_22789 || ov.getHeightPx() != field_22790) {
            ov.initForRenderer(field_22789, field_22790);
        }

        PVOverviewScreen.PageLayout layout = ov.getLayoutForPage(mrPage);
        // For a 54-slot chest plus 36 player slots, size is 90 and chestSlots is 54; a menu with
        // 36 slots or fewer has no chest slots.
        int chestSlots = Math.max(0, field_2797.field_7761.size() - 36);

        for (int i = 0; i < field_2797.field_7761.size(); i++) {
            class_1735 slot = field_2797.field_7761.get(i);
            int id = System.identityHashCode(slot);

            // Original positions are recorded only on the first pass after mrSaved is cleared, so
            // later passes do not overwrite them with overlay positions.
            if (!mrSaved) mrCoords.put(id, new int[]{mrGetX(slot), mrGetY(slot)});

            if (i < chestSlots) {
                if (layout != null) {
                    // Places chest slot i on a 9-wide grid under the page header. For example, i =
                    // 10 gives column 1 and row 1, so sx = layout.x + SLOT_SIZE + 1, shifted up by
                    // the overview's scroll offset.
                    int sx = layout.x + (i % 9) * PVOverviewScreen.SLOT_SIZE + 1;
                    int sy = layout.y - ov.getScrollOffset() + PVOverviewScreen.HEADER_HEIGHT + (i / 9) * PVOverviewScreen.SLOT_SIZE + 1;
                    mrSetXY(slot, sx, sy);
                } else {
                    // A chest slot whose page has no layout is moved far off screen; the same is
                    // done for slots past the 36 player slots.
                    mrSetXY(slot, -9999, -9999);
                }
            } else {
                int pi = i - chestSlots;
                if (pi < 36) {
                    int[] pos = ov.getPlayerSlotPos(pi);
                    mrSetXY(slot, pos[0], pos[1]);
                } else {
                    mrSetXY(slot, -9999, -9999);
                }
            }
        }
        mrSaved = true;
    }

    /**
     * Injected just before method_25420 calls method_2389. Cancelling here also skips the rest of
     * method_25420, after the HEAD hook above has already repositioned the slots.
     */
    @Inject(method = "method_25420(Lnet/minecraft/class_332;IIF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_465;method_2389(Lnet/minecraft/class_332;FII)V"), cancellable = true)
    private void mrBeforeRenderBgCall(class_332 g, int mx, int my, float d, CallbackInfo ci) {
        if (!mrIsActive()) return;
        // The overview replaces the vanilla container background.
        ci.cancel();
        mrOverview().renderOverview(g, mx, my, mrPage, null);
    }

    @Inject(method = "method_2388(Lnet/minecraft/class_332;II)V", at = @At("HEAD"), cancellable = true)
    private void mrOnRenderLabels(class_332 g, int mx, int my, CallbackInfo ci) {
        // In overlay mode the label drawing is suppressed entirely.
        if (mrIsActive()) ci.cancel();
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("TAIL"))
    private void mrOnRenderTail(class_332 g, int mx, int my, float d, CallbackInfo ci) {
        // Runs after the whole screen has drawn, so the search HUD and the classic side panel
        // appear on top.
        PVSearchHud.setGuiCoords(field_2776, field_2800, field_2779, field_2792);
        PVSearchHud.setClassicPv(mrClassicActive);
        PVSearchHud.renderOnScreen(g, (class_465) (Object) this, mx, my);
        if (mrClassicActive) mrRenderClassicSidePanel(g, mx, my);
    }

    /**
     * Hover state is reset and recomputed on each classic panel render; mrHoverSlotPage and
     * mrHoverSlotIdx drive the stored-item tooltip at the end of that render.
     */
    @Unique private int mrHoveredPage = -1;
    @Unique private int mrHoverSlotPage = -1;
    @Unique private int mrHoverSlotIdx = -1;

    /**
     * Pages come from PVStore sorted in ascending order. The favorite is left out of both columns,
     * odd page numbers go left and even ones right. The clamped scroll values are written back so
     * later scrolling starts from a valid offset.
     */
    @Unique
    private void mrRenderClassicSidePanel(class_332 g, int mx, int my) {
        class_327 font = class_310.method_1551().field_1772;

        Map<Integer, List<PVStore.SlotData>> pages = PVStore.getAllPages();
        if (pages.isEmpty()) return;

        int favorite = ModConfig.favoritePvPage;

        List<Integer> sorted = new ArrayList<>(pages.keySet());
        sorted.sort(Integer::compareTo);

        List<Integer> leftPages = new ArrayList<>();
        List<Integer> rightPages = new ArrayList<>();
        for (int pageNum : sorted) {
            if (pageNum == favorite) continue;
            if ((pageNum & 1) == 1) leftPages.add(pageNum);
            else rightPages.add(pageNum);
        }

        int perItem = MR_MINI_H + MR_MINI_GAP;
        int availTop = 4;
        int availBottom = field_22790 - 4;
        int availH = availBottom - availTop;

        // Columns sit a gutter away from each side of the container but are pushed back inside a
        // 2-pixel screen margin when there is not enough room.
        int leftX = field_2776 - MR_MINI_W - MR_THUMB_GUTTER;
        int rightX = field_2776 + field_2792 + MR_THUMB_GUTTER;
        if (leftX < 2) leftX = 2;
        if (rightX + MR_MINI_W > field_22789 - 2) rightX = field_22789 - MR_MINI_W - 2;

        mrClassicScrollOffsetLeft = mrClampClassicScroll(mrClassicScrollOffsetLeft, leftPages.size(), availH);
        mrClassicScrollOffset = mrClampClassicScroll(mrClassicScrollOffset, rightPages.size(), availH);
        int leftStartY = mrClassicColumnStartY(leftPages.size(), availH, availTop, availBottom, mrClassicScrollOffsetLeft);
        int rightStartY = mrClassicColumnStartY(rightPages.size(), availH, availTop, availBottom, mrClassicScrollOffset);

        mrHoveredPage = -1;
        mrHoverSlotPage = -1;
        mrHoverSlotIdx = -1;

        // The column's rectangle is passed to method_44379 before its thumbnails are drawn and
        // released with method_44380 afterwards.
        g.method_44379(leftX, availTop, leftX + MR_MINI_W, availBottom);
        for (int i = 0; i < leftPages.size(); i++) {
            int pageNum = leftPages.get(i);
            int thumbY = leftStartY + i * perItem;
            // Thumbnails lying wholly above or below the available band are skipped.
            if (thumbY + MR_MINI_H < availTop || thumbY > availBottom) continue;

            // Hover also requires the mouse to be inside the band, so a partly hidden thumbnail
            // only reacts over its visible part.
            boolean hov = mx >= leftX && mx < leftX + MR_MINI_W && my >= thumbY && my < thumbY + MR_MINI_H
                    && my >= availTop && my < availBottom;
            if (hov) { mrHoveredPage = pageNum; mrUpdateHoverSlot(pageNum, mx, my, leftX, thumbY); }
            boolean current = (pageNum == mrClassicPage);
            // The page that is open shows live chest stacks; every other page shows its stored
            // data.
            mrRenderMiniPV(g, font, current ? mrLiveStacks() : PVStore.stacksFor(pages.get(pageNum)), pageNum, leftX, thumbY, hov, current);
            mrDrawStar(g, font, pageNum, leftX, thumbY, mx, my);
        }
        g.method_44380();

        g.method_44379(rightX, availTop, rightX + MR_MINI_W, availBottom);
        for (int i = 0; i < rightPages.size(); i++) {
            int pageNum = rightPages.get(i);
            int thumbY = rightStartY + i * perItem;
            if (thumbY + MR_MINI_H < availTop || thumbY > availBottom) continue;

            boolean hov = mx >= rightX && mx < rightX + MR_MINI_W && my >= thumbY && my < thumbY + MR_MINI_H
                    && my >= availTop && my < availBottom;
            if (hov) { mrHoveredPage = pageNum; mrUpdateHoverSlot(pageNum, mx, my, rightX, thumbY); }
            boolean current = (pageNum == mrClassicPage);
            mrRenderMiniPV(g, font, current ? mrLiveStacks() : PVStore.stacksFor(pages.get(pageNum)), pageNum, rightX, thumbY, hov, current);
            mrDrawStar(g, font, pageNum, rightX, thumbY, mx, my);
        }
        g.method_44380();

        // The favorite is drawn only when it is positive and stored. It is centered over the
        // container and placed 4 pixels above it; with a container top of 60, favY = 60 - 126 - 4
        // = -70, which is clamped to 2.
        if (favorite > 0 && pages.containsKey(favorite)) {
            int favX = field_2776 + (field_2792 - MR_MINI_W) / 2;
            if (favX < 2) favX = 2;
            if (favX + MR_MINI_W > field_22789 - 2) favX = field_22789 - MR_MINI_W - 2;
            // Float above the chest.
            int favY = field_2800 - MR_MINI_H - 4;
            if (favY < 2) favY = 2;

            boolean favHov = mx >= favX && mx < favX + MR_MINI_W && my >= favY && my < favY + MR_MINI_H;
            if (favHov) { mrHoveredPage = favorite; mrUpdateHoverSlot(favorite, mx, my, favX, favY); }
            boolean favCurrent = (favorite == mrClassicPage);
            mrRenderMiniPV(g, font, favCurrent ? mrLiveStacks() : PVStore.stacksFor(pages.get(favorite)), favorite, favX, favY, favHov, favCurrent);
            mrDrawStar(g, font, favorite, favX, favY, mx, my);
        }

        // The tooltip reads stored slot data even for the open page, using stored lore lines when
        // present and otherwise the stored name.
        if (mrHoverSlotPage > 0 && mrHoverSlotIdx >= 0) {
            List<PVStore.SlotData> ps = pages.get(mrHoverSlotPage);
            if (ps != null && mrHoverSlotIdx < ps.size()) {
                PVStore.SlotData sd = ps.get(mrHoverSlotIdx);
                if (sd != null && !sd.isEmpty()) {
                    List<class_2561> lines = new ArrayList<>();
                    if (sd.lore != null && !sd.lore.isEmpty()) {
                        for (String json : sd.lore) lines.add(mrDeserializeLore(json));
                    } else if (sd.name != null && !sd.name.isEmpty()) {
                        lines.add(class_2561.method_43470(sd.name));
                    }
                    if (!lines.isEmpty()) g.method_51434(font, lines, mx, my);
                }
            }
        }
    }

    /**
     * Total column height is count thumbnails minus the trailing gap. For example, 3 pages give 3
     * * 130 - 4 = 386; with availH 232 the maximum scroll is 154, so a requested 200 becomes 154.
     */
    @Unique
    private int mrClampClassicScroll(int scroll, int count, int availH) {
        int totalH = count * (MR_MINI_H + MR_MINI_GAP) - (count > 0 ? MR_MINI_GAP : 0);
        int max = Math.max(0, totalH - availH);
        return Math.max(0, Math.min(max, scroll));
    }

    /**
     * A column that fits is centered on the container's vertical middle and then kept inside the
     * band; one that does not fit starts at the band's top minus its scroll. For example, 1 page
     * (height 126) with a container top of 40 and height 166 starts at 40 + 83 - 63 = 60.
     */
    @Unique
    private int mrClassicColumnStartY(int count, int availH, int availTop, int availBottom, int scroll) {
        int perItem = MR_MINI_H + MR_MINI_GAP;
        int totalH = count * perItem - (count > 0 ? MR_MINI_GAP : 0);
        if (totalH <= availH) {
            int startY = field_2800 + field_2779 / 2 - totalH / 2;
            if (startY < availTop) startY = availTop;
            if (startY + totalH > availBottom) startY = availBottom - totalH;
            return startY;
        }
        return availTop - scroll;
    }

    /**
     * The star's hit box is an 11-by-11 square at the thumbnail's top right, starting 12 pixels in
     * from the right edge.
     */
    @Unique
    private boolean mrIsOverStar(int mx, int my, int thumbX, int thumbY) {
        int sx = thumbX + MR_MINI_W - 12;
        int sy = thumbY + 1;
        return mx >= sx && mx < sx + 11 && my >= sy && my < sy + 11;
    }

    @Unique
    private void mrDrawStar(class_332 g, class_327 font, int pageNum, int thumbX, int thumbY, int mx, int my) {
        boolean fav = pageNum == ModConfig.favoritePvPage;
        boolean over = mrIsOverStar(mx, my, thumbX, thumbY);
        // Favorite stars are gold and turn pale yellow under the mouse; other stars are grey and
        // turn white under the mouse.
        int color = fav ? (over ? 0xFFFFFF99 : 0xFFFFD700) : (over ? 0xFFFFFFFF : 0xFF777777);
        g.method_51433(font, "★", thumbX + MR_MINI_W - 11, thumbY + 1, color, true);
    }

    @Unique
    private void mrToggleFavorite(int pageNum) {
        // Clicking the star of the current favorite clears it to -1; otherwise that page becomes
        // the favorite. The config is saved immediately.
        ModConfig.favoritePvPage = (ModConfig.favoritePvPage == pageNum) ? -1 : pageNum;
        ModConfig.save();
    }

    /**
     * Maps the mouse to a cell in the 9-by-6 grid below the label. For example, an offset of (40,
     * 20) from the grid origin gives column 2, row 1 and index 11. Points in the padding below the
     * sixth row give row 6 and are ignored.
     */
    @Unique
    private void mrUpdateHoverSlot(int pageNum, int mx, int my, int thumbX, int thumbY) {
        int gridX = thumbX + MR_MINI_PAD;
        int gridY = thumbY + MR_MINI_LABEL;
        int relX = mx - gridX;
        int relY = my - gridY;
        if (relX < 0 || relY < 0) return;
        int col = relX / MR_MINI_CELL;
        int row = relY / MR_MINI_CELL;
        if (col < 0 || col >= MR_MINI_COLS || row < 0 || row >= MR_MINI_ROWS) return;
        mrHoverSlotPage = pageNum;
        mrHoverSlotIdx = row * MR_MINI_COLS + col;
    }

    /**
     * Parses the stored JSON with the class_8824.field_46597 codec; when parsing or decoding
     * fails, the raw string is shown as literal text.
     */
    @Unique
    private class_2561 mrDeserializeLore(String json) {
        try {
            com.google.gson.JsonElement parsed = com.google.gson.JsonParser.parseString(json);
            class_2561 r = net.minecraft.class_8824.field_46597
                    .parse(com.mojang.serialization.JsonOps.INSTANCE, parsed).result().orElse(null);
            if (r != null) return r;
        } catch (Exception ignored) {}
        return class_2561.method_43470(json);
    }

    /**
     * Returns the lower-cased search text, or null when search is disabled or the text is empty.
     * Callers treat null as no filtering.
     */
    @Unique
    private String mrSearchQuery() {
        if (!ModConfig.pvSearchEnabled) return null;
        String q = PVSearchHud.searchText;
        return (q == null || q.isEmpty()) ? null : q.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Matching is a case-insensitive prefix test on the stack's display name. For border and label
     * colors, the open page wins over hover, and hover wins over a search match.
     */
    @Unique
    private void mrRenderMiniPV(class_332 g, class_327 font, List<class_1799> stacks, int pageNum,
                                int x, int y, boolean hovered, boolean current) {
        String query = mrSearchQuery();
        boolean anyMatch = false;
        if (query != null && stacks != null) {
            for (class_1799 s : stacks) {
                if (s == null || s.method_7960()) continue;
                if (s.method_7964().getString().toLowerCase(java.util.Locale.ROOT).startsWith(query)) { anyMatch = true; break; }
            }
        }

        int bg = current ? 0xC0204018 : hovered ? 0xC0222244 : 0xC0111128;
        int border = current ? 0xFF55FF55 : hovered ? 0xFFFFAA00 : anyMatch ? 0xFFFFDD00 : 0xFF333366;
        g.method_25294(x, y, x + MR_MINI_W, y + MR_MINI_H, bg);
        mrDrawBorder(g, x, y, x + MR_MINI_W, y + MR_MINI_H, border);

        int labelColor = current ? 0xFF55FF55 : hovered ? 0xFFFFFF55 : anyMatch ? 0xFFFFDD00 : 0xFFAAAAAA;
        g.method_51433(font, "PV #" + pageNum, x + MR_MINI_PAD, y + 1, labelColor, true);

        if (stacks == null) return;
        org.joml.Matrix3x2fStack pose = g.method_51448();
        int gridX = x + MR_MINI_PAD;
        int gridY = y + MR_MINI_LABEL;
        // At most 54 stacks are drawn. Each cell's faint background is drawn before the empty
        // check, so empty cells still show a grid.
        for (int i = 0; i < Math.min(stacks.size(), MR_MINI_COLS * MR_MINI_ROWS); i++) {
            int col = i % MR_MINI_COLS;
            int row = i / MR_MINI_COLS;
            int cellX = gridX + col * MR_MINI_CELL;
            int cellY = gridY + row * MR_MINI_CELL;
            g.method_25294(cellX, cellY, cellX + MR_MINI_CELL - 1, cellY + MR_MINI_CELL - 1, 0x30808080);
            class_1799 stack = stacks.get(i);
            if (stack == null || stack.method_7960()) continue;
            if (query != null && stack.method_7964().getString().toLowerCase(java.util.Locale.ROOT).startsWith(query)) {
                g.method_25294(cellX, cellY, cellX + MR_MINI_CELL - 1, cellY + MR_MINI_CELL - 1, 0x80FFDD00);
                mrDrawBorder(g, cellX, cellY, cellX + MR_MINI_CELL - 1, cellY + MR_MINI_CELL - 1, 0xFFFFDD00);
            }
            pose.pushMatrix();
            pose.translate(cellX, cellY);
            pose.scale(MR_MINI_SCALE, MR_MINI_SCALE);
            g.method_51427(stack, 0, 0);
            g.method_51431(font, stack, 0, 0);
            pose.popMatrix();
        }
    }

    /**
     * Reads the first rows * 9 slots of a class_1707 menu; for example, 6 rows give the first 54
     * stacks.
     */
    @Unique
    private List<class_1799> mrLiveStacks() {
        if (field_2797 instanceof class_1707 chestMenu) {
            int count = chestMenu.method_17388() * 9;
            List<class_1799> out = new ArrayList<>(count);
            for (int i = 0; i < count; i++) out.add(chestMenu.method_7611(i).method_7677());
            return out;
        }
        // Not a chest menu: nothing to show.
        return Collections.emptyList();
    }

    /**
     * Draws four 1-pixel strips inside the rectangle's edges, so the border never goes beyond (x2,
     * y2).
     */
    @Unique
    private void mrDrawBorder(class_332 g, int x1, int y1, int x2, int y2, int color) {
        g.method_25294(x1, y1, x2, y1 + 1, color);
        g.method_25294(x1, y2 - 1, x2, y2, color);
        g.method_25294(x1, y1, x1 + 1, y2, color);
        g.method_25294(x2 - 1, y1, x2, y2, color);
    }

    /**
     * Rebuilds the same geometry as mrRenderClassicSidePanel, so that method and this one must be
     * changed together or clicks will miss the drawn thumbnails. It returns true when the click
     * was consumed.
     */
    @Unique
    private boolean mrHandleClassicSidePanelClick(double mx, double my) {
        Map<Integer, List<PVStore.SlotData>> pages = PVStore.getAllPages();
        if (pages.isEmpty()) return false;

        int favorite = ModConfig.favoritePvPage;

        List<Integer> sorted = new ArrayList<>(pages.keySet());
        sorted.sort(Integer::compareTo);

        List<Integer> leftPages = new ArrayList<>();
        List<Integer> rightPages = new ArrayList<>();
        for (int pageNum : sorted) {
            if (pageNum == favorite) continue;
            if ((pageNum & 1) == 1) leftPages.add(pageNum);
            else rightPages.add(pageNum);
        }

        int perItem = MR_MINI_H + MR_MINI_GAP;
        int availTop = 4;
        int availBottom = field_22790 - 4;
        int availH = availBottom - availTop;

        int leftX = field_2776 - MR_MINI_W - MR_THUMB_GUTTER;
        int rightX = field_2776 + field_2792 + MR_THUMB_GUTTER;
        if (leftX < 2) leftX = 2;
        if (rightX + MR_MINI_W > field_22789 - 2) rightX = field_22789 - MR_MINI_W - 2;

        // The favorite is tested first because, after clamping, it can overlap the column areas.
        if (favorite > 0 && pages.containsKey(favorite)) {
            int favX = field_2776 + (field_2792 - MR_MINI_W) / 2;
            if (favX < 2) favX = 2;
            if (favX + MR_MINI_W > field_22789 - 2) favX = field_22789 - MR_MINI_W - 2;
            int favY = field_2800 - MR_MINI_H - 4;
            if (favY < 2) favY = 2;
            if (mx >= favX && mx < favX + MR_MINI_W && my >= favY && my < favY + MR_MINI_H) {
                // Clicking the open page's own thumbnail does nothing, but the click is still
                // consumed.
                if (mrIsOverStar((int) mx, (int) my, favX, favY)) mrToggleFavorite(favorite);
                else if (favorite != mrClassicPage) mrOpenClassicPage(favorite);
                return true;
            }
        }

        // The clamped scroll values are used locally here and are not written back; the render
        // pass stores them.
        int leftScroll = mrClampClassicScroll(mrClassicScrollOffsetLeft, leftPages.size(), availH);
        int rightScroll = mrClampClassicScroll(mrClassicScrollOffset, rightPages.size(), availH);
        int leftStartY = mrClassicColumnStartY(leftPages.size(), availH, availTop, availBottom, leftScroll);
        int rightStartY = mrClassicColumnStartY(rightPages.size(), availH, availTop, availBottom, rightScroll);

        if (mx >= leftX && mx < leftX + MR_MINI_W && my >= availTop && my < availBottom) {
            for (int i = 0; i < leftPages.size(); i++) {
                int pageNum = leftPages.get(i);
                int thumbY = leftStartY + i * perItem;
                if (my >= thumbY && my < thumbY + MR_MINI_H) {
                    if (mrIsOverStar((int) mx, (int) my, leftX, thumbY)) mrToggleFavorite(pageNum);
                    else if (pageNum != mrClassicPage) mrOpenClassicPage(pageNum);
                    return true;
                }
            }
            // A click in the gap between thumbnails of a non-empty column is consumed so the
            // screen does not act on it.
            if (!leftPages.isEmpty()) return true;
        }

        if (mx >= rightX && mx < rightX + MR_MINI_W && my >= availTop && my < availBottom) {
            for (int i = 0; i < rightPages.size(); i++) {
                int pageNum = rightPages.get(i);
                int thumbY = rightStartY + i * perItem;
                if (my >= thumbY && my < thumbY + MR_MINI_H) {
                    if (mrIsOverStar((int) mx, (int) my, rightX, thumbY)) mrToggleFavorite(pageNum);
                    else if (pageNum != mrClassicPage) mrOpenClassicPage(pageNum);
                    return true;
                }
            }
            if (!rightPages.isEmpty()) return true;
        }

        return false;
    }

    /**
     * Records the requested page with PVListener first, so the next screen can take its page from
     * the hint. The "pv n" command is sent only when a player exists.
     */
    @Unique
    private void mrOpenClassicPage(int pageNum) {
        class_310 mc = class_310.method_1551();
        PVListener.noteCommandPage(pageNum);
        if (mc.field_1724 != null) {
            mc.field_1724.field_3944.method_52787(new class_7472("pv " + pageNum));
        }
    }

    /**
     * In overlay mode a click never counts as outside. In classic mode, clicks within a column's
     * horizontal span at any height, or on the favorite's rectangle, also do not count as outside.
     * In every other case the target method runs normally.
     */
    @Inject(method = "method_2381(DDII)Z", at = @At("HEAD"), cancellable = true)
    private void mrHasClickedOutside(double mx, double my, int lp, int tp, CallbackInfoReturnable<Boolean> cir) {
        if (mrIsActive()) { cir.setReturnValue(false); }
        if (mrClassicActive) {
            int leftX = field_2776 - MR_MINI_W - MR_THUMB_GUTTER;
            int rightX = field_2776 + field_2792 + MR_THUMB_GUTTER;
            if (leftX < 2) leftX = 2;
            if (rightX + MR_MINI_W > field_22789 - 2) rightX = field_22789 - MR_MINI_W - 2;
            if ((mx >= leftX && mx < leftX + MR_MINI_W) ||
                    (mx >= rightX && mx < rightX + MR_MINI_W)) {
                cir.setReturnValue(false);
            }
            int favorite = ModConfig.favoritePvPage;
            if (favorite > 0) {
                int favX = field_2776 + (field_2792 - MR_MINI_W) / 2;
                if (favX < 2) favX = 2;
                if (favX + MR_MINI_W > field_22789 - 2) favX = field_22789 - MR_MINI_W - 2;
                int favY = field_2800 - MR_MINI_H - 4;
                if (favY < 2) favY = 2;
                if (mx >= favX && mx < favX + MR_MINI_W && my >= favY && my < favY + MR_MINI_H) {
                    cir.setReturnValue(false);
                }
            }
        }
    }

    /**
     * The order matters: the classic side panel (left button only), then the search HUD, then the
     * overview. A click that gets past the HUD unfocuses its search box.
     */
    @Inject(method = "method_25402(Lnet/minecraft/class_11909;Z)Z", at = @At("HEAD"), cancellable = true)
    private void mrOnMouseClicked(class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        // Only left clicks reach the side panel, and only while classic mode is on.
        if (mrClassicActive && click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && mrHandleClassicSidePanelClick(click.comp_4798(), click.comp_4799())) {
            cir.setReturnValue(true); return;
        }

        if (PVSearchHud.mouseClicked(click.comp_4798(), click.comp_4799(), click.method_74245())) {
            class_342 sb = PVSearchHud.getSearchBox();
            if (sb != null) this.method_25395(sb);
            cir.setReturnValue(true); return;
        }

        class_342 sb = PVSearchHud.getSearchBox();
        // A click not taken by the HUD drops focus from its search box so typing returns to the
        // screen.
        if (sb != null && sb.method_25370()) { sb.method_25365(false); this.method_25395(null); }

        if (!mrIsActive() || mrOverview == null) return;
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        double mx = click.comp_4798();
        double my = click.comp_4799();

        class_342 ovSb = mrOverview.getSearchBox();
        // Inside the overview search box the click focuses it and is consumed. Anywhere else the
        // box loses focus and handling continues.
        if (ovSb != null && ModConfig.pvSearchEnabled) {
            if (mx >= ovSb.method_46426() && mx <= ovSb.method_46426() + ovSb.method_25368()
                    && my >= ovSb.method_46427() && my <= ovSb.method_46427() + ovSb.method_25364()) {
                ovSb.method_25365(true); this.method_25395(ovSb); cir.setReturnValue(true); return;
            } else {
                ovSb.method_25365(false);
            }
        }

        if (field_2787 != null) return;

        for (PVOverviewScreen.PageLayout l : mrOverview.getPageLayouts()) {
            if (l.pageNumber == mrPage) continue;
            int dy = l.y - mrOverview.getScrollOffset();
            // The hit box of each other page is its layout grown by 2 pixels on every side and
            // shifted by the scroll offset. Clicks above TOP_MARGIN are ignored.
            if (mx >= l.x - 2 && mx <= l.x + PVOverviewScreen.PAGE_WIDTH + 2 && my >= dy - 2 && my <= dy + l.pageHeight + 2 && my >= PVOverviewScreen.TOP_MARGIN) {

                // Snapshots the open page before switching, so its latest contents are stored.
                mrSnapshotAndRebuild();
                // Marks the switch so the close hook keeps the overlay state for the page that
                // opens next.
                mrSwitching = true;

                PVListener.noteCommandPage(l.pageNumber);
                PVOverlayState.switchToPage(l.pageNumber);
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.field_3944
                            .method_52787(new class_7472("pv " + l.pageNumber));
                }
                cir.setReturnValue(true); return;
            }
        }
    }

    /**
     * The HUD search box is handled before the overview's. While it is focused, Escape unfocuses
     * it without consuming the key, so the screen still handles that key; every other key is
     * consumed.
     */
    @Inject(method = "method_25404(Lnet/minecraft/class_11908;)Z", at = @At("HEAD"), cancellable = true)
    private void mrOnKeyPressed(class_11908 key, CallbackInfoReturnable<Boolean> cir) {
        class_342 sb = PVSearchHud.getSearchBox();
        // Ctrl+A focuses the HUD search box even when it was unfocused and passes the key on, so
        // the shortcut works without clicking the box first.
        if (sb != null && !sb.method_25370() && (key.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0 && key.method_74228() == GLFW.GLFW_KEY_A) {
            sb.method_25365(true); this.method_25395(sb); PVSearchHud.handleSearchKey(sb, key); cir.setReturnValue(true); return;
        }
        if (sb != null && sb.method_25370()) {
            if (key.method_74228() == GLFW.GLFW_KEY_ESCAPE) { sb.method_25365(false); return; }
            PVSearchHud.handleSearchKey(sb, key); cir.setReturnValue(true); return;
        }

        if (!mrIsActive() || mrOverview == null) return;

        class_342 ovSb = mrOverview.getSearchBox();
        if (ovSb != null && ovSb.method_25370()) {
            // Unlike the HUD box, Escape in the overview box is consumed, so it only unfocuses the
            // box.
            if (key.method_74228() == GLFW.GLFW_KEY_ESCAPE) { ovSb.method_25365(false); cir.setReturnValue(true); return; }
            if ((key.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0 && key.method_74228() == GLFW.GLFW_KEY_A) {
                PVSearchHud.handleSearchKey(ovSb, key); cir.setReturnValue(true); return;
            }
            // With all text selected, these keys go to the HUD's handler. Otherwise Backspace
            // removes the last character regardless of cursor position.
            if ((key.method_74228() == GLFW.GLFW_KEY_BACKSPACE || key.method_74228() == GLFW.GLFW_KEY_DELETE) &&
                    ovSb.method_1866().length() == ovSb.method_1882().length()) {
                PVSearchHud.handleSearchKey(ovSb, key); cir.setReturnValue(true); return;
            }
            if (key.method_74228() == GLFW.GLFW_KEY_BACKSPACE) {
                String val = ovSb.method_1882();
                if (!val.isEmpty()) ovSb.method_1852(val.substring(0, val.length() - 1));
                cir.setReturnValue(true); return;
            }
            // Every other key goes to the overview box's own key handler, and that result becomes
            // the screen's result.
            cir.setReturnValue(ovSb.method_25404(key));
        }
    }

    @Inject(method = "method_25401(DDDD)Z", at = @At("HEAD"), cancellable = true)
    private void mrOnScroll(double mx, double my, double h, double v, CallbackInfoReturnable<Boolean> cir) {

        // Classic column hit testing uses only the horizontal span, so scrolling anywhere in a
        // column's strip scrolls it.
        if (mrClassicActive) {
            int leftX = field_2776 - MR_MINI_W - MR_THUMB_GUTTER;
            int rightX = field_2776 + field_2792 + MR_THUMB_GUTTER;
            if (leftX < 2) leftX = 2;
            if (rightX + MR_MINI_W > field_22789 - 2) rightX = field_22789 - MR_MINI_W - 2;
            // One wheel notch (v = 1) moves one thumbnail plus its gap, 130 pixels; the offset may
            // go out of range here and is clamped on the next render.
            int step = MR_MINI_H + MR_MINI_GAP;
            if (mx >= leftX && mx < leftX + MR_MINI_W) {
                // raw wheel: up (v>0) scrolls toward top (scroll decreases)
                mrClassicScrollOffsetLeft -= (int) (v * step);
                cir.setReturnValue(true);
                return;
            } else if (mx >= rightX && mx < rightX + MR_MINI_W) {
                mrClassicScrollOffset -= (int) (v * step);
                cir.setReturnValue(true);
                return;
            }
        }

        if (!mrIsActive() || mrOverview == null) return;
        // In overlay mode every scroll is sent to the overview and consumed.
        mrOverview.method_25401(mx, my, h, v); cir.setReturnValue(true);
    }

    /**
     * Looks up the window object's handle through reflection, trying "handle" and then "window",
     * and returns 0 when neither can be read as a Long.
     */
    @Unique
    private static long mrGetWindowHandle() {
        class_310 mc = class_310.method_1551();
        for (String n : new String[]{"handle", "window"}) {
            try {
                Field f = mc.method_22683().getClass().getDeclaredField(n);
                f.setAccessible(true);
                return (Long) f.get(mc.method_22683());
            } catch (Exception ignored) {}
        }
        return 0L;
    }

    /**
     * Registers the overview search box with the screen through reflection, trying
     * addRenderableWidget and then addWidget. If neither exists or the call fails, nothing
     * happens.
     */
    @Unique
    private void mrAddOverlaySearchBox() {
        if (mrOverview == null || !ModConfig.pvSearchEnabled) return;
        class_342 sb = mrOverview.getSearchBox(); if (sb == null) return;
        try {
            Method m = null;
            try { m = class_437.class.getDeclaredMethod("addRenderableWidget", class_339.class); } catch (NoSuchMethodException e2) {
                try { m = class_437.class.getDeclaredMethod("addWidget", class_364.class); } catch (NoSuchMethodException ignored) {}
            }
            if (m != null) { m.setAccessible(true); m.invoke(this, sb); }
        } catch (Exception ignored) {}
    }

    /**
     * Classic mode saves a final snapshot and clears state. Overlay mode saves, puts the recorded
     * slot coordinates back and closes the overlay state unless a page switch is under way.
     */
    @Inject(method = "method_25419()V", at = @At("HEAD"))
    private void mrOnClose(CallbackInfo ci) {
        if (mrClassicActive && mrClassicPage != -1) {
            mrSnapshotAndRebuild();
            mrClear();
            return;
        }
        if (!mrIsActive()) return;
        if (mrPage != -1) mrSnapshotAndRebuild();

        if (mrSaved) {
            for (class_1735 slot : field_2797.field_7761) {
                int[] s = mrCoords.get(System.identityHashCode(slot));
                if (s != null) mrSetXY(slot, s[0], s[1]);
            }
        }

        if (!mrSwitching) PVOverlayState.closeOverlay();
        mrClear();
    }

    /**
     * Starts at Long.MIN_VALUE so the first content hash differs from it.
     */
    @Unique private long mrLastCheapHash = Long.MIN_VALUE;

    /**
     * Reads the chest part of a class_1707 menu, turns each slot into SlotData and saves the page
     * through PVStore when the contents changed. It needs both a player and a world; without them
     * nothing is read.
     */
    @Unique
    private void mrSnapshotAndRebuild() {
        if (!(field_2797 instanceof class_1707 chestMenu)) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        int count = chestMenu.method_17388() * 9;

        long cheap = mrCheapContentHash(chestMenu, count);
        // Once the chest has loaded, an unchanged cheap hash skips the full pass. Because that
        // hash covers only item identity and count, a change in name or lore alone is not picked
        // up at this point.
        if (mrChestHasLoaded && cheap == mrLastCheapHash) return;
        mrLastCheapHash = cheap;

        List<PVStore.SlotData> slots = new ArrayList<>();
        boolean anyNonEmpty = false;
        for (int i = 0; i < count; i++) {
            class_1799 stack = chestMenu.method_7611(i).method_7677();
            PVStore.SlotData sd = mrBuildSlotData(stack, mc);
            if (!stack.method_7960()) anyNonEmpty = true;
            slots.add(sd);
        }

        // The page saved is the classic page in classic mode and the overlay page otherwise.
        int savePage = mrClassicActive ? mrClassicPage : mrPage;
        int snapshotHash = mrSnapshotHash(slots);

        if (anyNonEmpty) {
            mrChestHasLoaded = true;
        }

        // A menu that implements ContainerContentsLoaded can report directly that its contents
        // have arrived.
        boolean contentsLoaded = field_2797 instanceof ContainerContentsLoaded ccl
                && ccl.galretix$contentsLoaded();
        boolean canSaveEmpty = mrChestHasLoaded
                || contentsLoaded
                || mrTicksSinceOpen >= MR_TRUST_EMPTY_AFTER_TICKS;

        // An all-empty page is saved only when the chest has loaded before, the menu reports
        // loaded contents, or 30 ticks have passed. For example, empty contents at tick 10 with no
        // other signal are not saved, but at tick 30 they are.
        if (savePage > 0 && snapshotHash != mrLastSnapshotHash && (anyNonEmpty || canSaveEmpty)) {
            mrLastSnapshotHash = snapshotHash;
            PVStore.savePage(savePage, slots);
        }

        // Re-initializes the overview at the current size so its layout picks up the contents just
        // stored.
        if (mrOverview != null) mrOverview.initForRenderer(field_22789, field_22790);
    }

    @Unique
    private PVStore.SlotData mrBuildSlotData(class_1799 stack, class_310 mc) {
        // An empty stack becomes an air entry with count 0, an empty name and null lore.
        if (stack.method_7960()) return new PVStore.SlotData("minecraft:air", 0, "", null);
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        String name = stack.method_7964().getString();
        List<String> lore = new ArrayList<>();
        if (mc != null && mc.field_1724 != null && mc.field_1687 != null) {
            try {
                // Lore is built from the stack's tooltip lines, each encoded to JSON with the
                // class_8824.field_46597 codec.
                for (class_2561 line : stack.method_7950(
                        net.minecraft.class_1792.class_9635.method_59528(mc.field_1687),
                        mc.field_1724, net.minecraft.class_1836.field_41070)) {
                    try {
                        com.google.gson.JsonElement je = net.minecraft.class_8824.field_46597
                                .encodeStart(com.mojang.serialization.JsonOps.INSTANCE, line).result().orElse(null);
                        // When a line cannot be encoded, a text object is built instead, with only
                        // double quotes escaped; if the tooltip itself fails, one line with the
                        // item name is added.
                        lore.add(je != null ? je.toString() : "{\"text\":\"" + line.getString().replace("\"", "\\\"") + "\"}");
                    } catch (Exception ex) { lore.add("{\"text\":\"" + name.replace("\"", "\\\"") + "\"}"); }
                }
            } catch (Exception e) { lore.add("{\"text\":\"" + name.replace("\"", "\\\"") + "\"}"); }
        }
        PVStore.SlotData sd = new PVStore.SlotData(itemId, stack.method_7947(), name, lore);
        sd.headProfile = PVStore.encodeHeadProfile(stack);
        sd.potionContents = PVStore.encodePotion(stack);
        sd.glint = stack.method_7958();
        return sd;
    }

    /**
     * Folds, for each slot, the identity hash of its item times 31 plus its count, with 0 for
     * empty slots, in the manner of List.hashCode.
     */
    @Unique
    private long mrCheapContentHash(class_1707 chestMenu, int count) {
        long h = 1L;
        for (int i = 0; i < count; i++) {
            class_1799 s = chestMenu.method_7611(i).method_7677();
            h = h * 31 + (s.method_7960() ? 0 : (System.identityHashCode(s.method_7909()) * 31L + s.method_7947()));
        }
        return h;
    }

    /**
     * Empty slots only multiply the hash by 31, so the position of each item still changes the
     * result. The item id, count, name and every lore line all feed in, so any change to stored
     * data gives a new hash in all but the rare case of a collision.
     */
    @Unique
    private int mrSnapshotHash(List<PVStore.SlotData> slots) {
        int hash = 1;
        for (PVStore.SlotData slot : slots) {
            if (slot == null || slot.isEmpty()) {
                hash = 31 * hash;
                continue;
            }
            hash = 31 * hash + (slot.itemId == null ? 0 : slot.itemId.hashCode());
            hash = 31 * hash + slot.count;
            hash = 31 * hash + (slot.name == null ? 0 : slot.name.hashCode());
            if (slot.lore != null) {
                for (String line : slot.lore) {
                    hash = 31 * hash + (line == null ? 0 : line.hashCode());
                }
            }
        }
        return hash;
    }
}
