// Host of the stand-in client (not part of the mod): where the console's lines come from.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public interface ConsoleInput {
    /** Marks the end of the input. */
    String END = "\u0000end";

    /** The next line, END when there are no more, or null when none came within timeoutMs. */
    String poll(long timeoutMs) throws InterruptedException;

    /** Lines given up front (a test's script); the run ends after the last one. */
    static ConsoleInput of(List<String> lines) {
        Deque<String> queue = new ArrayDeque<>(lines);
        return timeoutMs -> queue.isEmpty() ? END : queue.poll();
    }

    /** Lines read from a stream as the user types them; the run ends at end of input. */
    static ConsoleInput of(InputStream in) {
        LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = r.readLine()) != null) queue.add(line);
            } catch (IOException ignored) {
            }
            queue.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();
        return timeoutMs -> timeoutMs <= 0 ? queue.take() : queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }
}
