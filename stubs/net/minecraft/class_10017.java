// Stand-in for Minecraft's EntityRenderState (net.minecraft.class_10017), intermediary names; see README.
// Fabric API's FabricRenderState extra data lives here too (Fabric adds it by mixin).
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

public class class_10017 implements FabricRenderState {
    /** x */
    public double field_53325;
    /** y */
    public double field_53326;
    /** z */
    public double field_53327;
    /** age */
    public float field_53328;
    /** width */
    public float field_53329;
    /** height */
    public float field_53330;
    /** invisible */
    public boolean field_53333;
    /** sneaking */
    public boolean field_53334;
    /** onFire */
    public boolean field_53335;
    int light = 15728880;
    int outlineColor;
    private final Map<RenderStateDataKey<?>, Object> extraData = new IdentityHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(RenderStateDataKey<T> key) {
        return (T) extraData.get(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        return extraData.containsKey(key) ? (T) extraData.get(key) : defaultValue;
    }

    @Override
    public <T> void setData(RenderStateDataKey<T> key, T value) {
        if (value == null) {
            extraData.remove(key);
        } else {
            extraData.put(key, value);
        }
    }

    @Override
    public void clearExtraData() {
        extraData.clear();
    }
}
