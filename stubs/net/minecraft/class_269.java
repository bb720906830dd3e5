// Stand-in for Minecraft's Scoreboard (net.minecraft.class_269), intermediary names; see README.
// The console sets the sidebar the way servers draw one: one team per line, the text in the prefix.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    private class_266 sidebar;
    private final List<class_9011> entries = new ArrayList<>();
    private final Map<String, class_268> teams = new HashMap<>();

    /** getObjectiveForSlot */
    public class_266 method_1189(class_8646 slot) {
        // Slots other than field_45157 always give null here, while the game's scoreboard can hold
        // an objective in any display slot.
        return slot == class_8646.field_45157 ? sidebar : null;
    }

    /** getScoreboardEntries */
    public Collection<class_9011> method_1184(class_266 objective) {
        return objective == sidebar ? List.copyOf(entries) : List.of();
    }

    /** getScoreHolderTeam */
    public class_268 method_1164(String holder) {
        return teams.get(holder);
    }

    /** Shows these lines, top first, on the sidebar (empty: no sidebar). */
    void setSidebar(List<String> lines) {
        entries.clear();
        teams.clear();
        sidebar = lines.isEmpty() ? null : new class_266("sidebar");
        for (int i = 0; i < lines.size(); i++) {
            String holder = "\u00a7" + Integer.toHexString(i % 16) + (i >= 16 ? "\u00a7r" : "");
            class_268 team = new class_268();
            team.method_1138(class_2561.method_43470(lines.get(i)));
            teams.put(holder, team);
            entries.add(new class_9011(holder, lines.size() - i, null));
        }
    }
}
