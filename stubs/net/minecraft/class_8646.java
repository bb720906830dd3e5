// Stand-in for Minecraft's ScoreboardDisplaySlot (net.minecraft.class_8646), intermediary names; see README.
package net.minecraft;

/**
 * The game's per-team sidebar slots are absent.
 */
public enum class_8646 {
    /** LIST, SIDEBAR, BELOW_NAME */
    field_45156, field_45157, field_45158
}
