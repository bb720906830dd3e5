/*
 * Starts the client on short console scripts through Launcher.runScript, each in its own temporary
 * game directory, and checks the printed lines. Loading must report the main and client
 * entrypoints and the applied mixin config. /pickle must open the settings screen, and a chat
 * message must arrive without its leading format code. A gated command on a server other than
 * singleplayer answers on the action bar instead of opening its screen.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The start: the stand-in client loads the mod as Fabric does and the console drives it. */
class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void startsWithEveryMixinAndBothEntrypointsThenOpensSettingsAndShowsChat() throws Exception {
        List<String> out = Launcher.runScript(gameDir, List.of(
                "join singleplayer", "/pickle", "tick 3", "msg §aHello there"));
        assertTrue(out.contains("[loader] mrtimer96: main entrypoint com.galretix.ExampleMod"), out::toString);
        assertTrue(out.contains("[loader] mrtimer96: client entrypoint com.galretix.ExampleModClient"), out::toString);
        assertTrue(out.contains("[loader] mixins applied: mrtimer96.mixins.json"), out::toString);
        assertTrue(out.contains("[screen] opened ConfigScreen \"Pickle Menu\""), out::toString);
        assertTrue(out.contains("[chat] Hello there"), out::toString);
    }

    @Test
    void gatedCommandOnAnotherServerAnswersServerOnly() throws Exception {
        List<String> out = Launcher.runScript(gameDir, List.of("join mc.example.org", "/pickle hud", "tick 3"));
        assertTrue(out.contains("[actionbar] Server-only mode ON"), out::toString);
        // Matching by prefix means no editor screen may open at all, whatever its title.
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[screen] opened HudEditorScreen")), out::toString);
    }
}
