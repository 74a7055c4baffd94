/*
 * Holds the Bastion's ground-combat constants. The bolt reads projectileDamage for its liquid
 * kinds, and the liquid terrain reads poolRadius and poolDuration for each patch and its effect.
 */
package com.valdeno.entity.bastion;

/**
 * Ground combat tuning values for the Bastion.
 */
public final class BastionGroundBalance {
	public static final float punchDamage = 6.0f;
	public static final float slamDamage = 7.0f;
	public static final float chargeDamage = 6.0f;
	public static final float projectileDamage = 4.0f;
	public static final double slamRadius = 3.0;
	public static final double chargeSpeed = 0.65;
	public static final double retreatSpeed = 0.42;
	public static final double projectileSpeed = 0.65;
	public static final double mortarGravity = 0.05;
	public static final float guardDamageMultiplier = 0.4f;
	public static final int poolDuration = 60;
	public static final float poolRadius = 2.2f;

	private BastionGroundBalance() {
	}
}
