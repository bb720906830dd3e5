/*
 * Prints a summary of the item the client's player holds into the player's own chat through
 * ClientUtil.sendChat. It prints a header, then the name, id and count, then each optional
 * component value whose lookup returns non-null, and finally a footer. The tag section is handed
 * to printNbtTag, which flattens the tag's string form into short lines instead of walking it as a
 * tree.
 */
package com.galretix.features.nbtviewer;

import com.galretix.ClientUtil;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9323;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class NbtViewer {
    private NbtViewer() {}

    public static void show(class_310 client) {
        // Without a player nothing is printed at all, not even the header.
        if (client.field_1724 == null) return;

        class_1799 held = client.field_1724.method_6047();
        // An empty hand ends here with a single error line, so the header and footer never appear.
        if (held.method_7960()) {
            ClientUtil.sendChat(client, "§6[Mexican]§r §cNo item in hand!");
            return;
        }

        String itemName = held.method_7964().getString();
        // The id is the key the registry field_41178 holds for the item, printed via toString, and
        // stays separate from the display name read above.
        String itemId = class_7923.field_41178.method_10221(held.method_7909()).toString();
        ClientUtil.sendChat(client, "§6[Mexican]§r §e§l--- NBT Data ---");
        ClientUtil.sendChat(client, "§6Item:§r " + itemName);
        ClientUtil.sendChat(client, "§6ID:§r " + itemId);
        ClientUtil.sendChat(client, "§6Count:§r " + held.method_7947());

        class_9323 components = held.method_57353();
        // All optional sections below depend on this check, and each one is also skipped on its
        // own when its lookup returns null.
        if (components != null) {
            class_9279 customData = held.method_58694(class_9334.field_49628);
            if (customData != null) {
                class_2487 tag = customData.method_57461();
                if (tag != null) {
                    ClientUtil.sendChat(client, "§6§lCustom NBT:§r");
                    printNbtTag(client, tag, "  ", 0);
                }
            }

            class_9290 lore = held.method_58694(class_9334.field_49632);
            if (lore != null) {
                ClientUtil.sendChat(client, "§6§lLore:§r");
                for (class_2561 line : lore.comp_2400()) {
                    ClientUtil.sendChat(client, "  §7" + line.getString());
                }
            }

            class_2561 customName = held.method_58694(class_9334.field_49631);
            if (customName != null) {
                ClientUtil.sendChat(client, "§6Custom Name:§r " + customName.getString());
            }

            Integer damage = held.method_58694(class_9334.field_49629);
            if (damage != null) {
                // Printed as the stored value over method_7936's result, for example 12/250.
                ClientUtil.sendChat(client, "§6Damage:§r " + damage + "/" + held.method_7936());
            }

            class_9304 enchants = held.method_58694(class_9334.field_49633);
            // A value that is present but empty prints no heading.
            if (enchants != null && !enchants.method_57543()) {
                ClientUtil.sendChat(client, "§6§lEnchantments:§r");
                enchants.method_57539().forEach(entry -> {
                    // Concatenating with "" turns a missing key into the literal text "null"
                    // rather than throwing.
                    String enchName = entry.getKey().method_40230().orElse(null) + "";
                    ClientUtil.sendChat(client, "  §d" + enchName + " §7Lv." + entry.getIntValue());
                });
            }
        }

        ClientUtil.sendChat(client, "§6[Mexican]§r §e§l--- End NBT ---");
    }

    private static void printNbtTag(class_310 client, class_2487 tag, String indent, int depth) {
        // Calls with depth above 4 print a single marker line instead of the tag.
        if (depth > 4) {
            ClientUtil.sendChat(client, indent + "§8(too deep)");
            return;
        }

        String snbt = tag.toString();
        // Capping the text at 2000 characters before splitting bounds how many chat lines one tag
        // can produce.
        if (snbt.length() > 2000) snbt = snbt.substring(0, 2000) + "...";
        // Splits only on commas followed, after optional whitespace, by a quoted key and colon or
        // by a letter, so commas before digits stay inside a part; for example {a:1,b:2} becomes
        // {a:1 and b:2}.
        String[] parts = snbt.split(",(?=\\s*\"[^\"]+\":|\\s*[A-Za-z])");
        for (String part : parts) {
            String trimmed = part.trim();
            // Each piece is capped again at 200 characters, so one long value still produces a
            // bounded chat line.
            if (trimmed.length() > 200) trimmed = trimmed.substring(0, 200) + "...";
            ClientUtil.sendChat(client, indent + "§f" + trimmed);
        }
    }
}
