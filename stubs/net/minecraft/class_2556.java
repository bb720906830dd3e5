// Stand-in for Minecraft's MessageType (net.minecraft.class_2556) with its Parameters (class_7602), intermediary
// names; see README.
package net.minecraft;

import java.util.Optional;

public final class class_2556 {
    private class_2556() {
    }

    /** MessageType.Parameters: the sender's display name and the optional target name (the type entry left out). */
    public static final class class_7602 {
        private final class_2561 name;
        private final Optional<class_2561> targetName;

        public class_7602(class_2561 name, Optional<class_2561> targetName) {
            this.name = name;
            this.targetName = targetName;
        }

        @Override
        public String toString() {
            return "Parameters[name=" + name.getString() + targetName.map(t -> ", target=" + t.getString()).orElse("") + "]";
        }
    }
}
