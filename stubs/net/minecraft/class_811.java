// Stand-in for Minecraft's ItemDisplayContext (net.minecraft.class_811), intermediary names; see README.
package net.minecraft;

public enum class_811 {
    /** NONE */
    field_4315,
    /** THIRD_PERSON_LEFT_HAND */
    field_4323,
    /** THIRD_PERSON_RIGHT_HAND */
    field_4320,
    /** FIRST_PERSON_LEFT_HAND */
    field_4321,
    /** FIRST_PERSON_RIGHT_HAND */
    field_4322,
    /** HEAD */
    field_4316,
    /** GUI */
    field_4317,
    /** GROUND */
    field_4318,
    /** FIXED */
    field_4319;

    /** isFirstPerson */
    public boolean method_29998() {
        return this == field_4321 || this == field_4322;
    }

    /** isLeftHand */
    public boolean method_67675() {
        return this == field_4323 || this == field_4321;
    }
}
