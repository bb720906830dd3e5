// Stand-in for Minecraft's SignedMessage (net.minecraft.class_7471), intermediary names; no signature data (the
// host's chat is unsigned, so the events get null); see README.
package net.minecraft;

public final class class_7471 {
    private class_7471() {
    }
}
