/*
 * Client-side record pairing an enchant id with a chosen level.
 */
package com.galretix.features.buildplanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record PlannedEnchant(String id, int level) {
}
