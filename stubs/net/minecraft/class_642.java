// Stand-in for Minecraft's ServerInfo (net.minecraft.class_642), intermediary names; see README.
package net.minecraft;

public class class_642 {
    /** name */
    public String field_3752;
    /** address */
    public String field_3761;

    public class_642(String name, String address) {
        this.field_3752 = name;
        this.field_3761 = address;
    }
}
