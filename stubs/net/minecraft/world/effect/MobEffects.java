// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects, written for Valdeno: only the members the mod calls.
package net.minecraft.world.effect;

import java.util.function.BiConsumer;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The vanilla effects the mod names, registered under minecraft: ids. Regeneration, poison and
 * wither act on health; speed, slowness, strength and weakness change attributes; slow falling
 * and fire resistance are read by LivingEntity. The rest only exist (their work is client or
 * player-food side).
 */
public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, Identifier.withDefaultNamespace("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, Identifier.withDefaultNamespace("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217));
    public static final Holder<MobEffect> STRENGTH = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, Identifier.withDefaultNamespace("effect.strength"), 3.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
    public static final Holder<MobEffect> NAUSEA = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", periodic(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50,
            (level, entity) -> {
                if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            }));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final Holder<MobEffect> HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, Identifier.withDefaultNamespace("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    // Poison never kills: it stops at one health point.
    public static final Holder<MobEffect> POISON = register("poison", periodic(MobEffectCategory.HARMFUL, 0x87A363, 25,
            (level, entity) -> {
                if (entity.getHealth() > 1.0F) entity.hurtServer(level, entity.damageSources().magic(), 1.0F);
            }));
    /**
     * Wither deals magic damage here, whereas Minecraft's wither effect uses the wither damage
     * type, so death messages and damage-type checks differ.
     */
    public static final Holder<MobEffect> WITHER = register("wither", periodic(MobEffectCategory.HARMFUL, 0x736156, 40,
            (level, entity) -> entity.hurtServer(level, entity.damageSources().magic(), 1.0F)));
    /**
     * Absorption does nothing here; in Minecraft it raises the maximum absorption and fills
     * absorption health by four points per level.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final Holder<MobEffect> SATURATION = register("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF82423));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", new MobEffect(MobEffectCategory.BENEFICIAL, 0x1DC2D1));
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", new MobEffect(MobEffectCategory.BENEFICIAL, 0x88A3BE));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));
    public static final Holder<MobEffect> WIND_CHARGED = register("wind_charged", new MobEffect(MobEffectCategory.HARMFUL, 0xBDC9FF));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(path), effect);
    }

    // Acts every (interval >> amplifier) ticks, or every tick once that reaches zero.
    private static MobEffect periodic(MobEffectCategory category, int color, int interval, BiConsumer<ServerLevel, LivingEntity> action) {
        return new MobEffect(category, color) {
            @Override
            public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                int period = interval >> amplifier;
                return period <= 0 || duration % period == 0;
            }

            @Override
            public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
                action.accept(level, entity);
                return true;
            }
        };
    }
}
