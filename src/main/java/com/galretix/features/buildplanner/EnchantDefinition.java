/*
 * Describes one catalog enchant: its id, display name, rarity text, base level cap, description
 * and the pieces it may go on. The constructor swaps the piece set for an immutable copy, so later
 * changes to a caller's EnumSet cannot affect it. melee matches weapons, and ranged is empty.
 */
package com.galretix.features.buildplanner;

import java.util.EnumSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record EnchantDefinition(String id, String name, String rarity, int maxLevel, String description, Set<BuildPiece> appliesTo) {
    public EnchantDefinition {
        appliesTo = Set.copyOf(appliesTo);
    }

    public boolean appliesTo(BuildPiece piece) {
        return appliesTo.contains(piece);
    }

    public static Set<BuildPiece> armor() {
        return EnumSet.of(BuildPiece.HELMET, BuildPiece.CHESTPLATE, BuildPiece.LEGGINGS, BuildPiece.BOOTS);
    }

    public static Set<BuildPiece> weapons() {
        return EnumSet.of(BuildPiece.SWORD, BuildPiece.AXE);
    }

    public static Set<BuildPiece> melee() {
        return EnumSet.of(BuildPiece.SWORD, BuildPiece.AXE);
    }

    public static Set<BuildPiece> ranged() {
        return EnumSet.noneOf(BuildPiece.class);
    }
}
