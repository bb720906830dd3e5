// Stand-in for Minecraft's Session (net.minecraft.class_320), intermediary names; see README.
package net.minecraft;

/**
 * The game's Session also holds a UUID and an access token.
 */
public class class_320 {
    private final String username;

    public class_320(String username) {
        this.username = username;
    }

    /** getUsername */
    public String method_1676() {
        return username;
    }
}
