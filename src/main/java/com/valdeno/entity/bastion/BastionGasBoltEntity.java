/*
 * Short-lived projectile fired by the Bastion, carrying a synced kind: 0 for a gas bolt, 1 for a
 * liquid bolt, and 2 for a liquid mortar that falls under gravity. On the server, each tick first
 * discards the bolt if it is too old, or if its owner is no longer a valid Bastion in the right
 * state. Otherwise the bolt trails particles every fourth tick and moves. On hit it damages a
 * living target other than the boss, and a mortar also has the boss's liquid terrain spawn a patch
 * at the hit point.
 */
package com.valdeno.entity.bastion;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public final class BastionGasBoltEntity extends ThrowableItemProjectile {
	private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(BastionGasBoltEntity.class,
			EntityDataSerializers.INT);

	public BastionGasBoltEntity(EntityType<? extends BastionGasBoltEntity> type, Level world) {
		super(type, world);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(KIND, 0);
	}

	/**
	 * mortar selects kind 2, otherwise kind 1. Both liquid kinds show a slime ball in place of the
	 * default prismarine crystals.
	 */
	public void setLiquid(boolean mortar) {
		entityData.set(KIND, mortar ? 2 : 1);
		setItem(new ItemStack(Items.SLIME_BALL));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("BastionBoltKind", entityData.get(KIND));
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Clamped to 0..2 so a saved value cannot select an unknown kind; a missing key reads as
		// kind 0.
		entityData.set(KIND, Mth.clamp(input.getIntOr("BastionBoltKind", 0), 0, 2));
	}

	@Override
	protected Item getDefaultItem() {
		return Items.PRISMARINE_CRYSTALS;
	}

	@Override
	protected double getDefaultGravity() {
		return entityData.get(KIND) == 2 ? 0.05 : 0.0;
	}

	@Override
	public void tick() {
		// Discards the bolt at 60 ticks of age, or when its owner is not a live Bastion, the
		// Bastion is transforming, or a liquid bolt's Bastion has left LIQUID state.
		if (level() instanceof ServerLevel && (tickCount >= 60 || !(getOwner() instanceof BastionDeBroteEntity boss) || !boss.isAlive()
				|| boss.getMatterState().transforming() || entityData.get(KIND) > 0 && boss.getMatterState() != BastionDeBroteEntity.State.LIQUID)) {
			discard();
			return;
		}
		if (level() instanceof ServerLevel world && tickCount % 4 == 0) {
			world.sendParticles(entityData.get(KIND) > 0 ? ParticleTypes.ITEM_SLIME
					: ParticleTypes.END_ROD, getX(), getY(), getZ(), 1, 0.03, 0.03, 0.03, 0);
		}
		super.tick();
	}

	@Override
	protected void onHit(HitResult hit) {
		if (!(level() instanceof ServerLevel world)) {
			return;
		}
		if (hit instanceof EntityHitResult entity && entity.getEntity() instanceof LivingEntity target
				&& getOwner() instanceof BastionDeBroteEntity boss && boss.isAlive() && target != boss) {
			target.hurtServer(world, world.damageSources().mobProjectile(this, boss),
					entityData.get(KIND) > 0 ? BastionGroundBalance.projectileDamage : BastionGasBalance.projectileDamage);
		}
		if (entityData.get(KIND) == 2 && getOwner() instanceof BastionDeBroteEntity boss && boss.isAlive()
				&& boss.getMatterState() == BastionDeBroteEntity.State.LIQUID) {
			boss.combat().terrain().spawn(world, hit.getLocation());
		}
		discard();
	}
}
