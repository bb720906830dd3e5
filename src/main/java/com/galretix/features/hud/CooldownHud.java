/*
 * Tracks command cooldowns for a client HUD. onChatMessage matches chat lines against fixed
 * patterns, and each match starts or replaces an ActiveCooldown keyed by id in a shared static map
 * that tick and render read. Each entry holds a start timestamp and a duration, so the time left
 * is recomputed from the wall clock on every read instead of being counted down. tick purges
 * expired entries and compares the player's hurt value, health and swing state with the previous
 * tick to stamp the last combat time, which gates and restarts the combat timer. render draws a
 * header and one row per live entry, soonest ending first, and getWidth and getHeight repeat its
 * layout arithmetic to size the box.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class CooldownHud extends BaseHud {

  @Environment(EnvType.CLIENT)
  public record CooldownDef(String name, int durationSec, String iconItem, int labelColor) {
  }

  /**
   * Templates keyed by the ids that onChatMessage and startCooldown use; an id missing here makes
   * startCooldown do nothing. Powerball's 0 seconds would expire at once, so its length comes from
   * the chat text instead, and near takes its length from ModConfig.near rather than from its
   * entry.
   */
  private static final Map<String, CooldownDef> DEFS = new LinkedHashMap<>();
  static {
    DEFS.put("jet", new CooldownDef("Jet", 30, "minecraft:blaze_powder", 0xFF55FFFF));
    DEFS.put("eat", new CooldownDef("Eat", 180, "minecraft:cooked_beef", 0xFF55FF55));
    DEFS.put("fix", new CooldownDef("Fix", 180, "minecraft:anvil", 0xFFFFAA00));
    DEFS.put("home", new CooldownDef("Home", 60, "minecraft:red_bed", 0xFFFF5555));
    DEFS.put("tpa", new CooldownDef("TPA", 180, "minecraft:ender_pearl", 0xFFAA00AA));
    DEFS.put("tpahere", new CooldownDef("TPA Here", 240, "minecraft:ender_pearl", 0xFFFF55FF));
    DEFS.put("powerball", new CooldownDef("Powerball", 0, "minecraft:fire_charge", 0xFFFFFF55));
    DEFS.put("combat", new CooldownDef("Trinket Cost", 30, "minecraft:diamond_sword", 0xFFFF5555));
    DEFS.put("near", new CooldownDef("Near", 45, "minecraft:compass", 0xFF55FFFF));
    DEFS.put("pulse", new CooldownDef("Pulse", 300, "minecraft:clock", 0xFF55FFFF));
  }

  @Environment(EnvType.CLIENT)
  public static class ActiveCooldown {
    public final String id, name;
    public final int durationSec;
    public final long startTimeMs;
    public final String iconItem;
    public final int labelColor;

    public ActiveCooldown(String id, String name, int durationSec, long start, String iconItem,
        int labelColor) {
      this.id = id;
      this.name = name;
      this.durationSec = durationSec;
      this.startTimeMs = start;
      this.iconItem = iconItem;
      this.labelColor = labelColor;
    }

    /**
     * Derived from the wall clock on each call and rounded up, so a 30 s cooldown at 29,001 ms
     * elapsed has 999 ms left and shows 1, and at 30,000 ms or later it returns 0.
     */
    public int getRemainingSeconds() {
      long elapsed = System.currentTimeMillis() - startTimeMs;
      long remaining = durationSec * 1000L - elapsed;
      return remaining <= 0 ? 0 : (int) Math.ceil(remaining / 1000.0);
    }

    public boolean isExpired() {
      return getRemainingSeconds() <= 0;
    }
  }

  /**
   * Live timers keyed by id. A new start for an id replaces the entry and so restarts it. Expired
   * entries stay in the map until tick purges them, which is why every reader filters with
   * isExpired.
   */
  private static final Map<String, ActiveCooldown> activeCooldowns = new ConcurrentHashMap<>();

  private static final Pattern HOME_CONFIRM =
      Pattern.compile("\\(!\\) Teleported to");
  private static final Pattern FIX_CONFIRM =
      Pattern.compile("\\(!\\) Your item has been restored");
  private static final Pattern JET_CONFIRM = Pattern.compile("JETPACK ENGAGED");
  private static final Pattern JET_CANCEL = Pattern.compile("/jet cancelled");
  private static final Pattern FEED_CONFIRM =
      Pattern.compile("\\(!\\) You have been satiated");
  private static final Pattern EAT_CONFIRM = Pattern.compile("\\(!\\) You have been satiated");
  private static final Pattern TPA_CONFIRM =
      Pattern.compile("\\(!\\) Sent a teleport request to");
  private static final Pattern TPA_UPDATE =
      Pattern.compile("\\(!\\) Updated your teleport request to");
  private static final Pattern TPAHERE_CONFIRM =
      Pattern.compile("\\(!\\) Asked .+ to teleport to you");

  private static final Pattern NEAR_CONFIRM =
      Pattern.compile("(?i)(?:players? near|no players? (?:found )?near|nearby players?)");
  private static final Pattern POWERBALL_CD =
      Pattern.compile("Powerball is on cooldown for ([0-9.]+)s");

  private static final Pattern PULSE_CONFIRM =
      Pattern.compile("(?i)meteorite\\s+pulse\\s+found");

  /**
   * Previous-tick readings compared in tick, where -1 and null mean no reading yet. The swing
   * target and its hurt value are kept until it is hit, swingTime passes 5, or method_5805 reports
   * false.
   */
  private static float lastKnownHealth = -1f;
  private static int lastHurtTime = -1;
  private static int lastSwingTime = -1;
  private static class_1297 lastSwingTarget = null;
  private static int lastTargetHurtTime = -1;

  /**
   * trinketCombatTracking is set only by startTrinketCombatTimer and lets later combat restart the
   * combat timer. Every combat detection stamps lastCombatAtMs, and it must fall within
   * COMBAT_TAG_WINDOW_MS for the timer to start.
   */
  private static boolean trinketCombatTracking = false;
  private static long lastCombatAtMs = 0L;
  private static final long COMBAT_TAG_WINDOW_MS = 15_000L;

  public CooldownHud() {
    super("cooldown", true, 10, 10, 1.0f);
  }

  /**
   * Patterns are checked in a fixed order and the method stops at the first match, so a line
   * holding both the cancel and the engage phrase only clears jet. Near starts only when no
   * unexpired near timer exists, so repeated near lines do not push it back, while the other ids
   * restart on every match.
   */
  public static void onChatMessage(String stripped) {
    if (JET_CANCEL.matcher(stripped).find()) {
      activeCooldowns.remove("jet");
      return;
    }
    if (NEAR_CONFIRM.matcher(stripped).find()) {
      ActiveCooldown existing = activeCooldowns.get("near");
      if (existing == null || existing.isExpired()) {
        int interval = ModConfig.near;
        CooldownDef def = DEFS.get("near");
        if (def != null)
          activeCooldowns.put("near",
              new ActiveCooldown("near", def.name, interval, System.currentTimeMillis(),
                  def.iconItem, def.labelColor));
      }
      return;
    }
    Matcher pbm = POWERBALL_CD.matcher(stripped);
    if (pbm.find()) {
      // The captured seconds are rounded up, so a message reading 2.3s starts a 3 second timer.
      double cd = Double.parseDouble(pbm.group(1));
      CooldownDef def = DEFS.get("powerball");
      if (def != null)
        activeCooldowns.put("powerball",
            new ActiveCooldown("powerball", def.name, (int) Math.ceil(cd),
                System.currentTimeMillis(), def.iconItem, def.labelColor));
      return;
    }
    if (JET_CONFIRM.matcher(stripped).find()) {
      startCooldown("jet");
      return;
    }
    if (HOME_CONFIRM.matcher(stripped).find()) {
      startCooldown("home");
      return;
    }
    if (FIX_CONFIRM.matcher(stripped).find()) {
      startCooldown("fix");
      return;
    }
    if (FEED_CONFIRM.matcher(stripped).find() || EAT_CONFIRM.matcher(stripped).find()) {
      startCooldown("eat");
      return;
    }
    if (TPA_CONFIRM.matcher(stripped).find() || TPA_UPDATE.matcher(stripped).find()) {
      startCooldown("tpa");
      return;
    }
    if (TPAHERE_CONFIRM.matcher(stripped).find()) {
      startCooldown("tpahere");
      return;
    }
    if (PULSE_CONFIRM.matcher(stripped).find()) {
      startCooldown("pulse");
      return;
    }
  }

  public static void startCooldown(String id) {
    CooldownDef def = DEFS.get(id);
    if (def == null)
      return;
    activeCooldowns.put(id, new ActiveCooldown(id, def.name, def.durationSec,
        System.currentTimeMillis(), def.iconItem, def.labelColor));
  }

  /**
   * Starts only if combat was detected within the last 15 seconds: a hit at 10,000 ms followed by
   * a call at 24,000 ms starts it, but a call at 26,000 ms does not. After that, each combat
   * detection restarts the 30 second timer until it runs out.
   */
  public static void startTrinketCombatTimer() {
    if (!ModConfig.cooldownCombatTimerEnabled)
      return;
    if (System.currentTimeMillis() - lastCombatAtMs > COMBAT_TAG_WINDOW_MS)
      return;
    trinketCombatTracking = true;
    startCooldown("combat");
  }

  public static void startNearCooldown() {
    ActiveCooldown existing = activeCooldowns.get("near");
    if (existing != null && !existing.isExpired())
      return;
    int interval = ModConfig.near;
    CooldownDef def = DEFS.get("near");
    if (def != null)
      activeCooldowns.put("near", new ActiveCooldown("near", def.name, interval,
          System.currentTimeMillis(), def.iconItem, def.labelColor));
  }

  /**
   * Returns -1 when no entry exists, and 0 for an expired entry that tick has not purged yet.
   */
  public static int getCooldownRemaining(String id) {
    ActiveCooldown cd = activeCooldowns.get(id);
    return cd != null ? cd.getRemainingSeconds() : -1;
  }

  @Override
  public void tick(class_310 client) {
    // Purging first lets the check below see that an expired combat timer is gone, so tracking
    // ends with it.
    activeCooldowns.entrySet().removeIf(e -> e.getValue().isExpired());

    if (!ModConfig.cooldownCombatTimerEnabled) {
      trinketCombatTracking = false;
      activeCooldowns.remove("combat");
    } else if (trinketCombatTracking) {
      if (!activeCooldowns.containsKey("combat"))
        trinketCombatTracking = false;
    }

    if (client.field_1724 != null) {
      int hurtTime = client.field_1724.field_6235;
      float health = client.field_1724.method_6032();

      // タイマー開始トリガー1: 被弾（hurtTimeが0→非0、または体力減少）
      if (hurtTime > 0 && hurtTime != lastHurtTime) {
        // Fires on every tick whose positive hurt value differs from the last recorded one.
        onCombatDetected();
        lastHurtTime = hurtTime;
      }
      // Needs a drop of more than half a point, so 20 to 19.4 counts but 20 to 19.6 does not. The
      // > 0 guard skips the first comparison, while the stored value is still -1.
      if (lastKnownHealth > 0 && health < lastKnownHealth - 0.5f) {
        onCombatDetected();
      }
      lastKnownHealth = health;
      // Resetting to -1 at zero lets a new hit fire even if it starts with the same value as the
      // previous one.
      if (hurtTime == 0)
        lastHurtTime = -1;

      // タイマー開始トリガー2: 攻撃（腕を振ってターゲットがダメージを受けた）
      int swingTime = client.field_1724.field_6279;
      // A swing is taken as swingTime going from 0 to 1. The target's hurt value at that moment
      // becomes the baseline, so only a change after the swing counts as combat.
      if (swingTime == 1 && lastSwingTime == 0) {
        if (client.field_1692 instanceof class_1309 target) {
          lastSwingTarget = target;
          lastTargetHurtTime = target.field_6235;
        }
      }
      if (lastSwingTarget != null) {
        if (lastSwingTarget instanceof class_1309 target) {
          if (target.field_6235 > 0 && target.field_6235 != lastTargetHurtTime) {
            onCombatDetected();
            lastSwingTarget = null;
            lastTargetHurtTime = -1;
          } else if (swingTime > 5 || !target.method_5805()) {
            lastSwingTarget = null;
            lastTargetHurtTime = -1;
          }
        } else {
          lastSwingTarget = null;
        }
      }
      lastSwingTime = swingTime;
    }
  }

  /**
   * Always stamps the time that startTrinketCombatTimer checks its window against, and restarts
   * the combat timer only while tracking is on and the config allows it.
   */
  private static void onCombatDetected() {
    lastCombatAtMs = System.currentTimeMillis();
    if (trinketCombatTracking && ModConfig.cooldownCombatTimerEnabled) {
      startCooldown("combat");
      return;
    }
  }

  @Override
  public void render(class_332 g, class_310 mc) {
    if (mc.field_1724 == null)
      return;

    // Works on a copy, so filtering and sorting leave the shared map untouched. Sorting ascending
    // by remaining seconds draws the timer closest to ending first.
    List<ActiveCooldown> sorted = new ArrayList<>(activeCooldowns.values());
    sorted.removeIf(ActiveCooldown::isExpired);

    if (sorted.isEmpty()) {
      if (isEditorOpen())
        drawEditorPlaceholder(g, mc, "Command Cooldowns HUD (empty)");
      return;
    }

    sorted.sort(Comparator.comparingInt(ActiveCooldown::getRemainingSeconds));
    // rowH is max(9, 14) = 14, which gives text a vertical offset of (14 - 9) / 2 = 2 and the icon
    // an offset of 0. The first row starts 13 pixels below the header.
    final int fontH = 9, rowH = Math.max(fontH, 14), lineGap = 3, headerGap = 4;
    class_2561 header = class_2561.method_43470("Cooldowns:")
        .method_27695(class_124.field_1076, class_124.field_1067, class_124.field_1073);
    g.method_51439(mc.field_1772, header, x, y, 0xFFFF55FF, true);
    int drawY = fontH + headerGap;
    for (ActiveCooldown cd : sorted) {
      int remaining = cd.getRemainingSeconds();
      if (remaining <= 0)
        continue;
      class_1799 icon = getIconStack(cd.iconItem);
      if (!icon.method_7960())
        g.method_51427(icon, x, y + drawY + (rowH - 14) / 2);
      // Text moves 17 pixels right only when an icon was drawn; otherwise it starts at x.
      int textX = icon.method_7960() ? 0 : 17;
      String time = formatTime(remaining);
      g.method_51433(mc.field_1772, cd.name + ": ", x + textX, y + drawY + (rowH - fontH) / 2,
          cd.labelColor, true);
      int nw = mc.field_1772.method_1727(cd.name + ": ");
      g.method_51433(mc.field_1772, time, x + textX + nw, y + drawY + (rowH - fontH) / 2,
          0xFFFFFFFF, true);
      drawY += rowH + lineGap;
    }
  }

  /**
   * Minutes and zero-padded seconds, so 125 gives 2:05 and 9 gives 0:09.
   */
  private static String formatTime(int s) {
    int m = s / 60, sec = s % 60;
    return m + ":" + (sec < 10 ? "0" : "") + sec;
  }

  /**
   * Falls back to an empty stack for a null or empty id, an id whose parsing throws, or one the
   * registry resolves to class_1802.field_8162; render then leaves out the icon.
   */
  private static class_1799 getIconStack(String id) {
    if (id == null || id.isEmpty())
      return class_1799.field_8037;
    try {
      class_1792 item =
          class_7923.field_41178
              .method_63535(class_2960.method_60654(id));
      return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    } catch (Exception e) {
      return class_1799.field_8037;
    }
  }

  @Override
  public int getWidth(class_310 mc) {
    if (mc.field_1772 == null)
      return 120;
    // Takes the widest of the header and each live row, reserving 17 per row for the icon whether
    // or not it resolves, then adds 8 of padding; a row text 60 wide gives 85.
    int maxW = mc.field_1772.method_1727("Cooldowns:"), active = 0;
    for (ActiveCooldown cd : activeCooldowns.values()) {
      if (cd.isExpired())
        continue;
      active++;
      int w = 17 + mc.field_1772.method_1727(cd.name + ": " + formatTime(cd.getRemainingSeconds()));
      if (w > maxW)
        maxW = w;
    }
    if (active == 0 && isEditorOpen())
      return mc.field_1772.method_1727("Command Cooldowns HUD (empty)");
    return maxW + 8;
  }

  @Override
  public int getHeight(class_310 mc) {
    int count = 0;
    for (ActiveCooldown cd : activeCooldowns.values()) {
      if (!cd.isExpired())
        count++;
    }
    if (count == 0)
      return isEditorOpen() ? 11 : 0;
    int fontH = 9, rowH = Math.max(fontH, 14);
    // Mirrors render: header height 9 plus gap 4, then 17 per row, plus 8 of padding. Two live
    // timers give 9 + 4 + 34 + 8 = 55.
    return fontH + 4 + count * (rowH + 3) + 8;
  }

  @Override
  public String getDisplayName() {
    return "Command Cooldowns HUD";
  }
}
