package com.valdeno.client.bat;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.AutoGlowingGeoLayer;
import com.valdeno.ValdenoMod;
import com.valdeno.entity.bat.DeepDarkBatEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Capa emisiva del murcielago: el alfa del color de render pulsa segun el estado de
 * resplandor. El color se aplica solo durante la tarea de esta capa y luego se restaura.
 */
public final class DeepDarkBatGlowLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends AutoGlowingGeoLayer<DeepDarkBatEntity, Void, R> {
    public static final Identifier TEXTURE =
        ValdenoMod.id("textures/entity/deep_dark_bat_souls.png");

    private static final DataTicket<Integer> PULSE_COLOR =
        DataTicket.create("valdeno:bat_pulse_color", Integer.class);

    private static final double TAU = Math.PI * 2.0D;
    // Periodo en ticks por estado de resplandor: 5 s, 2,4 s, 1,6 s y 1,2 s.
    private static final double[] PERIOD = {100.0D, 48.0D, 32.0D, 24.0D};
    private static final double[] MIN = {0.16D, 0.30D, 0.40D, 0.45D};
    private static final double[] MAX = {0.25D, 0.55D, 0.70D, 0.80D};
    // Constante de tiempo con la que frecuencia y amplitud convergen al nuevo estado; la fase
    // sigue avanzando sin saltos.
    private static final double SETTLE_TICKS = 4.0D;
    // Estado del pulso por murcielago; entre dos llamadas solo cuenta el tiempo de juego.
    private static final Map<DeepDarkBatEntity, Pulse> PULSES = new WeakHashMap<>();

    public DeepDarkBatGlowLayer(final GeoRenderer<DeepDarkBatEntity, Void, R> renderer) {
        super(renderer);
    }

    @Override
    public void addRenderData(final DeepDarkBatEntity entity, final Void relatedObject,
            final R renderState, final float partialTick) {
        // Fractional game time lets the pulse advance smoothly between ticks.
        final double now = entity.level().getGameTime() + partialTick;
        // Weak keys mean a pulse is dropped once its bat is no longer referenced elsewhere.
        final Pulse pulse = PULSES.computeIfAbsent(entity, current -> new Pulse());
        final float intensity = advance(pulse, entity.getGlowState(), now);
        // Intensity stays within MIN..MAX (0.16 to 0.80), which gives alpha 41 to 204. For
        // example, 0.5 gives 128.
        final int alpha = Math.round(255.0F * intensity);
        // Alpha goes in the top byte and RGB stays white, so only transparency changes.
        renderState.addGeckolibData(PULSE_COLOR, alpha << 24 | 0x00FF_FFFF);
    }

    // Frecuencia, amplitud y fase del pulso. La frecuencia converge con una constante de tiempo
    // independiente del framerate y la fase solo avanza: un cambio de estado nunca la reinicia.
    static final class Pulse {
        private double phase;
        private double rate;
        private double min;
        private double max;
        private double lastTick = Double.NaN;
    }

    static float advance(final Pulse pulse, final DeepDarkBatEntity.GlowState state,
            final double now) {
        // The ordinal indexes PERIOD, MIN and MAX, so GlowState needs at most four constants, in
        // this order.
        final int index = state.ordinal();
        final double targetRate = TAU / PERIOD[index];
        if (Double.isNaN(pulse.lastTick)) {
            // On the first call the phase is derived from game time, and rate and range start at
            // their targets with no easing.
            pulse.phase = now * targetRate % TAU;
            pulse.rate = targetRate;
            pulse.min = MIN[index];
            pulse.max = MAX[index];
        } else {
            // Delta is clamped to 0..20 ticks. Time running backwards never reverses the phase,
            // and a long gap catches up at most 20 ticks.
            final double delta = Mth.clamp(now - pulse.lastTick, 0.0D, 20.0D);
            // Each step closes this fraction of the gap. For example, 4 ticks closes 1 - e^-1 ≈
            // 63%, and two 2-tick steps give the same result.
            final double weight = 1.0D - Math.exp(-delta / SETTLE_TICKS);
            pulse.rate += (targetRate - pulse.rate) * weight;
            pulse.min += (MIN[index] - pulse.min) * weight;
            pulse.max += (MAX[index] - pulse.max) * weight;
            // The phase advances with the already eased rate.
            pulse.phase = (pulse.phase + delta * pulse.rate) % TAU;
        }
        pulse.lastTick = now;
        // The cosine term maps to 0..1 and equals 0 at phase 0, so the pulse starts at min.
        return (float) (pulse.min + (pulse.max - pulse.min)
            * (0.5D - 0.5D * Math.cos(pulse.phase)));
    }

    @Override
    protected Identifier getTextureResource(final R renderState) {
        return TEXTURE;
    }

    @Override
    protected boolean shouldAddZOffset(final R renderState) {
        return true;
    }

    @Override
    protected RenderType getRenderType(final R renderState) {
        // Sin el recurso de textura la capa no se dibuja.
        if (Minecraft.getInstance().getResourceManager().getResource(TEXTURE).isEmpty()) return null;
        return super.getRenderType(renderState);
    }

    @Override
    public void submitRenderTask(final RenderPassInfo<R> renderPassInfo,
            final SubmitNodeCollector nodeCollector) {
        // El color del pulso solo se aplica durante esta tarea; despues se restaura el original.
        final int original = renderPassInfo.renderColor();
        renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR,
            renderPassInfo.getOrDefaultGeckolibData(PULSE_COLOR, 0x40FFFFFF));
        try {
            super.submitRenderTask(renderPassInfo, nodeCollector);
        } finally {
            renderPassInfo.renderState().addGeckolibData(DataTickets.RENDER_COLOR, original);
        }
    }
}
