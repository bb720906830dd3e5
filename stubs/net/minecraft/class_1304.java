// Stand-in for Minecraft's EquipmentSlot (net.minecraft.class_1304), intermediary names; see README.
package net.minecraft;

public enum class_1304 {
    /** MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD */
    field_6173, field_6171, field_6166, field_6172, field_6174, field_6169
}
