// Stand-in for Minecraft's client entry point (net.minecraft.client.main.Main): reads the launch
// arguments, builds the client and runs it. See README.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.StandInConsole;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Path gameDir = Paths.get(".");
        String username = "Player";
        // Only space-separated --gameDir and --username pairs are read here, and any other
        // arguments are skipped; the game's own option parser accepts many more launch options.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--gameDir")) gameDir = Paths.get(args[i + 1]);
            else if (args[i].equals("--username")) username = args[i + 1];
        }
        StandInConsole.start(gameDir, username);
    }
}
