/*
 * Runs /pickle calc in one script: it picks options by clicking, types 10 and then 3 into the
 * level fields, renders, and presses the copy button. It then checks the drawn selectors, the
 * energy total and the clipboard.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** /pickle calc: the energy for a satchel's levels, copied to the clipboard. */
class EnergyCalculatorJobsTest {
    @TempDir
    Path gameDir;

    @Test
    void refinedIronSatchelFromThreeToTenIsComputedAndCopied() throws Exception {
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "/pickle calc", "tick 3",
                "click 100 30", "click 100 54", "click 100 78", "click 100 144", "key backspace", "type 10",
                "click 100 112", "key backspace", "type 3", "render", "click 310 205"));
        for (String row : List.of("< Satchel >", "< Iron >", "< Refined >", "Energy needed: 592,200")) {
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[draw] text") && l.endsWith("\"" + row + "\"")), row + " in " + out);
        }
        // The clipboard holds the bare number, without the grouping commas drawn on screen.
        assertTrue(out.contains("[clipboard] 592200"), out::toString);
    }
}
