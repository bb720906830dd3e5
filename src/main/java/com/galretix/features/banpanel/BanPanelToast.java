package com.galretix.features.banpanel;

import com.galretix.ModConfig;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

/**
 * "New ban/warning" pop-up that slides in horizontally from the side of its
 * configured corner and slides back out after a hold period.
 *
 * Lifecycle for each entry:
 *   1) enqueue()       — push the entry onto the FIFO queue. Dedupe by key.
 *   2) render()        — every HUD frame: pop the next entry if none active,
 *                        compute slide progress, draw at the corresponding x.
 *   3) After TOTAL_MS  — either start the next entry or release the toast
 *                        region back to invisible.
 *
 * The toast is drawn from the HUD render callback and only shows while no
 * screen other than chat is open.
 */
@Environment(EnvType.CLIENT)
public final class BanPanelToast {

    /** Slide-in duration in ms (cubic-ease-out). */
    private static final long SLIDE_IN_MS = 300;
    /** Time on screen after the slide-in completes. */
    private static final long HOLD_MS = 5_500;
    /** Slide-out duration in ms (cubic-ease-in). */
    private static final long SLIDE_OUT_MS = 300;
    /**
     * 300 + 5500 + 300 = 6100 ms per toast.
     */
    private static final long TOTAL_MS = SLIDE_IN_MS + HOLD_MS + SLIDE_OUT_MS;

    /** Toast dimensions in GUI pixels. */
    private static final int WIDTH  = 240;
    private static final int HEIGHT = 50;
    private static final int MARGIN = 6;   // px from screen edge

    private static final Deque<BanEntry> queue = new ArrayDeque<>();
    private static BanEntry current = null;
    private static long currentStartMs = 0;

    private BanPanelToast() { }

    /** Register the HUD render callback. */
    public static void register() {
        HudRenderCallback.EVENT.register((g, tick) -> render(g));
    }

    /** Enqueue a ban entry unless it is already showing or queued. */
    public static synchronized void enqueue(BanEntry entry) {
        // enqueue and render share queue and current under the class lock.
        if (entry == null) return;
        // Skip if we've already shown it (current OR queued)
        String key = BanPanelClient.entryKey(entry);
        // Entries with a null key skip the duplicate check and are always queued.
        if (key != null) {
            // Duplicates are checked only against the showing and waiting entries. An entry whose
            // toast already finished can be queued again.
            if (current != null && key.equals(BanPanelClient.entryKey(current))) return;
            for (BanEntry q : queue) if (key.equals(BanPanelClient.entryKey(q))) return;
        }
        // Cap the queue so a sudden influx of ban entries doesn't blanket the screen
        if (queue.size() > 16) queue.poll();
        queue.offer(entry);
    }

    /** Build a synthetic test entry and enqueue it. */
    public static void enqueueTest() {
        BanEntry e = new BanEntry();
        // The id differs between clicks unless two fall in the same millisecond.
        e.id = "test-" + System.currentTimeMillis();
        e.username = "TestPlayer";
        e.type = "Warning";
        e.reason = "Preview pop up — this is what real punishments look like";
        e.issuedAt = Instant.now().toString();
        e.staffMember = "StaffMember01";
        BanEntry.Issuer iss = new BanEntry.Issuer();
        iss.mcUsername = "StaffMember01";
        BanEntry.Rank rank = new BanEntry.Rank();
        rank.name = "Admin";
        rank.colorCode = "&4";
        iss.primaryRank = rank;
        e.issuer = iss;
        enqueue(e);
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    private static synchronized void render(class_332 g) {
        if (!ModConfig.isModActive() || !ModConfig.banPanelEnabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690.field_1842) return;
        // Don't pop on top of any non-HUD GUI (inventory, pause menu, settings).
        // The chat screen is OK.
        if (mc.field_1755 != null
                && !(mc.field_1755 instanceof class_408)) return;

        long now = System.currentTimeMillis();

        // Pull next queued entry if idle
        if (current == null) {
            current = queue.poll();
            if (current == null) return; // nothing to show
            // The clock starts on the first frame the entry is drawn, not when it was queued.
            currentStartMs = now;
        }

        long elapsed = now - currentStartMs;
        // A finished entry is replaced in the same frame, so there is no blank frame between
        // queued toasts.
        if (elapsed >= TOTAL_MS) {
            current = queue.poll();
            if (current == null) return;
            currentStartMs = now;
            elapsed = 0;
        }

        // Anchor based on configured corner. Defaults to TOP_RIGHT.
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();

        // Any unrecognised corner string falls through to the TOP_RIGHT placement.
        String corner = ModConfig.banPanelCorner != null ? ModConfig.banPanelCorner : "TOP_RIGHT";
        int targetX;
        int targetY;
        boolean fromLeft;
        switch (corner) {
            case "TOP_LEFT"     -> { targetX = MARGIN;                          targetY = MARGIN;                     fromLeft = true;  }
            case "BOTTOM_LEFT"  -> { targetX = MARGIN;                          targetY = sh - HEIGHT - MARGIN;       fromLeft = true;  }
            case "BOTTOM_RIGHT" -> { targetX = sw - WIDTH - MARGIN;             targetY = sh - HEIGHT - MARGIN;       fromLeft = false; }
            case "TOP_RIGHT"    -> { targetX = sw - WIDTH - MARGIN;             targetY = MARGIN;                     fromLeft = false; }
            default             -> { targetX = sw - WIDTH - MARGIN;             targetY = MARGIN;                     fromLeft = false; }
        }
        // Slide direction follows the side it's anchored to: right-side toasts
        // come in from off-screen right, left-side toasts come in from off-screen left.

        // Slide progress: positive = how far we've moved outward from the rest
        // position. The same easing curves drive both slide-in and slide-out,
        // over a fully hidden distance of 266 px.
        int slideOffset;
        if (elapsed < SLIDE_IN_MS) {
            float t = elapsed / (float) SLIDE_IN_MS;
            float ease = 1f - (float) Math.pow(1f - t, 3);   // cubic-ease-out
            // At t = 0 the offset is 266. Halfway (150 ms) ease is 0.875, giving (int)(0.125 *
            // 266) = 33 px still to travel.
            slideOffset = (int) ((1f - ease) * 266.0F);
        } else if (elapsed < SLIDE_IN_MS + HOLD_MS) {
            slideOffset = 0;   // holding at rest
        } else {
            float t = (elapsed - (SLIDE_IN_MS + HOLD_MS)) / (float) SLIDE_OUT_MS;
            float ease = (float) Math.pow(t, 3);            // cubic-ease-in
            // Mirror of the slide-in. Halfway out, ease is 0.125, so the offset is 33 px. At the
            // end it nears 266.
            slideOffset = (int) (ease * 266.0F);
        }

        // 266 exceeds WIDTH + MARGIN (246). A right-anchored card at full offset starts at sw +
        // 20, fully off-screen.
        int finalX = fromLeft ? targetX - slideOffset : targetX + slideOffset;
        drawCard(g, mc, finalX, targetY, current);
    }

    /** Draw a single toast card. */
    private static void drawCard(class_332 g, class_310 mc, int x, int y, BanEntry be) {
        int accent = colorForType(be.type);

        // Translucent background + 1px light border
        g.method_25294(x,                    y,                    x + WIDTH,             y + HEIGHT,             0xCC000000);
        g.method_25294(x,                    y,                    x + WIDTH,             y + 1,                  0x55FFFFFF);
        g.method_25294(x,                    y + HEIGHT - 1,       x + WIDTH,             y + HEIGHT,             0x55FFFFFF);
        g.method_25294(x,                    y,                    x + 1,                 y + HEIGHT,             0x55FFFFFF);
        g.method_25294(x + WIDTH - 1,        y,                    x + WIDTH,             y + HEIGHT,             0x55FFFFFF);

        // Severity rail (left edge — color = punishment type)
        g.method_25294(x + 1, y + 1, x + 5, y + HEIGHT - 1, accent);

        int textX = x + 10;

        // Row 1: type tag (colored) + username (white)
        String type = (be.type == null ? "?" : be.type).toUpperCase();
        g.method_51433(mc.field_1772, type, textX, y + 5, accent, true);
        int typeWidth = mc.field_1772.method_1727(type);
        String user = "  " + (be.username == null ? "?" : be.username);
        g.method_51433(mc.field_1772, user, textX + typeWidth, y + 5, 0xFFFFFFFF, true);

        // Row 2: reason (truncated to card width)
        String reason = (be.reason == null ? "" : be.reason);
        // Leaves 16 px inside the 240 px card, so 224 px includes the "..." when truncated.
        int maxReasonWidth = WIDTH - 16;
        if (mc.field_1772.method_1727(reason) > maxReasonWidth) {
            reason = mc.field_1772.method_27523(reason, maxReasonWidth - mc.field_1772.method_1727("...")) + "...";
        }
        g.method_51433(mc.field_1772, reason, textX, y + 18, 0xFFAAAAAA, true);

        // Row 3: "By <RankColor>Name (Rank)" + relative time on right
        String by = "By ";
        g.method_51433(mc.field_1772, by, textX, y + 32, 0xFFFFFFFF, true);
        int byW = mc.field_1772.method_1727(by);
        String staff = be.issuerName();
        g.method_51433(mc.field_1772, staff, textX + byW, y + 32, be.issuerRankColor(), true);
        int staffW = mc.field_1772.method_1727(staff);
        g.method_51433(mc.field_1772, " (" + be.issuerRank() + ")",
            textX + byW + staffW, y + 32, 0xFFFFFFFF, true);

        // Right-aligned relative-time on Row 3
        String when = be.relativeTime();
        if (!when.isEmpty()) {
            int whenW = mc.field_1772.method_1727(when);
            g.method_51433(mc.field_1772, when,
                x + WIDTH - whenW - 6, y + 32, 0xFF888888, true);
        }
    }

    /** ARGB color for a punishment type — used for the rail + accent tint. */
    static int colorForType(String type) {
        // Tests use contains, so order matters. "temporary mute" and "temporary ban" must precede
        // "mute" and "ban", and any type containing "warning" wins over both.
        if (type == null) return 0xFFAAAAAA;
        String t = type.toLowerCase();
        if (t.contains("warning"))            return 0xFFFFAA00;
        if (t.contains("temporary mute"))     return 0xFFFF8800;
        if (t.contains("mute"))               return 0xFFFF6600;
        if (t.contains("temporary ban"))      return 0xFFFF5555;
        if (t.contains("ban"))                return 0xFFCC0000;
        return 0xFFAAAAAA;
    }
}
