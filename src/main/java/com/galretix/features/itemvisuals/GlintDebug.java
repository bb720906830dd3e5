/*
 * Rate-limits events per key: tick returns true at most once every two seconds for each key
 * string. It also returns true on the first call, because the stored time starts at 0.
 */
package com.galretix.features.itemvisuals;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GlintDebug {
    private static final ConcurrentHashMap<String, AtomicLong> TIMERS = new ConcurrentHashMap<>();

    private GlintDebug() {}

    public static boolean tick(String key) {
        long now = System.currentTimeMillis();
        AtomicLong last = TIMERS.computeIfAbsent(key, k -> new AtomicLong(0));
        long prev = last.get();
        if (now - prev < 2000) return false;
        // compareAndSet lets only one of several threads racing on the same key get true for that
        // window.
        return last.compareAndSet(prev, now);
    }
}
