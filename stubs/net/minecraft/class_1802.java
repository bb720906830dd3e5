// Stand-in for Minecraft's Items (net.minecraft.class_1802), intermediary names; see README.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 0);
    public static final class_1792 field_8407 = register("paper", 0);
    public static final class_1792 field_8598 = register("enchanted_book", 0);
    public static final class_1792 field_8529 = register("book", 0);
    public static final class_1792 field_8674 = register("writable_book", 0);
    public static final class_1792 field_8360 = register("written_book", 0);
    public static final class_1792 field_8361 = register("knowledge_book", 0);
    public static final class_1792 field_8366 = register("tripwire_hook", 0);
    public static final class_1792 field_8687 = register("emerald", 0);
    public static final class_1792 field_8077 = register("barrier", 0);
    public static final class_1792 field_8267 = register("leather_helmet", 55);
    public static final class_1792 field_8283 = register("chainmail_helmet", 165);
    public static final class_1792 field_8743 = register("iron_helmet", 165);
    public static final class_1792 field_8862 = register("golden_helmet", 77);
    public static final class_1792 field_8805 = register("diamond_helmet", 363);
    public static final class_1792 field_22027 = register("netherite_helmet", 407);
    public static final class_1792 field_8090 = register("turtle_helmet", 275);
    public static final class_1792 field_8577 = register("leather_chestplate", 80);
    public static final class_1792 field_8873 = register("chainmail_chestplate", 240);
    public static final class_1792 field_8523 = register("iron_chestplate", 240);
    public static final class_1792 field_8678 = register("golden_chestplate", 112);
    public static final class_1792 field_8058 = register("diamond_chestplate", 528);
    public static final class_1792 field_22028 = register("netherite_chestplate", 592);
    public static final class_1792 field_8570 = register("leather_leggings", 75);
    public static final class_1792 field_8218 = register("chainmail_leggings", 225);
    public static final class_1792 field_8396 = register("iron_leggings", 225);
    public static final class_1792 field_8416 = register("golden_leggings", 105);
    public static final class_1792 field_8348 = register("diamond_leggings", 495);
    public static final class_1792 field_22029 = register("netherite_leggings", 555);
    public static final class_1792 field_8370 = register("leather_boots", 65);
    public static final class_1792 field_8313 = register("chainmail_boots", 195);
    public static final class_1792 field_8660 = register("iron_boots", 195);
    public static final class_1792 field_8753 = register("golden_boots", 91);
    public static final class_1792 field_8285 = register("diamond_boots", 429);
    public static final class_1792 field_22030 = register("netherite_boots", 481);
    public static final class_1792 field_8091 = register("wooden_sword", 59);
    public static final class_1792 field_8528 = register("stone_sword", 131);
    public static final class_1792 field_8371 = register("iron_sword", 250);
    public static final class_1792 field_8845 = register("golden_sword", 32);
    public static final class_1792 field_8802 = register("diamond_sword", 1561);
    public static final class_1792 field_22022 = register("netherite_sword", 2031);
    public static final class_1792 field_8406 = register("wooden_axe", 59);
    public static final class_1792 field_8062 = register("stone_axe", 131);
    public static final class_1792 field_8475 = register("iron_axe", 250);
    public static final class_1792 field_8825 = register("golden_axe", 32);
    public static final class_1792 field_8556 = register("diamond_axe", 1561);
    public static final class_1792 field_22025 = register("netherite_axe", 2031);

    static {
        // Vanilla items the mod names by id (and the console may give) but holds no field for.
        register("wooden_pickaxe", 59);
        register("stone_pickaxe", 131);
        register("iron_pickaxe", 250);
        register("golden_pickaxe", 32);
        register("diamond_pickaxe", 1561);
        register("netherite_pickaxe", 2031);
        register("wooden_shovel", 59);
        register("diamond_shovel", 1561);
        register("bow", 384);
        register("shield", 336);
        register("elytra", 432);
        // Only the ids named in this class are registered. Any other vanilla item id has no
        // registry entry here, unlike the game, which registers every item.
        for (String id : ("anvil beacon blaze_powder breeze_rod chest clock coal coal_block coal_ore compass cooked_beef deepslate_coal_ore deepslate_diamond_ore deepslate_emerald_ore deepslate_gold_ore deepslate_iron_ore deepslate_lapis_ore deepslate_redstone_ore diamond diamond_block diamond_ore emerald_block emerald_ore enchanting_table ender_pearl experience_bottle fire_charge firework_rocket gold_block gold_ingot gold_ore iron_block iron_ingot iron_ore lapis_block lapis_lazuli lapis_ore red_bed redstone redstone_block redstone_ore villager_spawn_egg prismarine_shard stone player_head potion note_block nether_star ender_eye feather sugar gunpowder golden_apple totem_of_undying trial_key bundle glass name_tag slime_ball magma_cream ghast_tear").split(" ")) register(id, 0);
    }

    private class_1802() {
    }

    static void bootstrap() {
    }

    private static class_1792 register(String path, int maxDamage) {
        class_1792 item = new class_1792(path, maxDamage, path.equals("enchanted_book") || path.equals("experience_bottle")
                || path.equals("nether_star"));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
        return item;
    }
}
