// Stand-in for Minecraft's Text (net.minecraft.class_2561), intermediary names; see README.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(text == null ? "null" : text, class_2583.field_24360);
    }

    static class_5250 method_43473() {
        return new class_5250("", class_2583.field_24360);
    }
}
