// Stand-in for Fabric API's ClientCommandInternals (net.fabricmc.fabric.impl.command.client.ClientCommandInternals):
// the active dispatcher and executeCommand, which the game calls at the head of class_634.method_45730
// (sendChatCommand); see README.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.BuiltInExceptionProvider;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientCommandInternals {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientCommandInternals.class);
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        activeDispatcher = dispatcher;
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    /**
     * Runs a client command (without its slash). Returns true when it should not go to the server: it ran, or it
     * is a client command that failed (the error is shown in red). Unknown commands return false.
     */
    public static boolean executeCommand(String command) {
        if (activeDispatcher == null) {
            return false;
        }
        // A new source is made from the client on every call, unlike Fabric API, which uses the
        // network handler's own command source and also wraps the execution in a profiler section.
        FabricClientCommandSource commandSource = new ClientCommandSourceImpl(class_310.method_1551());
        try {
            activeDispatcher.execute(command, commandSource);
            return true;
        } catch (CommandSyntaxException e) {
            if (isIgnoredException(e.getType())) {
                LOGGER.debug("Syntax exception for client-sided command '{}'", command, e);
                return false;
            }
            LOGGER.warn("Syntax exception for client-sided command '{}'", command, e);
            commandSource.sendError(getErrorMessage(e));
            return true;
        } catch (Exception e) {
            LOGGER.warn("Error while executing client-sided command '{}'", command, e);
            commandSource.sendError(class_2561.method_43470(e.getMessage() == null ? "" : e.getMessage()));
            return true;
        }
    }

    /** Unknown commands and node parse errors go on to the server; other errors belong to a client command. */
    private static boolean isIgnoredException(CommandExceptionType type) {
        BuiltInExceptionProvider builtins = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        return type == builtins.dispatcherUnknownCommand() || type == builtins.dispatcherParseException();
    }

    /** "message at position N: context", as the game's "command.context.parse_error" reads in English. */
    private static class_2561 getErrorMessage(CommandSyntaxException e) {
        String message = e.getRawMessage().getString();
        String context = e.getContext();
        return class_2561.method_43470(context != null ? message + " at position " + e.getCursor() + ": " + context : message);
    }
}
