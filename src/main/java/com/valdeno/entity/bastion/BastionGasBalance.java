/*
 * Holds the Bastion's gas-combat tuning constants: orbit, dash, vortex and burst movement, their
 * cooldowns, damage values, death length and experience.
 */
package com.valdeno.entity.bastion;

/**
 * Magic numbers of a bastion.
 */
public final class BastionGasBalance {
	public static final double gasOrbitRadius = 6.0;
	public static final double gasOrbitSpeed = 0.26;
	public static final double gasHeightVariation = 0.35;
	public static final double dashSpeed = 0.80;
	public static final double vortexRadius = 7.0;
	public static final double vortexStrength = 0.055;
	public static final int dashCooldown = 95;
	public static final int orbitAttackCooldown = 100;
	public static final int vortexCooldown = 190;
	public static final int burstCooldown = 80;
	public static final double burstRadius = 3.2;
	public static final double burstKnockback = 0.7;
	public static final double projectileSpeed = 0.65;
	public static final float dashDamage = 4.0f;
	/**
	 * The bolt deals this damage for kind 0; kinds 1 and 2 deal
	 * BastionGroundBalance.projectileDamage instead.
	 */
	public static final float projectileDamage = 4.0f;
	public static final float burstDamage = 5.0f;
	public static final int globalCooldown = 12;
	public static final int deathTicks = 136;
	public static final int experience = 50;

	private BastionGasBalance() {
	}
}
