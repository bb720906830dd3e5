// Stand-in for Minecraft's Entity (net.minecraft.class_1297), intermediary names; see README.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1937 world;
    private final UUID uuid;
    double x;
    double y;
    double z;
    float yaw;
    float pitch;
    boolean sprinting;
    boolean sneaking;
    boolean touchingWater;
    boolean submerged;
    boolean swimming;
    boolean onFire;

    protected class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    /** getId */
    public int method_5628() {
        // Ids here are the identity hash cut to 16 bits, so two entities can share one. The game
        // hands out unique ids from a counter.
        return System.identityHashCode(this) & 0xFFFF;
    }

    /** getEntityWorld */
    public class_1937 method_73183() {
        return world;
    }

    /** getWidth */
    public float method_17681() {
        // Width and height are fixed at 0.6 by 1.8 for every entity here, where the game takes
        // them from the entity type and pose.
        return 0.6f;
    }

    /** getHeight */
    public float method_17682() {
        return 1.8f;
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    /** getName */
    public abstract class_2561 method_5477();

    public final double method_23317() {
        return x;
    }

    public final double method_23318() {
        return y;
    }

    public final double method_23321() {
        return z;
    }

    /** getEyeY */
    public final double method_23320() {
        return y + method_5751();
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return 1.62f;
    }

    /** getPos */
    public final class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** getHorizontalFacing */
    public class_2350 method_5735() {
        return class_2350.method_10150(yaw);
    }

    /** getRotationVector: the unit vector the entity looks along */
    public final class_243 method_5720() {
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** getCameraPosVec */
    public final class_243 method_5836(float tickDelta) {
        // tickDelta is ignored and the current position is used. The game interpolates between the
        // last tick's position and the current one.
        return new class_243(x, method_23320(), z);
    }

    /** raycast: the first solid block along the look vector, or a miss at its end */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5720().method_1021(maxDistance));
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    /** squaredDistanceTo */
    public double method_5858(class_1297 other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** isAlive */
    public boolean method_5805() {
        // Every entity counts as alive in this stub; in the game an entity is alive until it is
        // removed.
        return true;
    }

    /** isSprinting */
    public boolean method_5624() {
        return sprinting;
    }

    /** setSprinting */
    public void method_5728(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isInSneakingPose */
    public boolean method_18276() {
        return sneaking;
    }

    /** isTouchingWater */
    public boolean method_5799() {
        return touchingWater;
    }

    /** isSubmergedInWater */
    public boolean method_5869() {
        return submerged;
    }

    /** isSwimming */
    public boolean method_5681() {
        return swimming;
    }

    /** doesRenderOnFire */
    public boolean method_5862() {
        return onFire;
    }

    /** playSound: heard where the entity stands */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound));
    }
}
