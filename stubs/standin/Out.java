// Host of the stand-in client (not part of the mod): the one place every line a player would notice
// is printed. Parent-first, so the launcher, the game and the tests share it.
package standin;

import java.io.PrintStream;

public final class Out {
    private static volatile PrintStream sink = System.out;

    private Out() {
    }

    public static void setSink(PrintStream stream) {
        sink = stream;
    }

    public static void println(String line) {
        PrintStream s = sink;
        synchronized (s) {
            s.println(line);
            s.flush();
        }
    }
}
