package com.galretix.features.sprint;

import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class SprintFeature {
    private SprintFeature() {
    }

    // Авто-спринт: пока фича включена, каждый тик держим клавишу спринта нажатой
    // и при необходимости напрямую ставим флаг спринта игроку.
    // Когда фича выключена — один раз отпускаем клавишу, если её держала фича.
    public static void tick(class_310 client) {
        if (client.field_1724 == null || client.field_1690 == null) return;

        if (!ModConfig.sprintEnabled || !ModConfig.isModActive()) {
            // The flag limits the release to once, after the feature had pressed the key. While
            // the feature or the mod is off, the key is otherwise left alone.
            if (sprintKeyHeldByFeature) {
                // Отпустить клавишу спринта, когда фича выключена
                client.field_1690.field_1867.method_23481(false);
                sprintKeyHeldByFeature = false;
            }
            return;
        }

        // Каждый тик держим клавишу спринта нажатой.
        client.field_1690.field_1867.method_23481(true);
        sprintKeyHeldByFeature = true;

        // Если игрок может бежать, но не бежит — ставим флаг спринта напрямую.
        if (canForceSprint(client) && !client.field_1724.method_5624()) {
            client.field_1724.method_5728(true);
        }
    }

    /**
     * Persists between ticks. It is true from the first enabled tick until the single release
     * after disabling.
     */
    private static boolean sprintKeyHeldByFeature = false;

    private static boolean canForceSprint(class_310 client) {
        // Not sneaking, not touching or submerged in water, not swimming.
        return client.field_1724 != null
            && !client.field_1724.method_18276()
            && !client.field_1724.method_5799()
            && !client.field_1724.method_5869()
            && !client.field_1724.method_5681();
    }
}
