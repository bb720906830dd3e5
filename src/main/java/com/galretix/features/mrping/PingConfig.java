/*
 * Holds the ping feature's settings as public static mutable fields set to their defaults; nothing
 * here loads, saves or checks them, so any code can read or overwrite them directly.
 */
package com.galretix.features.mrping;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PingConfig {
    // Connection
    public static boolean pingEnabled = false;
    public static String pingServerUrl = "";
    public static String pingApiKey = "";

    // Auto-Detection
    public static boolean gangChatPingEnabled = true;
    public static boolean truceChatPingEnabled = false;
    public static boolean parseChatPings = true;

    // Beam
    public static String pingBeamStyle = "solid";
    /**
     * Each colour is split into three separate integer channels rather than one packed value, so
     * changing a colour means setting all three.
     */
    public static int pingColorR = 85, pingColorG = 85, pingColorB = 255;
    public static double pingBeamSize = 0.3;
    public static double pingBeamOpacity = 0.6;

    // Text
    public static double pingTextScale = 1.5;
    public static int pingTextColorR = 255, pingTextColorG = 255, pingTextColorB = 255;

    // Visibility / Distance Scaling
    public static double pingMaxDistance = 10000.0;
    public static double pingHideRadius = 5.0;
    public static double pingMinimumAlpha = 0.4;
    public static double pingTextScalePerBlock = 50.0;

    // Icons
    public static boolean pingIconsEnabled = true;

    // Bandit Icons
    public static boolean pingBanditIconsEnabled = true;
}
