// Stand-in for Minecraft's GameOptions (net.minecraft.class_315), intermediary names; see README.
package net.minecraft;

/**
 * All five bindings sit in the misc category here; in the game sprint is under movement, chat and
 * command under multiplayer, use under gameplay and drop under inventory.
 */
public class class_315 {
    /** hudHidden */
    public boolean field_1842;
    /** sprintKey */
    public final class_304 field_1867 = new class_304("key.sprint", 341, class_304.class_11900.field_62558);
    /** chatKey */
    public final class_304 field_1890 = new class_304("key.chat", 84, class_304.class_11900.field_62558);
    /** commandKey */
    public final class_304 field_1845 = new class_304("key.command", 47, class_304.class_11900.field_62558);
    /** useKey */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, class_304.class_11900.field_62558);
    /** dropKey */
    public final class_304 field_1869 = new class_304("key.drop", 81, class_304.class_11900.field_62558);

    class_315() {
    }
}
