// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.class_634), intermediary names; see README.
// What the client sends to the server is printed; what the server sends arrives from the console.
package net.minecraft;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

import standin.Out;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();

    class_634(class_310 client) {
        this.client = client;
    }

    /** sendChatMessage */
    public void method_45729(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return;
        Out.println("[server] chat: " + message);
    }

    /** sendChatCommand: a client command runs here, any other goes to the server */
    public void method_45730(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        if (ClientCommandInternals.executeCommand(command)) return;
        Out.println("[server] command: " + command);
    }

    /** sendPacket */
    public void method_52787(class_2596<?> packet) {
        if (packet instanceof class_7472 command) Out.println("[server] command: " + command.comp_808());
        else Out.println("[server] packet " + packet);
    }

    /** getListedPlayerListEntries */
    public Collection<class_640> method_45732() {
        // Every entry counts as listed here, so the copy holds all entries, whereas the game keeps
        // a separate collection of only the listed ones.
        return new ArrayList<>(playerList.values());
    }

    /** getPlayerListEntry(UUID) */
    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /** getPlayerListEntry(String) */
    public class_640 method_73471(String name) {
        for (class_640 entry : playerList.values()) {
            if (entry.method_2966().name().equals(name)) return entry;
        }
        return null;
    }

    void addPlayer(GameProfile profile) {
        playerList.put(profile.id(), new class_640(profile));
    }

    void removePlayer(UUID uuid) {
        playerList.remove(uuid);
    }

    /** A game message from the server: to the action bar when overlay, else to chat, unless a listener hides it. */
    void onGameMessage(class_2561 message, boolean overlay) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) return;
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
    }

    /** A player's chat line, decorated as the chat type does: "<name> text". */
    void onChatMessage(GameProfile sender, String text) {
        class_2561 message = class_2561.method_43470("<" + sender.name() + "> " + text);
        Instant now = Instant.now();
        class_2556.class_7602 params = new class_2556.class_7602(class_2561.method_43470(sender.name()), java.util.Optional.empty());
        if (!ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, sender, params, now)) return;
        client.field_1705.method_1743().method_44811(message, null, class_7591.method_44751());
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, null, sender, params, now);
    }
}
