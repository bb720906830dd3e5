/*
 * Checks the markers drawn in the world by feeding chat lines, container contents, dimension
 * changes and blocks through Frames.run. It then searches both the whole output and single
 * rendered frames. Beam, label and quads lines show where a marker was placed and how it is drawn.
 * Chat, title, subtitle and sound lines show the notices that come with it.
 */
package com.galretix;

import static com.galretix.Frames.frame;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** Markers the mod draws in the world from chat, containers and blocks: events, Prison Break, mines, blink warp. */
class WorldMarkersTest {
    @TempDir
    Path gameDir;

    private List<String> run(String config, String... lines) throws Exception {
        return Frames.run(gameDir, config, lines);
    }

    /**
     * A substring match over all lines, so a part can be a fragment of a beam or label line.
     */
    private static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void meteorPulseAndBossLinesGiveMarkersEventEntriesAndNotices() throws Exception {
        // Contraband pings are switched off, so of the three pulse finds only the iron ore and the
        // refined diamond should get beams.
        List<String> out = run("{\"pulsePingContraband\": false}", "join singleplayer",
                "msg The meteor will crash in 2 minutes!", "msg Impact site: 300, 70, -200",
                "msg Meteorite pulse found", "msg Iron ore meteorite at 120, 64, -300",
                "msg Diamond refined meteorite at 130, 64, -300", "msg Elite contraband at 140, 64, -300", "tick", "render",
                "/boss", "msg The boss is at 500, 80, 500", "render",
                "container 3 Bosses", "contents 4=minecraft:paper name=\"§cBoss Tracker\" lore=\"Active Boss: Brood|Location: 800, 70, -100\"",
                "tick 10", "close", "render");
        List<String> events = frame(out, 0), boss = frame(out, 1), item = frame(out, 2);
        // The countdown may read 1m 59s or 2m 0s, depending on whether a second passes before it
        // is printed; the raw impact line must not reach chat.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[chat] \\[Meteor] in (1m 59s|2m 0s) at 300 70 -200 near Redstone"))
                && !has(out, "[chat] Impact site"), out::toString);
        // The marker label counts down as well, so only its minute and the first digit of the
        // seconds are checked.
        assertTrue(has(events, "beam debug_quads x=300.0 z=-200.0") && has(events, "label \"[Meteor ")
                && has(events, "\"Meteor in 1m 5"), events::toString);
        // The two pulse beams get different colours and span the full height from -64 to 320;
        // nothing is drawn at the contraband's x=140.
        assertTrue(has(events, "beam debug_quads x=120.0 z=-300.0 y=-64..320 color=#56FFA800") && has(events, "quads entity_cutout")
                && has(events, "beam debug_quads x=130.0 z=-300.0 y=-64..320 color=#5654FFFF") && !has(events, "x=140.0"), events::toString);
        // A boss line without a name gives the generic label "[Boss]" and a ping that lasts 10
        // minutes.
        assertTrue(out.contains("[chat] [Mexican] Pinged Boss at 500, 80, 500 (10 min)") && has(boss, "label \"[Boss]\"")
                && has(boss, "beam debug_quads x=500.0 z=500.0") && has(boss, "\"Boss: Boss\""), boss::toString);
        // The Boss Tracker lore supplies both the name and the location, and its ping replaces the
        // earlier one at 500.
        assertTrue(out.contains("[chat] [Mexican] Pinged Brood at 800, 70, -100 (10 min)") && has(item, "label \"[Brood]\"")
                && has(item, "\"Boss: Brood\"") && !has(item, "x=500.0"), item::toString);
    }

    @Test
    void prisonBreakQueueSoundTreasureRevealsAndNoteBlocksGiveWaypointsPerRound() throws Exception {
        // The harp setting chooses the queue sound, and the treasure and note-block parts need
        // prisonBreakTreasureEnabled.
        List<String> out = run("{\"prisonBreakTreasureEnabled\": true, \"prisonBreakNotificationSound\": \"harp\"}",
                "join singleplayer", "msg PRISON BREAK queue opening in 5 minutes!", "dim minecraft:prisonbreak",
                "msg PRISON BREAK: Vanilla - Round 1/3", "msg Treasure Chest! Revealed: 100x, 90y, -50z", "render",
                "msg PRISON BREAK: Vanilla - Round 2/3", "block 10 90 10 minecraft:note_block", "tick 100", "wait 1100", "tick 100", "render");
        List<String> revealed = frame(out, 0), fast = frame(out, 1);
        // The sound is printed on the line just before the queue message.
        assertTrue(out.get(out.indexOf("[chat] PRISON BREAK queue opening in 5 minutes!") - 1).equals("[sound] minecraft:block.note_block.harp"), out::toString);
        // A revealed treasure adds a waypoint and a count of found treasures, with a pling sound.
        assertTrue(out.contains("[chat] [PrisonBreak] Treasure at 100 90 -50 near Redstone (454m) — waypoint added! (0/10 found)")
                && out.contains("[sound] minecraft:block.note_block.pling"), out::toString);
        assertTrue(has(revealed, "beam galretix_ping_beam_see_through x=100.0 z=-50.0") && has(revealed, "label \"[Treasure]\""), revealed::toString);
        // A note block seen during round 2 gives an early waypoint, with a title and the
        // coordinates as subtitle.
        assertTrue(out.contains("[chat] [PrisonBreak] Fast treasure note block at 10 90 10 - early waypoint added!")
                && out.contains("[title] Treasure Fast Found") && out.contains("[subtitle] 10 90 10"), out::toString);
        // The new round leaves only the fast waypoint; the round 1 treasure label is gone.
        assertTrue(has(fast, "label \"[Treasure Fast]\"") && !has(fast, "[Treasure]\""), fast::toString);
    }

    @Test
    void thePackTogglesWithPrisonBreakPresenceAndTheSetting() throws Exception {
        // Entering the prisonbreak dimension adds the pack, and leaving it goes back to vanilla
        // alone.
        List<String> on = run("{}", "join singleplayer", "dim minecraft:prisonbreak", "tick", "dim minecraft:overworld", "tick");
        assertTrue(on.contains("[packs] enabled: vanilla, galretix:prisonbreak") && on.contains("[packs] enabled: vanilla"), on::toString);
        List<String> off = run("{\"texPackPrisonBreakEnabled\": false}", "join singleplayer", "dim minecraft:prisonbreak", "tick");
        // With the setting off, no pack change is printed at all.
        assertFalse(has(off, "[packs]"), off::toString);
    }

    @Test
    void showminesDrawsTheMinesAsNamedMarkersUntilToggledOff() throws Exception {
        // The same command toggles the mine waypoints on and off.
        List<String> out = run("{}", "join singleplayer", "/showmines", "render", "/showmines", "render");
        assertTrue(out.contains("[chat] [Mexican] Mine waypoints shown."), out::toString);
        assertTrue(has(frame(out, 0), "beam debug_quads x=677.0 z=29.0") && has(frame(out, 0), "label \"[Gold Mine]\"")
                && has(frame(out, 0), "label \"[Emerald Mine]\""), out::toString);
        // The second render has no beam left.
        assertTrue(out.contains("[chat] [Mexican] Mine waypoints hidden.") && !has(frame(out, 1), "beam"), out::toString);
    }

    @Test
    void holdingABlinkItemDrawsTheLandingBlockGreenOrRedWhenBlocked() throws Exception {
        // The Blink Trinket name on an ender pearl marks the blink item, and look 270 0 turns the
        // player toward positive x.
        List<String> out = run("{\"blinkWarpEnabled\": true}", "join singleplayer",
                "inv 0 minecraft:ender_pearl name=\"§dBlink Trinket\"", "held 0", "block 10 65 0 minecraft:stone", "look 270 0",
                "tick", "render", "block 10 66 0 minecraft:stone", "tick", "render", "held 1", "tick", "render");
        // The box is the block at 10 65 0 grown by 0.01 on each side: x 10..11 becomes 9.99..11.01
        // and y 65..66 becomes 64.99..66.01. It is drawn green here.
        assertTrue(has(frame(out, 0), "quads debug_quads x=9.99..11.01 y=64.99..66.01 z=-0.01..1.01 color=#2D00FF64 (18)"), out::toString);
        // With stone placed at 10 66 0, the same box turns red.
        assertTrue(has(frame(out, 1), "quads debug_quads x=9.99..11.01 y=64.99..66.01 z=-0.01..1.01 color=#2DFF3333 (18)"), out::toString);
        // Switching to the empty slot 1 removes the box.
        assertFalse(has(frame(out, 2), "debug_quads"), out::toString);
    }
}
