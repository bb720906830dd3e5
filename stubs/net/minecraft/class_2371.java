// Stand-in for Minecraft's DefaultedList (net.minecraft.class_2371), intermediary names; see README.
package net.minecraft;

import java.util.ArrayList;

public class class_2371<E> extends ArrayList<E> {
    /** of */
    public static <E> class_2371<E> method_10211() {
        return new class_2371<>();
    }
}
