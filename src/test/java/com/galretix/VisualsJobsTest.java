/*
 * Checks how items and players are drawn. Each test writes Mexican.json, runs a script ending in
 * render, and looks for substrings among the lines of one rendered frame. The shared ITEMS script
 * fills six hotbar slots with named items and holds slot 2, so a single frame shows both the slot
 * models and the model in hand.
 */
package com.galretix;

import static com.galretix.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Item and player visuals, as `render` shows them: items restyled and glinting by tier, faded, scaled and burning players, the sky flash. */
class VisualsJobsTest {
    /**
     * The expected models follow the words in these names; for example, Elite Bandit Box Key on a
     * tripwire hook gives bandit_box_key_elite.
     */
    private static final List<String> ITEMS = List.of("join singleplayer",
            "inv 0 minecraft:paper name=\"§bSlot Bot Ticket\"",
            "inv 1 minecraft:chest name=\"§6Legendary Bandit Box\"",
            "inv 2 minecraft:tripwire_hook name=\"§9Elite Bandit Box Key\"",
            "inv 3 minecraft:enchanted_book name=\"§6Lifesteal I\" lore=\"Success Rate: 50%\"",
            "inv 4 minecraft:paper name=\"§eUltimate Page\"",
            "inv 5 minecraft:emerald name=\"§aEnergy Booster\"",
            "held 2", "render");

    @TempDir
    Path gameDir;

    /** Runs the client with this config file and returns what it printed. */
    private List<String> run(String config, List<String> lines) throws Exception {
        // createDirectories returns the directory, so the file lands inside it; "{}" leaves every
        // setting at its default.
        Files.writeString(Files.createDirectories(gameDir.resolve("config")).resolve("Mexican.json"), config);
        return Launcher.runScript(gameDir, lines);
    }

    /**
     * Each part only has to appear somewhere in some line, and the parts may come from different
     * lines; a failure message lists all the draws.
     */
    private static void assertDrawn(List<String> draws, String... parts) {
        for (String part : parts) assertTrue(draws.stream().anyMatch(d -> d.contains(part)), part + " in " + draws);
    }

    @Test
    void restyledItemsInSlotsAndInHandUseTheShippedModelsByTier() throws Exception {
        List<String> frame = frame(run("{}", ITEMS), 0);
        assertDrawn(frame, "held Player minecraft:tripwire_hook model=[galretix_bandit_box_key_elite] as=galretix:item/bandit_box_key_elite",
                "x=125 y=221 minecraft:paper model=[galretix_slot_bot] as=galretix:item/slot_bot",
                "minecraft:paper model=[galretix_bandit_box_legendary] as=minecraft:chest",
                "minecraft:book model=[galretix_book_legendary] as=galretix:item/book_legendary",
                "minecraft:paper model=[galretix_page_ultimate] as=galretix:item/page_ultimate",
                "minecraft:emerald model=[galretix_booster_energy] as=galretix:item/booster_energy");
        // With the slot bot restyle off, the same paper in slot 0 has no model and no glint.
        assertDrawn(frame(run("{\"texPackSlotBotEnabled\":false}", ITEMS), 0), "x=125 y=221 minecraft:paper model=[] glint=none");
    }

    @Test
    void tierColoursReachTheGlintAndBanditBoxChestsGetTheTierGlintPass() throws Exception {
        List<String> out = run("{}", ITEMS);
        assertTrue(out.contains("[loader] access widener mrtimer96.accesswidener: 1 entries"), out::toString);
        // The slot bot ticket gets no glint, while the tiered items get tier colours. The
        // chest-shaped box has no glint of its own but gains an extra tier glint pass.
        assertDrawn(frame(out, 0), "slot_bot glint=none", "bandit_box_key_elite glint=#FF006CFF",
                "book_legendary glint=#FFFF8800", "page_ultimate glint=#FFFFFF55",
                "as=minecraft:chest glint=none +galretix_bandit_box_glint_legendary");
    }

    @Test
    void playersNearAMinerHoldingAPickaxeAreFaded() throws Exception {
        // Only the player a few blocks from the local one, who holds a pickaxe, fades to the
        // configured 0.35. The player 20 blocks away and the local player stay opaque.
        List<String> out = run("{\"playerTransparencyEnabled\":true,\"playerTransparencyOpacity\":0.35}",
                List.of("join singleplayer", "inv 0 minecraft:diamond_pickaxe", "player Bob 2.5 64 0.5",
                        "player Carl 20 64 0.5", "render", "inv 0 minecraft:stone", "render"));
        assertDrawn(frame(out, 0), "entity Player alpha=1.00", "entity Bob alpha=0.35", "entity Carl alpha=1.00");
        // Swapping the pickaxe for stone brings the near player back to full opacity.
        assertDrawn(frame(out, 1), "entity Bob alpha=1.00");
    }

    @Test
    void onlyTheLocalPlayerIsScaled() throws Exception {
        List<String> frame = frame(run("{\"playerSizeEnabled\":true,\"playerSizeScale\":1.5}",
                List.of("join singleplayer", "player Bob 2 64 0", "render")), 0);
        // The scale of 1.5 applies to the local player only.
        assertDrawn(frame, "entity Player alpha=1.00 scale=1.50", "entity Bob alpha=1.00 scale=1.00");
    }

    @Test
    void smallPowerballDrawsFireAtFortyPercent() throws Exception {
        List<String> lines = List.of("join singleplayer", "player Carl 2 64 0 fire", "render");
        // By default the flame shrinks to 40 percent: width 0.60 × 0.4 = 0.24, and top 2.69 × 0.4
        // ≈ 1.08.
        assertDrawn(frame(run("{}", lines), 0), "flame Carl width=0.24 top=1.08");
        assertDrawn(frame(run("{\"smallPowerballEnabled\":false}", lines), 0), "flame Carl width=0.60 top=2.69");
    }

    @Test
    void hideLightningDropsTheSkyFlash() throws Exception {
        List<String> lines = List.of("join singleplayer", "lightning", "render");
        // The flash is drawn only when the option is switched off, so hiding it is the default.
        assertDrawn(frame(run("{\"hideLightningEnabled\":false}", lines), 0), "sky flash ticks=2");
        assertTrue(frame(run("{}", lines), 0).stream().noneMatch(d -> d.startsWith("sky flash")));
    }
}
