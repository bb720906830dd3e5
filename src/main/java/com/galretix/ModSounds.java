/*
 * Builds the galretix:ping sound identifier and its sound event, and register() records the event
 * under that identifier in the game registry.
 */
package com.galretix;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {
	private ModSounds() {
	}

	public static final class_2960 PING_ID = class_2960.method_60655("galretix", "ping");
	public static final class_3414 PING = class_3414.method_47908(PING_ID);

	public static void register() {
		class_2378.method_10230(class_7923.field_41172, PING_ID, PING);
	}
}
