/*
 * Fixed set of build slots the planner can target, each with a short display label; four are
 * armour pieces and two are weapons.
 */
package com.galretix.features.buildplanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum BuildPiece {
    HELMET("Helmet"),
    CHESTPLATE("Chest"),
    LEGGINGS("Legs"),
    BOOTS("Boots"),
    SWORD("Sword"),
    AXE("Axe");

    private final String displayName;

    BuildPiece(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return this.displayName;
    }

    /**
     * SWORD and AXE give false.
     */
    public boolean isArmor() {
        return this == HELMET || this == CHESTPLATE || this == LEGGINGS || this == BOOTS;
    }
}
