// Stand-in for Minecraft's Team (net.minecraft.class_268), intermediary names; see README.
package net.minecraft;

public class class_268 {
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();

    class_268() {
    }

    /** getPrefix */
    public class_2561 method_1144() {
        return prefix;
    }

    /** getSuffix */
    public class_2561 method_1136() {
        return suffix;
    }

    /** setPrefix */
    public void method_1138(class_2561 prefix) {
        // Stores null as given; the game's Team swaps in empty text.
        this.prefix = prefix;
    }

    /** setSuffix */
    public void method_1139(class_2561 suffix) {
        this.suffix = suffix;
    }
}
