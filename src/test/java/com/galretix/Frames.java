package com.galretix;

import java.util.ArrayList;
import java.util.List;

/** Reads a run's printed lines by `render`. */
public final class Frames {
    private Frames() {
    }

    /** The lines the n-th `render` drew (counting from 0), without their "[draw] " tag. */
    public static List<String> frame(List<String> out, int n) {
        List<String> draws = new ArrayList<>();
        int render = -1;
        for (String line : out) {
            if (line.startsWith("[render]")) render++;
            else if (render == n && line.startsWith("[draw] ")) draws.add(line.substring(7));
        }
        return draws;
    }
}
