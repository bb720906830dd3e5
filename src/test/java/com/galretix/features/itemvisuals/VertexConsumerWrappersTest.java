/*
 * Checks two vertex-consumer wrappers. A dynamic proxy logs every call it receives into the shared
 * calls list. Each test feeds one vertex through a wrapper around that proxy and compares the log
 * with the expected calls. Because every feed appends to the same list, a test must clear calls
 * before it feeds again.
 */
package com.galretix.features.itemvisuals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galretix.ext.TranslucentVertexConsumer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_4588;

import org.junit.jupiter.api.Test;

/** The tint and fade wrappers: what reaches the wrapped consumer, through a consumer that records each call. */
class VertexConsumerWrappersTest {
    private final List<String> calls = new ArrayList<>();
    private final class_4588 recorder = (class_4588) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {class_4588.class}, (proxy, method, args) -> {
                calls.add(method.getName() + Arrays.toString(args));
                // Every interface method lands here. Non-void methods return the proxy itself, so
                // the chained calls in feed keep reaching the recorder. Arguments are logged
                // through Arrays.toString, which prints a packed colour as a signed decimal int.
                return method.getReturnType() == void.class ? null : proxy;
            });

    /** Feeds one vertex in both forms (element by element, then whole) and returns what the recorder got. */
    private List<String> feed(class_4588 consumer) {
        consumer.method_22912(1, 2, 3).method_39415(0xFF804020).method_1336(255, 128, 64, 200).method_22913(0.5f, 0.25f)
                .method_60796(3, 4).method_22921(5, 6).method_22914(0, 1, 0).method_75298(2);
        consumer.method_23919(1, 2, 3, 0xFF804020, 0.5f, 0.25f, 7, 8, 0, 1, 0);
        return calls;
    }

    @Test
    void tintMultipliesEachChannelAndMinusOneLeavesTheVertexAsItWas() {
        // List.copyOf keeps a snapshot of the baseline, because feed returns the live calls list
        // and the next line clears it.
        List<String> plain = List.copyOf(feed(recorder));
        calls.clear();
        // -1 is 0xFFFFFFFF, so every channel is scaled by 255/255, and the log must equal the
        // unwrapped baseline exactly.
        assertEquals(plain, feed(new ColoredGlintVertexConsumer(recorder, -1)));
        calls.clear();
        // Tint 0x80FF8000 scales each channel by its own byte over 255. Packed 0xFF804020 becomes
        // alpha 0xFF*0x80/255=0x80, red 0x80, green 0x40*0x80/255≈0x20 and blue 0, which gives
        // 0x80802000. The four ints become 255, 128*128/255≈64, 64*0=0 and 200*128/255≈100. All
        // arguments that are not colours pass through unchanged.
        assertEquals(List.of("method_22912[1.0, 2.0, 3.0]", "method_39415[" + 0x80802000 + "]",
                "method_1336[255, 64, 0, 100]", "method_22913[0.5, 0.25]", "method_60796[3, 4]", "method_22921[5, 6]",
                "method_22914[0.0, 1.0, 0.0]", "method_75298[2.0]",
                "method_23919[1.0, 2.0, 3.0, " + 0x80802000 + ", 0.5, 0.25, 7, 8, 0.0, 1.0, 0.0]"),
                feed(new ColoredGlintVertexConsumer(recorder, 0x80FF8000)));
    }

    @Test
    void fadeScalesOnlyTheAlphaRoundingToTheNearestStep() {
        Function<Integer, String> argb = a -> String.valueOf(a << 24 | 0x804020);
        // With a factor of 0.35, the packed alpha becomes 255*0.35=89.25→89 and the int alpha
        // becomes 200*0.35=70. Red, green, blue and every other argument stay as they were fed.
        assertEquals(List.of("method_22912[1.0, 2.0, 3.0]", "method_39415[" + argb.apply(89) + "]",
                "method_1336[255, 128, 64, 70]", "method_22913[0.5, 0.25]", "method_60796[3, 4]", "method_22921[5, 6]",
                "method_22914[0.0, 1.0, 0.0]", "method_75298[2.0]",
                "method_23919[1.0, 2.0, 3.0, " + argb.apply(89) + ", 0.5, 0.25, 7, 8, 0.0, 1.0, 0.0]"),
                feed(new TranslucentVertexConsumer(recorder, 0.35f)));
    }
}
