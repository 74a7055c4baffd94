package com.valdeno.entity.bastion;

import com.valdeno.ValdenoMod;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Mob effects registered by the Bastion. "Wet weapon" lowers attack speed by
 * a quarter of the total.
 */
public final class BastionEffects {
	private static final class WetWeapon extends MobEffect {
		WetWeapon() {
			super(MobEffectCategory.HARMFUL, 0x61C8A5);
			// ADD_MULTIPLIED_TOTAL with −0.25 scales the final value by 0.75, so attack speed 4.0
			// becomes 3.0.
			addAttributeModifier(Attributes.ATTACK_SPEED, ValdenoMod.id("wet_weapon_speed"), -0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
		}
	}

	public static final Holder<MobEffect> WET_WEAPON = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
			ValdenoMod.id("wet_weapon"), new WetWeapon());

	/** Refreshed rather than stacked: only re-applied once fewer than 40 ticks remain. */
	static void wet(Player player) {
		MobEffectInstance current = player.getEffect(WET_WEAPON);
		// From 60 ticks it takes just over 20 ticks to drop below 40. Repeated calls therefore
		// reapply the effect only about every 20 ticks.
		if (current == null || current.getDuration() < 40) {
			player.addEffect(new MobEffectInstance(WET_WEAPON, 60, 0));
		}
	}

	/**
	 * The empty body forces class loading so WET_WEAPON's static registration runs.
	 */
	static void initialize() {
	}
}
