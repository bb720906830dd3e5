// Host of the stand-in client (not part of the mod): the game's class loader. The game, Fabric API and
// the mod load child-first through the Mixin transformer, so they share one loader and every mixin
// applies; everything else comes from the parent, untransformed.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
    private static final String[] CHILD_FIRST = {"net.minecraft.", "com.mojang.blaze3d.", "net.fabricmc.fabric.", "com.galretix."};

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", new URL[0], parent);
        this.transformer = transformer;
    }

    static boolean isChildFirst(String name) {
        for (String prefix : CHILD_FIRST) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** The untransformed bytes of a class on the classpath, or null. */
    static byte[] readClassBytes(String name) throws IOException {
        try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isChildFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = readClassBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                if (transformed == null) throw new ClassNotFoundException(name);
                c = defineClass(name, transformed, 0, transformed.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
