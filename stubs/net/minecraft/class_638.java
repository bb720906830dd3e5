// Stand-in for Minecraft's ClientWorld (net.minecraft.class_638), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class class_638 extends class_1937 {
    /** lightningTicksLeft: the sky flash */
    private int field_21526;
    private final List<class_742> players = new ArrayList<>();
    private final class_269 scoreboard = new class_269();
    private final class_5455 registryManager = new class_5455() {
    };

    class_638(class_5321<class_1937> dimension) {
        super(dimension);
    }

    /** getPlayers */
    public List<class_742> method_18456() {
        return players;
    }

    /** getDimension */
    public class_2874 method_8597() {
        // Only the key's path decides, so every key but the_nether, the End included, gives
        // OVERWORLD, unlike the game, which returns the world's registered dimension type.
        return method_27983().method_29177().method_12832().equals("the_nether") ? class_2874.NETHER : class_2874.OVERWORLD;
    }

    /** getScoreboard */
    public class_269 method_8428() {
        return scoreboard;
    }

    /** getRegistryManager */
    public class_5455 method_30349() {
        return registryManager;
    }

    /** setLightningTicksLeft */
    public void method_8509(int ticks) {
        this.field_21526 = ticks;
    }

    int lightningTicksLeft() {
        return field_21526;
    }

    /** tick */
    public void method_8441(BooleanSupplier shouldKeepTicking) {
        time++;
        if (field_21526 > 0) field_21526--;
        for (class_742 p : players) {
            if (p.field_6235 > 0) p.field_6235--;
            if (p.field_6279 > 0) p.field_6279--;
        }
    }
}
