// Host of the stand-in client (not part of the mod): starts the game as Fabric Loader does. It reads
// fabric.mod.json, applies the mod's mixins to the game's classes through its own class loader,
// calls the main and client entrypoints, and hands over to the game's Main, which runs the console.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static IMixinTransformer transformer;
    private static volatile ConsoleInput input;
    private static volatile boolean manualTicks;

    private Launcher() {
    }

    /** java standin.Launcher [--gameDir run] [--username Player] [--manualTicks] */
    public static void main(String[] args) throws Exception {
        Path gameDir = Paths.get("run");
        String username = "Player";
        boolean manual = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Paths.get(args[++i]);
                case "--username" -> username = args[++i];
                case "--manualTicks" -> manual = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        run(gameDir, username, manual, ConsoleInput.of(System.in));
    }

    /** The console's input for the game's Main. */
    public static ConsoleInput input() {
        return input;
    }

    /** Whether ticks only run when the console asks for them (tests) rather than 20 times a second. */
    public static boolean manualTicks() {
        return manualTicks;
    }

    /** Runs one client to the end of its input, in this JVM, in a fresh class loader. */
    public static synchronized void run(Path gameDir, String username, boolean manual, ConsoleInput consoleInput) throws Exception {
        InputState.reset();
        input = consoleInput;
        manualTicks = manual;
        gameDir.toFile().mkdirs();
        FabricLoaderImpl.clearMods();
        FabricLoaderImpl.setGameDir(gameDir.toAbsolutePath());

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : java.util.Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject meta;
            try (InputStream in = url.openStream()) {
                meta = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // Fabric Loader lets a mod leave out "name" and shows its id in its place; here name,
            // like id and version, must be present, or reading it throws and the start stops.
            FabricLoaderImpl.addMod(meta.get("id").getAsString(), meta.get("name").getAsString(),
                    meta.get("version").getAsString(), List.of(rootOf(url)));
            mods.add(meta);
        }

        for (JsonObject meta : mods) {
            if (meta.has("accessWidener")) checkAccessWidener(meta.get("accessWidener").getAsString());
        }
        IMixinTransformer mixinTransformer = bootstrapMixin(mods);
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader(), mixinTransformer);
        StandInMixinService.gameLoader = loader;
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            // Every mixin target is loaded now, so a mixin that does not apply stops the start here.
            mixinTransformer.audit(MixinEnvironment.getCurrentEnvironment());
            Out.println("[loader] mixins applied: " + String.join(", ", mixinConfigs(mods)));
            // Only main and client entrypoints run here; Fabric Loader also runs preLaunch
            // entrypoints, ahead of these, and this launcher never calls them.
            for (JsonObject meta : mods) {
                for (String entry : entrypoints(meta, "main")) {
                    Out.println("[loader] " + meta.get("id").getAsString() + ": main entrypoint " + entry);
                    ((ModInitializer) loader.loadClass(entry).getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
            for (JsonObject meta : mods) {
                for (String entry : entrypoints(meta, "client")) {
                    Out.println("[loader] " + meta.get("id").getAsString() + ": client entrypoint " + entry);
                    ((ClientModInitializer) loader.loadClass(entry).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
            Class<?> main = loader.loadClass("net.minecraft.client.main.Main");
            main.getMethod("main", String[].class).invoke(null, (Object) new String[] {
                    "--gameDir", gameDir.toAbsolutePath().toString(), "--username", username});
        } finally {
            thread.setContextClassLoader(previous);
            StandInMixinService.gameLoader = null;
            loader.close();
        }
    }

    /**
     * Reads a mod's access widener as Fabric Loader does. The stand-ins are compiled already widened, so each
     * entry is checked to name a class or member the game has, with its exact descriptor.
     */
    private static void checkAccessWidener(String file) throws IOException {
        List<String> lines;
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("access widener " + file + " not found");
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(line -> line.replaceAll("#.*", "").strip()).filter(line -> !line.isEmpty()).toList();
        }
        if (!lines.get(0).matches("accessWidener\\s+v[12]\\s+intermediary")) {
            throw new IllegalStateException(file + ": not an intermediary access widener: " + lines.get(0));
        }
        for (String entry : lines.subList(1, lines.size())) {
            String[] w = entry.split("\\s+");
            byte[] bytes = GameClassLoader.readClassBytes(w[2].replace('/', '.'));
            ClassNode node = new ClassNode();
            if (bytes != null) new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
            boolean found = bytes != null && switch (w[1]) {
                case "class" -> true;
                case "method" -> node.methods.stream().anyMatch(m -> m.name.equals(w[3]) && m.desc.equals(w[4]));
                default -> node.fields.stream().anyMatch(f -> f.name.equals(w[3]) && f.desc.equals(w[4]));
            };
            if (!found) throw new IllegalStateException(file + ": no such target: " + entry);
        }
        Out.println("[loader] access widener " + file + ": " + (lines.size() - 1) + " entries");
    }

    /** Mixin starts once a JVM; every later client reuses its transformer. */
    private static IMixinTransformer bootstrapMixin(List<JsonObject> mods) {
        if (transformer != null) return transformer;
        MixinBootstrap.init();
        for (JsonObject meta : mods) {
            if (!meta.has("mixins")) continue;
            // Fabric Loader also takes a mixin entry as an object with a config and an
            // environment, and leaves out configs meant for the other side; here every entry must
            // be a plain string, and every config is added whatever its side.
            for (JsonElement config : meta.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        StandInMixinService.enterDefaultPhase();
        transformer = StandInMixinService.transformerFactory.createTransformer();
        return transformer;
    }

    private static List<String> mixinConfigs(List<JsonObject> mods) {
        List<String> out = new ArrayList<>();
        for (JsonObject meta : mods) {
            if (meta.has("mixins")) for (JsonElement config : meta.getAsJsonArray("mixins")) out.add(config.getAsString());
        }
        return out;
    }

    private static List<String> entrypoints(JsonObject meta, String kind) {
        List<String> out = new ArrayList<>();
        JsonObject entrypoints = meta.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(kind)) {
            // Fabric Loader also takes an entrypoint as an object with an adapter and a value, or
            // as a method reference; here each entry must be a plain class name, and that class
            // needs a constructor without arguments.
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) out.add(e.getAsString());
        }
        return out;
    }

    /** The classpath root (folder or jar) that holds a resource. */
    private static Path rootOf(URL url) throws URISyntaxException, IOException {
        String s = url.toString();
        if (s.startsWith("jar:")) return Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI());
        return Paths.get(url.toURI()).getParent();
    }

    /** Runs a client on these console lines and returns what it printed (for tests). */
    public static List<String> runScript(Path gameDir, List<String> lines) throws Exception {
        return runScript(gameDir, ConsoleInput.of(lines));
    }

    /** Runs a client on the lines of this input and returns what it printed (for tests). */
    public static List<String> runScript(Path gameDir, ConsoleInput consoleInput) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        PrintStream capture = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        Out.setSink(capture);
        try {
            run(gameDir, "Player", true, consoleInput);
        } finally {
            Out.setSink(System.out);
        }
        return List.of(bytes.toString(StandardCharsets.UTF_8).split("\\R"));
    }
}
