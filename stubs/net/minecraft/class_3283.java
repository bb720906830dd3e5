// Stand-in for Minecraft's ResourcePackManager (net.minecraft.class_3283), intermediary names; see README.
// The available packs are "vanilla" and the built-in packs registered through Fabric's
// ResourceManagerHelper, in registration order. A resource reload (core's class_310.method_1521 calls
// the package-private applyReload) prints "[packs] enabled: a, b" when the enabled set changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import standin.Out;

public class class_3283 {
    private static final String VANILLA = "vanilla";

    /** Ids of the available profiles, in scan order. */
    private List<String> profiles = List.of();
    /** Ids of the enabled profiles, bottom to top. */
    private List<String> enabled = new ArrayList<>();
    /** Enabled ids the resources were last loaded with; null until the first scan. */
    private List<String> loaded = null;

    /**
     * scanPacks: re-reads the available profiles and drops enabled ids that are gone. Vanilla is
     * required and always enabled. The first scan also enables the built-ins Fabric enables by
     * default, and fixes the pack list the game starts with.
     */
    public void method_14445() {
        boolean first = loaded == null;
        List<String> ids = new ArrayList<>();
        ids.add(VANILLA);
        List<String> defaults = new ArrayList<>();
        builtinPacks(ids, defaults);
        profiles = List.copyOf(ids);

        List<String> kept = new ArrayList<>();
        if (!enabled.contains(VANILLA)) kept.add(VANILLA);
        for (String id : enabled) {
            if (profiles.contains(id) && !kept.contains(id)) kept.add(id);
        }
        if (first) {
            for (String id : defaults) {
                if (!kept.contains(id)) kept.add(id);
            }
        }
        enabled = kept;
        if (first) loaded = List.copyOf(enabled);
    }

    /** enable: false when the profile is unknown or already enabled. */
    public boolean method_49427(String id) {
        scanOnce();
        if (!profiles.contains(id) || enabled.contains(id)) return false;
        enabled.add(id);
        return true;
    }

    /** disable: false when the profile is unknown or not enabled. */
    public boolean method_49428(String id) {
        scanOnce();
        if (!profiles.contains(id) || !enabled.contains(id)) return false;
        enabled.remove(id);
        return true;
    }

    /**
     * The pack half of MinecraftClient.reloadResources: scans as the real reload does, then the
     * resources are loaded from the enabled packs. Prints the enabled ids when they differ from
     * the last load.
     */
    void applyReload() {
        method_14445();
        if (enabled.equals(loaded)) return;
        loaded = List.copyOf(enabled);
        Out.println("[packs] enabled: " + String.join(", ", loaded));
    }

    /** The real manager is scanned when the client starts; here the first use does it. */
    private void scanOnce() {
        if (loaded == null) method_14445();
    }

    /**
     * Adds the ids of the built-in packs registered through Fabric's ResourceManagerHelper to
     * ids, and those enabled by default to defaults.
     */
    private static void builtinPacks(List<String> ids, List<String> defaults) {
        for (ResourceManagerHelperImpl.BuiltinPack pack : ResourceManagerHelperImpl.getBuiltinPacks()) {
            if (ids.contains(pack.id())) continue;
            ids.add(pack.id());
            if (pack.activationType().isEnabledByDefault()) defaults.add(pack.id());
        }
    }
}
