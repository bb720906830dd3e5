// Stand-in for Minecraft's SoundEvents (net.minecraft.class_3417), intermediary names; see README.
package net.minecraft;

public final class class_3417 {
    /** BLOCK_NOTE_BLOCK_BELL */
    public static final class_6880.class_6883<class_3414> field_14793 = entry("block.note_block.bell");
    /** BLOCK_NOTE_BLOCK_PLING */
    public static final class_6880.class_6883<class_3414> field_14622 = entry("block.note_block.pling");
    /** BLOCK_NOTE_BLOCK_CHIME */
    public static final class_6880.class_6883<class_3414> field_14725 = entry("block.note_block.chime");
    /** BLOCK_NOTE_BLOCK_HARP */
    public static final class_6880.class_6883<class_3414> field_15114 = entry("block.note_block.harp");
    /** BLOCK_NOTE_BLOCK_GUITAR */
    public static final class_6880.class_6883<class_3414> field_14903 = entry("block.note_block.guitar");
    /** BLOCK_NOTE_BLOCK_XYLOPHONE */
    public static final class_6880.class_6883<class_3414> field_14776 = entry("block.note_block.xylophone");
    /** BLOCK_NOTE_BLOCK_BIT */
    public static final class_6880.class_6883<class_3414> field_18311 = entry("block.note_block.bit");
    /** BLOCK_NOTE_BLOCK_BANJO */
    public static final class_6880.class_6883<class_3414> field_18312 = entry("block.note_block.banjo");
    /** ENTITY_EXPERIENCE_ORB_PICKUP */
    public static final class_3414 field_14627 = register("entity.experience_orb.pickup");
    /** ENTITY_PLAYER_LEVELUP */
    public static final class_3414 field_14709 = register("entity.player.levelup");
    /** BLOCK_ANVIL_LAND */
    public static final class_3414 field_14833 = register("block.anvil.land");
    /** UI_TOAST_CHALLENGE_COMPLETE */
    public static final class_3414 field_14561 = register("ui.toast.challenge_complete");

    static {
        // Only these few sounds are registered in this stub, two of them with no field; the game's
        // SoundEvents has a field for every sound it registers, these two included.
        register("entity.wither.death");
        register("entity.lightning_bolt.thunder");
    }

    private class_3417() {
    }

    static void bootstrap() {
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880.class_6883<class_3414> entry(String path) {
        class_3414 sound = register(path);
        return new class_6880.class_6883<>(class_5321.of("sound_event", sound.comp_3319()), sound);
    }
}
