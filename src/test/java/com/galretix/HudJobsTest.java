/*
 * Tests that the HUD layer draws what the client state feeds it. Each test writes a config,
 * scripts chat messages, inventory slots, sidebar lines, waits and dimension changes, then checks
 * the draw lines of chosen renders through Frames.frame and ChatJobsTest.drawn. A frame index
 * counts "render" lines in script order, so inserting or removing one shifts every later index.
 */
package com.galretix;

import static com.galretix.ChatJobsTest.drawn;
import static com.galretix.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** The HUD frame and the HUDs fed by the inventory, held item, lore, sidebar and dimension. */
class HudJobsTest {
    /**
     * JUnit gives each test a new directory, so a config written by one test never reaches
     * another.
     */
    @TempDir
    Path gameDir;

    private List<String> run(String config, String... lines) throws Exception {
        return Frames.run(gameDir, config, lines);
    }

    @Test
    void enabledHudsDrawButNotDisabledOnesNorWhileHiddenOrInTheEditor() throws Exception {
        // Frame 0 is the plain HUD, frame 1 follows one f1 press, and frame 2 follows a second f1
        // press and the opening of the editor.
        List<String> out = run("{\"strongholdHudEnabled\": false}", "join singleplayer", "msg (!) JETPACK ENGAGED",
                "msg You have been locked out of the Stronghold for 30m because of your death.", "render",
                "key f1", "render", "key f1", "/pickle hud", "tick 3", "render");
        // The stronghold HUD is switched off in the config, so the lockout message must not
        // produce its timer even though the cooldown HUD's heading is drawn.
        assertTrue(drawn(frame(out, 0), "Cooldowns:") && !drawn(frame(out, 0), "Stronghold: 29:58"), out::toString);
        // After the first f1 press, the render must contain no text draw at all.
        assertTrue(frame(out, 1).stream().noneMatch(l -> l.startsWith("text")), out::toString);
        // The editor draws every HUD itself; the HUD layer adds no second copy.
        assertEquals(1, frame(out, 2).stream().filter(l -> l.endsWith("\"Cooldowns:\"")).count(), out::toString);
        // Only the editor draws this hint line, so its presence shows that frame 2 is the editor's
        // frame.
        assertTrue(drawn(frame(out, 2), "Drag to move  -  Scroll to resize  -  R resets size  -  Right-click aligns text"), out::toString);
    }

    @Test
    void itemHudsShowRowsFromInventoryLoreSidebarAndDimension() throws Exception {
        // Three renders: frame 0 with the pickaxe in slot 0 held, frame 1 with a three-row chest
        // open, and frame 2 after closing it and moving to cosmic:prisonbreak.
        List<String> out = run("{\"cooldownHudEnabled\": false, \"gangPointsHudEnabled\": true}", "join singleplayer",
                "inv 39 minecraft:diamond_helmet name=\"Diamond Helmet 12\" damage=100",
                "inv 0 minecraft:diamond_pickaxe name=\"§bPick\" lore=\"Shatter III|Energy Collector II|Efficiency 5\"",
                "inv 1 minecraft:chest name=\"§6Legendary Bandit Box\" lore=\"Unlocking...|Time left: 1m 5s\"",
                "inv 9 minecraft:chest name=\"Iron Satchel (450 / 1,000)\" lore=\"Automatically collects Iron Ore while mining\"",
                "inv 10 minecraft:paper 2 name=\"§bElite Page (25%)\"", "inv 11 minecraft:paper name=\"1,250 Gang Points\"",
                "sidebar Level | 30 (1,234,567 XP)", "held 0", "tick 30", "render",
                "container 3 Chest", "render", "close", "dim cosmic:prisonbreak", "tick 10", "render");
        List<String> hud = frame(out, 0), chest = frame(out, 1), prisonBreak = frame(out, 2);
        // The helmet's 72% matches a diamond helmet's 363 durability with 100 damage: 263 / 363 is
        // about 72.5%. The undamaged pickaxe shows 100%, and its row drops the "§b" colour code
        // from the name.
        assertTrue(drawn(hud, "Armor Status") && drawn(hud, "72% - Diamond Helmet 12") && drawn(hud, "100% - Pick"), hud::toString);
        // The satchel's "(450 / 1,000)" is redrawn without spaces, and the level row keeps the
        // sidebar's number but drops " XP".
        assertTrue(drawn(hud, "Iron Ore Satchel: ") && drawn(hud, "450/1,000") && drawn(hud, "Level: 30 (1,234,567)"), hud::toString);
        assertTrue(drawn(hud, "Legendary") && drawn(hud, "1m 5s"), hud::toString);
        // The bandit box from slot 1 is also drawn as an item icon at a fixed place, with no model
        // data and no glint.
        assertTrue(hud.contains("item x=10 y=670 minecraft:chest model=[] glint=none"), hud::toString);
        // The page panel counts the stack size, so two papers give a total of 2. The gang point
        // total of 1,250 comes from the single note in slot 11.
        assertTrue(drawn(chest, "Page tier totals: 2") && drawn(chest, "Elite: 2 (50%)") && drawn(chest, "Total: 1,250"), chest::toString);
        // In the prisonbreak dimension, the pickaxe lore is split into an enchant name and a
        // separate numeral string per row.
        assertTrue(drawn(prisonBreak, "Enchants") && drawn(prisonBreak, "Shatter") && drawn(prisonBreak, "III"), prisonBreak::toString);
        assertTrue(drawn(prisonBreak, "Energy Collector") && drawn(prisonBreak, "II"), prisonBreak::toString);
        // The enchant HUD is drawn only in the prisonbreak frame, never in the overworld one.
        assertFalse(drawn(hud, "Enchants"), hud::toString);
    }

    @Test
    void miningRatesCountNoXpGainWhenTheSidebarFirstShowsUp() throws Exception {
        // The sidebar first appears 1500 ms into the run. Its first reading becomes the baseline
        // rather than a gain, so XP/hour must read 0 even though the level already shows
        // 1,234,567.
        List<String> out = run("{\"miningHudEnabled\": true}", "join singleplayer", "inv 0 minecraft:diamond_pickaxe",
                "held 0", "wait 1500", "sidebar Level | 30 (1,234,567 XP)", "wait 600", "render");
        assertTrue(drawn(frame(out, 0), "Level: 30 (1,234,567)") && drawn(frame(out, 0), "XP/hour: 0"), out::toString);
    }
}
