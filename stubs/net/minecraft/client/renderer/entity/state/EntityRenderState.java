// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

/**
 * What a renderer took from its entity for one frame. It also carries GeckoLib's data (GeckoLib
 * adds that to every entity render state in the game).
 */
public class EntityRenderState implements GeoRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    // The glowing outline's colour; 0 when the entity does not glow.
    public int outlineColor;
    public int lightCoords;
    public float shadowRadius;
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();

    public boolean appearsGlowing() {
        return outlineColor != 0;
    }

    @Override
    public Map<DataTicket<?>, Object> getDataMap() {
        return geckolibData;
    }

    /** A block top the shadow falls on, relative to the entity, and how dark the shadow is there. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ, float alpha) {
    }
}
