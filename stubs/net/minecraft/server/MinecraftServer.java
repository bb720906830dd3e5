// Stand-in for Minecraft's integrated/dedicated server (net.minecraft.server.MinecraftServer); the
// stand-in client starts one for singleplayer, and it loads the world. See README.
package net.minecraft.server;

public class MinecraftServer {
    public MinecraftServer() {
        // The world loads straight from the constructor in this stub; Minecraft loads it later,
        // during server setup, not when the server object is built.
        method_3735();
    }

    /** loadWorld */
    protected void method_3735() {
    }
}
