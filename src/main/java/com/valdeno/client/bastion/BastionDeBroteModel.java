/*
 * Each frame, copies the entity's matter state, action animation, liquid-hop flag and movement
 * flag into the GeckoLib render state, and turns its tick timestamps into elapsed seconds for the
 * transformation, hop and action animations. Every elapsed time is the current game time minus a
 * start tick, plus a partial-tick fraction, so animations advance smoothly between ticks. The
 * renderer reads VISUAL_STATE back to choose its render type. With debug rendering on, it also
 * logs a line per frame, limited by the dedup fields below.
 */
package com.valdeno.client.bastion;

import com.geckolib.constant.DataTickets;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bastion.BastionDeBroteEntity;
import com.valdeno.entity.bastion.BastionDebug;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** GeckoLib model binding. The internal state is read as GeckoLib data. */
public final class BastionDeBroteModel extends GeoModel<BastionDeBroteEntity> {
    /**
     * Serves as both the model and the animation resource id; the texture uses its own full path.
     */
    private static final Identifier ASSET = ValdenoMod.id("bastion_de_brote");

    /**
     * Debug dedup state is shared by every entity this model instance renders, so two entities
     * rendered in turn each trigger a log.
     */
    private long debugLastRenderTick = Long.MIN_VALUE;
    private int debugLastRenderEntity = -1;           // dedup de logs por estado cambiante
    private String debugLastRenderState = "";

    @Override public Identifier getModelResource(final GeoRenderState state) { return ASSET; }
    @Override public Identifier getTextureResource(final GeoRenderState state) { 
        return ValdenoMod.id("textures/entity/bastion_de_brote.png"); 
    }
    @Override public Identifier getAnimationResource(final BastionDeBroteEntity animatable) { return ASSET; }

    @Override
    public void addAdditionalStateData(final BastionDeBroteEntity entity, final Object relatedObject, final GeoRenderState state) {
        state.addGeckolibData(BastionDeBroteEntity.VISUAL_STATE, entity.getMatterState());
        // Fraction of the current tick, clamped to 0..1; for example, age 100.35 with tickCount
        // 100 gives 0.35.
        final double partialTicks = Mth.clamp(state.getAnimatableAge() - entity.tickCount, 0.0D, 1.0D);
        // Elapsed ticks are capped at the state's duration, then divided by 20 to get seconds; for
        // example, 30.5 ticks elapsed with duration 20 gives 1.0 s.
        final double transformation = Mth.clamp(
            entity.level().getGameTime() - entity.getTransformStart() + partialTicks,
            0.0D,
            entity.getMatterState().duration()
        ) / 20.0D;
        state.addGeckolibData(BastionDeBroteEntity.TRANSFORM_TIME, transformation);
        state.addGeckolibData(BastionDeBroteEntity.ACTION_ANIMATION, entity.getActionAnimation());
        state.addGeckolibData(BastionDeBroteEntity.HOP_VISUAL, entity.isLiquidHopping());
        // Only floored at zero, not capped, so a start tick later than now yields 0 and the hop
        // clock otherwise grows without limit.
        final double hopTime = Math.max(0.0D, entity.level().getGameTime() - entity.getLiquidHopStart() + partialTicks) / 20.0D;
        state.addGeckolibData(BastionDeBroteEntity.HOP_TIME, hopTime);
        final double actionTime = Math.max(0.0D, entity.level().getGameTime() - entity.getActionStart() + partialTicks) / 20.0D;
        state.addGeckolibData(BastionDeBroteEntity.ACTION_TIME, actionTime);
        final boolean visualMovement = entity.isVisuallyMoving();
        state.addGeckolibData(DataTickets.IS_MOVING, visualMovement);
        if (BastionDebug.renderEnabled()) {
            final long gameTime = entity.level().getGameTime();
            // El log se vuelve a emitir cuando cambia el estado, no solo cada 40 ticks.
            final String signature = entity.getMatterState() + "/" + entity.getActionAnimation() + "/" + visualMovement
                + "/hop=" + entity.isLiquidHopping();
            // Logs when the entity differs from the last one logged, when its signature changed,
            // or after at least 40 ticks.
            if (entity.getId() != debugLastRenderEntity || !signature.equals(debugLastRenderState)
                    || gameTime - debugLastRenderTick >= 40L) {
                this.debugLastRenderEntity = entity.getId();
                this.debugLastRenderState = signature;
                this.debugLastRenderTick = gameTime;
                BastionDebug.log("CLIENT_RENDER",
                    "entity=%d phase=%s action=%s moving=%s velocity=%.4f age=%d",
                    entity.getId(),
                    entity.getMatterState(),
                    entity.getActionAnimation(),
                    visualMovement,
                    entity.getDeltaMovement().horizontalDistance(),
                    entity.tickCount);
            }
        }
    }
}
