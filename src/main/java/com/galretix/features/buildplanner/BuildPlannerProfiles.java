/*
 * Keeps every planner profile in one static list with a selected index, filled from a JSON file in
 * the config directory on first access. The list, currentIndex and current accessors and the
 * mutators call ensureLoaded first, which leaves at least one profile and an in-range index.
 * select, addNewProfile and deleteCurrent each rewrite the whole file through save. list and
 * current hand out the live objects, so edits made through them reach disk only when save next
 * runs.
 */
package com.galretix.features.buildplanner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * All build-planner profiles for the session: a selected index plus the list of profile states,
 * persisted to a client-only file in the config directory.
 */
@Environment(EnvType.CLIENT)
public final class BuildPlannerProfiles {
    public static final Path SAVE_PATH = FabricLoader.getInstance().getConfigDir().resolve("galretix_build_planner.json");

    private static final List<BuildPlannerState> profiles = new ArrayList<>();
    private static int index = 0;
    private static boolean loaded = false;

    private BuildPlannerProfiles() {
    }

    /** Load from disk exactly once per session. */
    public static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // loaded is set before reading, so a failed or partial load is not retried this session.
        loaded = true;
        load();
        if (profiles.isEmpty()) {
            profiles.add(new BuildPlannerState());
        }
        // A saved index past the end, e.g. 5 with two profiles read, resets to 0.
        if (index < 0 || index >= profiles.size()) {
            index = 0;
        }
    }

    public static List<BuildPlannerState> list() {
        ensureLoaded();
        return profiles;
    }

    public static int currentIndex() {
        ensureLoaded();
        return index;
    }

    public static BuildPlannerState current() {
        ensureLoaded();
        return profiles.get(index);
    }

    public static void select(int newIndex) {
        ensureLoaded();
        if (newIndex >= 0 && newIndex < profiles.size()) {
            index = newIndex;
            save();
        }
    }

    public static BuildPlannerState addNewProfile() {
        ensureLoaded();
        BuildPlannerState created = new BuildPlannerState();
        // The name counts from the current size: with two profiles the new one is Build 3 at index
        // 2, and after deletions a name can repeat.
        created.setBuildName("Build " + (profiles.size() + 1));
        profiles.add(created);
        index = profiles.size() - 1;
        save();
        return created;
    }

    /** Deletes the current profile; the last remaining one is cleared and renamed instead. */
    public static void deleteCurrent() {
        ensureLoaded();
        if (profiles.size() <= 1) {
            profiles.get(0).clearAll();
            profiles.get(0).setBuildName("New Build");
        } else {
            // E.g. three profiles at index 2: removal leaves two and index moves to 1; deleting
            // index 0 keeps 0, which now selects the former second profile.
            profiles.remove(index);
            if (index >= profiles.size()) {
                index = profiles.size() - 1;
            }
        }
        save();
    }

    /**
     * Writes profileIndex, then every profile in list order; an IOException is dropped and the
     * in-memory profiles stay as they are.
     */
    public static void save() {
        try {
            Files.createDirectories(SAVE_PATH.getParent());
            try (JsonWriter w = new JsonWriter(Files.newBufferedWriter(SAVE_PATH))) {
                w.setIndent("  ");
                w.beginObject();
                w.name("profileIndex").value(index);
                w.name("profiles").beginArray();
                for (BuildPlannerState p : profiles) {
                    p.write(w);
                }
                w.endArray();
                w.endObject();
            }
        } catch (IOException ignored) {
        }
    }

    private static void load() {
        // Each early return below leaves the list empty, and ensureLoaded then adds one default
        // profile.
        profiles.clear();
        index = 0;
        if (!Files.isRegularFile(SAVE_PATH)) {
            return;
        }
        String body;
        try {
            body = Files.readString(SAVE_PATH);
        } catch (IOException ex) {
            return;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (Exception ex) {
            return;
        }
        if (!root.isJsonObject()) {
            return;
        }
        JsonObject obj = root.getAsJsonObject();
        if (obj.has("profiles") && obj.get("profiles").isJsonArray()) {
            if (obj.has("profileIndex")) {
                // A null, non-numeric or object index reads as 0, so the profiles below still load.
                try {
                    index = obj.get("profileIndex").getAsInt();
                } catch (Exception ex) {
                    index = 0;
                }
            }
            JsonArray arr = obj.getAsJsonArray("profiles");
            // Non-object entries and entries readState rejects are dropped, so later profiles
            // shift down while the stored index is kept as read.
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) {
                    continue;
                }
                // Each entry is turned back into a JSON string and parsed again by
                // BuildPlannerState.read through readState.
                BuildPlannerState p = readState(el.toString());
                if (p != null) {
                    profiles.add(p);
                }
            }
        } else {
            // Single-profile file: the whole document is one state.
            BuildPlannerState p = readState(body);
            if (p != null) {
                profiles.add(p);
            }
        }
    }

    private static BuildPlannerState readState(String json) {
        // Any exception while reading yields null, so one broken profile is skipped instead of
        // ending the whole load.
        try (JsonReader r = new JsonReader(new StringReader(json))) {
            BuildPlannerState p = new BuildPlannerState();
            p.read(r);
            return p;
        } catch (Exception ex) {
            return null;
        }
    }
}
