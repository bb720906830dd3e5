/*
 * Tests the lines the client adds to tooltips, by matching the drawn tooltip string in which each
 * tooltip line is joined with " | ". The same enchant book must show the same cost block when
 * hovered in a slot and when hovered in a chat message. A gang point note's time left is computed
 * from an expiry written two days ahead. A build planner file drives a missing-enchant list that
 * appears only while left ctrl is held.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Tooltips the mod extends: enchant books (and their chat hovers), gang point notes, gear against the planned build. */
class ItemTooltipJobsTest {
    /**
     * Each Total adds that level's Apply cost to the previous total: 1,300 + 1,600 = 2,900, and
     * 2,900 + 2,500 = 5,400.
     */
    private static final String BOOK_COST = "Original price (L1): 100 | Finish cost: | → L3: Apply 900 | Total 1,300"
            + " | → L4: Apply 1,600 | Total 2,900 | → L5: Apply 2,500 | Total 5,400";

    @TempDir
    Path gameDir;

    @Test
    void enchantBookShowsItsCostsInASlotAndInAChatHover() throws Exception {
        // "key t" opens chat and the tick lets it open, so the later move can hover the
        // "[Sharpness II]" text of the chat message.
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "container 1 Books",
                "contents 0=minecraft:enchanted_book name=\"§bSharpness II\" lore=\"75% Success|10% Destroy|Max Level: V|Energy: 0 / 400\"",
                "move 136 75", "render", "close",
                "msg {\"text\":\"Bob shows \",\"extra\":[{\"text\":\"[Sharpness II]\",\"hover_event\":{\"action\":\"show_text\","
                        + "\"value\":\"Sharpness II\\n75% Success\\n10% Destroy\\nMax Level: V\\nEnergy: 0 / 400\"}}]}",
                "key t", "tick", "move 80 195", "render"));
        // The book's own lines come first and the cost block follows, identical in both places.
        String lines = "Sharpness II | 75% Success | 10% Destroy | Max Level: V | Energy: 0 / 400 | ";
        assertTrue(out.contains("[draw] tooltip x=136 y=75 \"" + lines + BOOK_COST + "\""), out::toString);
        assertTrue(out.contains("[draw] tooltip x=80 y=195 \"" + lines + BOOK_COST + "\""), out::toString);
    }

    @Test
    void gangPointNoteShowsTimeLeftAndLocalExpiry() throws Exception {
        // The expiry is written in UTC with a US-English, minute-precision pattern, so the lost
        // seconds and the run time put the time left just under two days.
        String expiry = ZonedDateTime.now(ZoneOffset.UTC).plusDays(2).format(DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.US));
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "container 1 Notes",
                "contents 0=minecraft:paper name=\"500 Gang Points\" lore=\"Expires at " + expiry + " UTC\"", "move 136 75", "render"));
        // The minute digit is matched with \d so a slow run still passes. The Local part depends
        // on the machine's time zone and is matched with .* only.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[draw] tooltip .*Expires at .* \\| Expires in: 1d 23h 5\\dm \\d+s \\| Local: .*")), out::toString);
    }

    @Test
    void gearTooltipListsThePlannedEnchantsItLacksWhileLeftCtrlIsHeld() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The plan asks the helmet for aegis 5 and armored 4.
        Files.writeString(gameDir.resolve("config/galretix_build_planner.json"), "{\"profiles\":[{\"buildName\":\"PvP\",\"pieces\":"
                + "{\"HELMET\":[{\"id\":\"aegis\",\"level\":5},{\"id\":\"armored\",\"level\":4}]}}]}");
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "container 1 Gear",
                "contents 0=minecraft:diamond_helmet name=\"Helmet\" lore=\"Aegis V|Tank II\"", "move 136 75", "render", "hold lctrl", "render"));
        assertTrue(out.contains("[draw] tooltip x=136 y=75 \"Helmet | Aegis V | Tank II\""), out::toString);
        // Aegis V is already in the lore, so only Armored IV is listed. Tank II is outside the
        // plan and is not listed, and an empty line separates the added block.
        assertTrue(out.contains("[draw] tooltip x=136 y=75 \"Helmet | Aegis V | Tank II |  | Missing build enchants: | - Armored IV\""), out::toString);
    }
}
