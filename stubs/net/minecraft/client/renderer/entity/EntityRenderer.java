// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer, written for Valdeno: only the members the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Draws one kind of entity in two steps: extract takes what the frame needs from the entity into a
 * render state, submit hands the state's geometry to the collector.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Position (between the last tick's and this one's), age, visibility, light and the shadow. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.isInvisible = entity.isInvisible();
        Level level = entity.level();
        // The stand-in level keeps one raw brightness; it serves as block and sky light alike.
        int light = level.getMaxLocalRawBrightness(entity.blockPosition());
        state.lightCoords = LightCoordsUtil.pack(light, light);
        state.shadowRadius = shadowRadius;
        state.shadowPieces.clear();
        if (state.shadowRadius > 0.0F) extractShadow(level, state);
    }

    // The shadow falls on the solid tops of the blocks under the feet, within its radius.
    private static void extractShadow(Level level, EntityRenderState state) {
        int below = Mth.floor(state.y) - 1;
        for (int x = Mth.floor(state.x - state.shadowRadius); x <= Mth.floor(state.x + state.shadowRadius); x++) {
            for (int z = Mth.floor(state.z - state.shadowRadius); z <= Mth.floor(state.z + state.shadowRadius); z++) {
                if (level.getBlockState(new BlockPos(x, below, z)).isAir()) continue;
                float height = (float) (state.y - (below + 1));
                state.shadowPieces.add(new EntityRenderState.ShadowPiece((float) (x - state.x), below + 1 - (float) state.y,
                        (float) (z - state.z), Math.max(0.0F, 1.0F - height / 2.0F)));
            }
        }
    }

    /** Draws what is common to all entities (name tag, fire); the stand-in draws neither. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
