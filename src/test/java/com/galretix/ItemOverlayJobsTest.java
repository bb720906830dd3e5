/*
 * Tests the small labels drawn over slots and the page and gang point panels, by matching complete
 * draw lines with position, scale, colour and text. The first test runs with no config and covers
 * both an open container and, after closing it, the hotbar. The second test works through the
 * settings screen, opens a chest, drags two panels, and then reads the positions the client saved
 * to its config.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Item value labels and clue numbers over container slots and the hotbar; the page and gang point panels. */
class ItemOverlayJobsTest {
    @TempDir
    Path gameDir;

    @Test
    void containerSlotsThenHotbarShowValueLabelsAndClueNumbers() throws Exception {
        // Eleven items fill the two-row container. After close, hotbar slots 4 and 5 get a clue
        // scroll and mystery dust so the same labels can be checked at hotbar positions in the
        // second render.
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "container 2 Loot",
                "contents 0=minecraft:paper name=\"§a$1,500\" data={\"PublicBukkitValues\":{\"cosmicprisons:custom_item_id\":\"money_note\"}};"
                        + " 1=minecraft:paper name=\"12,345 Cosmic Energy\"; 2=minecraft:paper name=\"250 GANG POINTS\"; 3=minecraft:paper name=\"85% Charge Orb\";"
                        + " 4=minecraft:paper name=\"Black Scroll (60%)\"; 5=minecraft:sugar name=\"Mystery Dust (40%)\"; 6=minecraft:paper name=\"Soul Page (75%)\";"
                        + " 7=minecraft:emerald name=\"XP Booster\" lore=\"Multiplier: 1.5x\"; 8=minecraft:diamond_sword name=\"Blade 42\";"
                        + " 9=minecraft:paper name=\"Clue Scroll\" lore=\"* Tinker a Pickaxe\"; 10=minecraft:paper name=\"$12.50\"",
                "render", "close", "inv 4 minecraft:paper name=\"Clue Scroll\" lore=\"* Tinker a Pickaxe\"",
                "inv 5 minecraft:sugar name=\"Mystery Dust (40%)\"", "render"));
        // Each label is a short form of its slot: "$1,500" becomes "$1.5K", "12,345" becomes
        // "12.35K", "$12.50" becomes "$12.5", the booster's "Multiplier: 1.5x" becomes "1.50", and
        // "Blade 42" becomes "42". Clue scrolls draw an unscaled "1". The last two entries sit at
        // hotbar coordinates.
        for (String label : List.of("x=129 y=73 scale=0.78 color=#FFFFFFFF \"$1.5K\"", "x=145 y=73 scale=0.78 color=#FFFFFFFF \"12.35K\"",
                "x=170 y=64 scale=0.65 color=#FF9B53B6 \"250\"", "x=188 y=64 scale=0.65 color=#FFFFFFFF \"85%\"", "x=206 y=64 scale=0.65 color=#FFFFFFFF \"60%\"",
                "x=224 y=64 scale=0.65 color=#FFCC8844 \"40%\"", "x=242 y=64 scale=0.65 color=#FF55AAFF \"75%\"",
                "x=257 y=73 scale=0.80 color=#FF55FF55 \"1.50\"", "x=278 y=64 scale=0.65 color=#FF00FF00 \"42\"",
                "x=138 y=85 color=#FFFFE65C \"1\"", "x=147 y=91 scale=0.78 color=#FFFFFFFF \"$12.5\"",
                "x=210 y=225 color=#FFFFE65C \"1\"", "x=226 y=222 scale=0.65 color=#FFCC8844 \"40%\"")) {
            // This is an exact match on the whole line, so moving any label by one pixel or
            // changing its scale or colour fails the test.
            assertTrue(out.contains("[draw] text " + label), label + " in " + out);
        }
    }

    @Test
    void pageAndGangPointPanelsTotalTheChestAndAreDraggedToASavedPlace() throws Exception {
        // Judging by the drawn and saved positions checked below, the first mousedown/move/mouseup
        // drags the page panel and the second drags the gang point panel.
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "/pickle", "tick 3",
                "scroll 200 120 -27", "click 330 137", "key escape", "container 3 Chest",
                "contents 0=minecraft:paper 3 name=\"Uncommon Enchantment Page (25%)\"; 1=minecraft:paper 2 name=\"500 Gang Points\"",
                "inv 9 minecraft:paper name=\"1,000 Gang Points\"", "tick",
                "mousedown 20 205", "move 60 25", "mouseup 60 25", "mousedown 20 220", "move 220 115", "mouseup 220 115", "render"));
        // The three-page stack in chest slot 0 gives a tier total of 3, and the Uncommon row
        // repeats that count.
        assertTrue(out.contains("[draw] text x=58 y=32 color=#FF55FF55 \"Page tier totals: 3\""), out::toString);
        assertTrue(out.contains("[draw] text x=58 y=44 color=#FF55FF55 \"Uncommon: 3 (75%)\""), out::toString);
        // The gang point total adds the chest's stack of 2 × 500 to the 1,000 note in inventory
        // slot 9: 2,000.
        assertTrue(out.contains("[draw] text x=218 y=120 color=#FFFFFFFF \"Total: 2,000\""), out::toString);
        // The client writes this file itself, so the drags are only proven saved if the new
        // coordinates appear here after the run ends.
        String config = Files.readString(gameDir.resolve("config/Mexican.json"));
        assertTrue(config.contains("\"pageChestHudX\": 50,") && config.contains("\"gangPointsHudY\": 101,"), config);
    }
}
