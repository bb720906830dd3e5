/*
 * Mod entry point that defines the mod ID and shared logger and registers sounds through ModSounds
 * at initialization.
 */
package com.galretix;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleMod implements ModInitializer {
    public static final String MOD_ID = "mrtimer96";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModSounds.register();
    }
}
