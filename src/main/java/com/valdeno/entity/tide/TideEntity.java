/*
 * Runs a boss mob whose whole behaviour is a string pose state machine, stored in synced data with
 * a tick clock. Each server tick, customServerAiStep applies the config gate, picks a target, then
 * dispatches on the pose: sleep, awaken, idle or pursue, an attack pose, recover, and then idle or
 * phase_transition. beginAttack fixes the aim for an attack and tickAttack runs its timed windows.
 * finish moves into recover with a computed cooldown. All damage goes through hitFrom, and death
 * runs through die and tickDeath, with loot dropped once. On the client, the GeckoLib controller
 * turns the animation and time tickets into a clip and a seek position.
 */
package com.valdeno.entity.tide;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.util.GeckoLibUtil;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BossTesting;
import com.valdeno.entity.combat.BossAttackEntity;
import com.valdeno.entity.combat.BossCombatRules;
import com.valdeno.entity.combat.CombatImpulse;
import com.valdeno.entity.combat.EncounterTerrain;
import com.valdeno.entity.combat.HazardRules;
import com.valdeno.entity.combat.NetheriteAdaptation;
import com.valdeno.entity.combat.PursuitRules;
import com.valdeno.entity.wind.WindEntity;
import com.valdeno.world.PurifyingShockwave;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Tide Bastion: stateful aquatic pursuer, arena controller and effect launcher. */
public final class TideEntity extends PathfinderMob implements GeoEntity {
/**
 * Every change goes through pose(), which also zeroes actionTick and CLOCK, so a new pose always
 * starts its timeline at zero.
 */
private static final EntityDataAccessor<String> POSE = SynchedEntityData.defineId(TideEntity.class, EntityDataSerializers.STRING);
/**
 * Mirrors actionTick through syncClock so clients can tell how far into the current pose the
 * server is; during death it carries deathTime.
 */
private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(TideEntity.class, EntityDataSerializers.INT);
/**
 * The controller in registerControllers reads ANIMATION as the clip name and TIME as a tick count,
 * which it divides by 20 to get seconds.
 */
public static final DataTicket<String> ANIMATION = DataTicket.create("valdeno:bastion_animation", String.class);
public static final DataTicket<Float> TIME = DataTicket.create("valdeno:bastion_time", Float.class);
public static final DataTicket<Boolean> DYING = DataTicket.create("valdeno:bastion_dying", Boolean.class);
private final AnimatableInstanceCache cache=GeckoLibUtil.createInstanceCache(this);
/**
 * Progress tracks the health fraction; viewers are added in startSeenByPlayer and dropped on
 * stopSeenByPlayer, on removal and at the end of death.
 */
private final ServerBossEvent bar=new ServerBossEvent(UUID.randomUUID(), Component.translatable("entity.valdeno.tide_bastion"),BossEvent.BossBarColor.BLUE,BossEvent.BossBarOverlay.NOTCHED_10);
/**
 * Entity ids already hit in the current pose, so each victim takes at most one hit per charge or
 * melee window; pose() clears both sets.
 */
private final Set<Integer> chargeVictims=new HashSet<>(),meleeVictims=new HashSet<>();
/**
 * actionTick counts ticks since the pose began and cooldown is the recover length set by finish.
 * dodgeCooldown drops by one each tick, hitsSinceDodge counts hits taken (two or more allow a
 * dodge), announcedPhase is the highest phase already flagged, and pursuitTicks resets when an
 * attack begins.
 */
private int actionTick,cooldown,lastAttack=-1,noTargetTicks,dodgeCooldown,hitsSinceDodge,announcedPhase=1,pursuitTicks;
/**
 * Client-side memory of the last clip and clock, used to decide when the animation must restart.
 */
private String lastControllerClip="";
private float lastControllerClock=-1f;
/**
 * Horizontal velocity requested this tick by horizontalMotion; customServerAiStep nulls it first,
 * and travel applies it in place of movement input.
 */
private Vec3 requestedGroundMotion;
private boolean phasePending;
private String previousAttack="";
private Vec3 dodgeMotion=Vec3.ZERO;
/**
 * Floor point under the target, captured when an attack begins; the whirlpool is placed there.
 */
private Vec3 markedTarget;
/**
 * Cleared in beginAttack, so claimJetVictim accepts each entity at most once per attack.
 */
private final Set<Integer> jetVictims=new HashSet<>();
/**
 * lootReleased keeps loot and the shockwave to a single release, even across a save and reload.
 */
private boolean awakened,landed,lootReleased;
private Vec3 attackDirection=new Vec3(0,0,1);
private DamageSource deathSource;
/**
 * fieldCenter anchors the arena: dash bounds, the surfaceBelow fallback height and the saved
 * position all use it.
 */
private Vec3 fieldCenter; private Vec3 projectileDirection=new Vec3(0,0,1);
/**
 * CLIPS is static, so every instance shares the cached RawAnimation for each clip name.
 */
private TideEffectEntity field; private static final Map<String,RawAnimation> CLIPS=new HashMap<>();
public Vec3 fieldCenter(){return fieldCenter;}
/**
 * True only while the field effect still exists and the boss is alive.
 */
public boolean hasField(){return field!=null&&!field.isRemoved()&&isAlive();}
/**
 * The arena is recentred only when it is unset or more than 10 blocks away horizontally: a boss 12
 * blocks off moves the centre to a floor found within 16 blocks, or to its own position.
 * ensureField discards any live field before spawning a new one with life 60.
 */
private void ensureArena(ServerLevel level){if(fieldCenter==null||position().subtract(fieldCenter).horizontalDistance()>10)fieldCenter=EncounterTerrain.floor(level,this,position(),16).orElse(position());setNoGravity(false);} public void ensureField(ServerLevel level){ensureArena(level);if(field!=null&&!field.isRemoved())field.discard();field=TideEffectEntity.spawn(level,this,"field",fieldCenter,Vec3.ZERO,60);} public void closeField(){if(field!=null)field.discard();field=null;setNoGravity(false);}
/**
 * On the server, a requested ground motion replaces the x/z velocity and the input is zeroed, so
 * pathing input cannot add to it. In water, outside the death pose, vertical speed rises by 0.025
 * per tick up to 0.08, so -0.1 becomes -0.075.
 */
@Override public void travel(Vec3 input){setNoGravity(false);if(level() instanceof ServerLevel&&requestedGroundMotion!=null){setDeltaMovement(requestedGroundMotion.x,getDeltaMovement().y,requestedGroundMotion.z);input=Vec3.ZERO;}if(isInWater()&&!isAbsorbing()){Vec3 m=getDeltaMovement();setDeltaMovement(m.x,Math.min(0.08,m.y+0.025),m.z);}super.travel(input);}
/**
 * The boss stops within 3.5 blocks when it has line of sight. Otherwise it takes a direct step of
 * 0.21 (0.23 in water) if groundStep allows it, stopping navigation so the two don't fight. If
 * not, it drops the requested motion and pathfinds at speed 1.15.
 */
private void approach(ServerLevel level,LivingEntity target){setNoGravity(false);if(!poseName().equals("pursue"))pose("pursue");faceTarget(target);Vec3 delta=target.position().subtract(position());double distance=delta.horizontalDistance();if(distance<3.5&&hasLineOfSight(target)){stopMotion();}else{Vec3 step=new Vec3(delta.x,0,delta.z).normalize().scale(isInWater()?0.23:0.21);if(EncounterTerrain.groundStep(level,this,step)){navigation.stop();getMoveControl().setWait();setZza(0F);setXxa(0F);horizontalMotion(step);}else{requestedGroundMotion=null;navigation.moveTo(target,1.15D);}}}
/**
 * atan2 minus 90 converts the direction into Minecraft yaw; turning is capped at 8 degrees per
 * tick, so a 90-degree turn takes about 12 ticks.
 */
private void faceTarget(LivingEntity target){Vec3 d=target.position().subtract(position());float wanted=(float)(Mth.atan2(d.z,d.x)*180/Math.PI)-90;setYRot(getYRot()+Mth.clamp(Mth.wrapDegrees(wanted-getYRot()),-8,8));setYBodyRot(getYRot());setYHeadRot(getYRot());}
private void horizontalMotion(Vec3 motion){requestedGroundMotion=motion;setDeltaMovement(motion.x,getDeltaMovement().y,motion.z);}
/**
 * With 320 max health, phase 2 starts at 160 or less and phase 3 at 80 or less.
 */
public int combatPhase(){return getHealth()<=getMaxHealth()*.25F?3:getHealth()<=getMaxHealth()*.5F?2:1;}
/**
 * Maps the logical pose to a clip: recover shows idle, pursue shows walk or swim, and idle shows
 * walk or swim once horizontal speed passes about 0.032 blocks per tick.
 */
public String visualClip(){String p=poseName();if(p.equals("recover"))return"idle";if(p.equals("pursue"))return isInWater()?"swim":"walk";if(p.equals("idle")&&getDeltaMovement().horizontalDistanceSqr()>1e-3)return isInWater()?"swim":"walk";return p;}
public boolean claimJetVictim(LivingEntity victim){return jetVictims.add(victim.getId());}

/**
 * Persistence plus removeWhenFarAway returning false keeps the boss from despawning.
 */
public TideEntity(EntityType<? extends TideEntity> type,Level level){super(type,level);xpReward=80;setPersistenceRequired();}
public static AttributeSupplier.Builder createAttributes(){return createMobAttributes().add(Attributes.MAX_HEALTH,320).add(Attributes.ARMOR,6).add(Attributes.MOVEMENT_SPEED,.25).add(Attributes.ATTACK_DAMAGE,10).add(Attributes.KNOCKBACK_RESISTANCE,1).add(Attributes.FOLLOW_RANGE,48);}
/**
 * New entities start asleep with a zero clock.
 */
@Override protected void defineSynchedData(SynchedEntityData.Builder builder){super.defineSynchedData(builder);builder.define(POSE,"sleep");builder.define(CLOCK,0);}
/**
 * No goals are registered; customServerAiStep holds all behaviour.
 */
@Override protected void registerGoals(){}
public String poseName(){return entityData.get(POSE);} public int poseTick(){return entityData.get(CLOCK);} public boolean isAbsorbing(){return poseName().equals("death");}
/**
 * Shared filter for every area search and hit: excludes the three boss types, spectators, dead
 * entities and players refused by BossTesting.canEngage.
 */
public static boolean combatVictim(LivingEntity victim){return victim.isAlive()&&!victim.isSpectator()&&!(victim instanceof TideEntity)&&!(victim instanceof WindEntity)&&!(victim instanceof BastionEntity)&&(!(victim instanceof Player player)||BossTesting.canEngage(player));}
/**
 * A squared-distance compare, so the limit is 2304, which is 48 blocks.
 */
private boolean targetUsable(LivingEntity victim){return victim!=null&&combatVictim(victim)&&distanceToSqr(victim)<48*48;}
/**
 * Besides resetting the clock, pose() stops navigation and clears the hit sets, so each pose
 * starts with fresh victims.
 */
private void pose(String pose){entityData.set(POSE,pose);actionTick=0;entityData.set(CLOCK,0);navigation.stop();chargeVictims.clear();meleeVictims.clear();}
/**
 * stopMotion also requests zero ground motion, so travel actually halts horizontal velocity rather
 * than leaving drift.
 */
private void syncClock(){entityData.set(CLOCK,actionTick);} private void stopMotion(){navigation.stop();getMoveControl().setWait();setZza(0);setXxa(0);horizontalMotion(Vec3.ZERO);}
/**
 * While bosses are disabled in config, the bar is hidden, owned effects are cleared and the boss
 * sleeps. In the death pose nothing more runs. phasePending is raised once per phase threshold
 * crossed.
 */
@Override protected void customServerAiStep(ServerLevel level){super.customServerAiStep(level);requestedGroundMotion=null;setNoGravity(false);if(!ConfigManager.get().encounters.bossesEnabled){setTarget(null);stopMotion();bar.setVisible(false);closeField();TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);if(!poseName().equals("sleep")&&!isAbsorbing())pose("sleep");return;}bar.setVisible(true);if(isAbsorbing())return;bar.setProgress(Mth.clamp(getHealth()/getMaxHealth(),0,1));if(dodgeCooldown>0)dodgeCooldown--;if(combatPhase()>announcedPhase){announcedPhase=combatPhase();phasePending=true;}
// When the current target is unusable, the nearest eligible player in line of sight is taken, or
// null.
LivingEntity target=getTarget();if(!targetUsable(target)){target=level.players().stream().filter(this::targetUsable).filter(this::hasLineOfSight).min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);setTarget(target);}
// The clock advances before dispatch, so the first tick after pose() sees actionTick 1.
if(target!=null){int netheriteCount=NetheriteAdaptation.countNetherite(target);NetheriteAdaptation.emitTitanAura(level,this,"tide",netheriteCount);} String pose=poseName();actionTick++;syncClock();
// A sleeping boss wakes only on the ground or in water. With no target it idles, and after 100
// ticks without one it clears its field and owned effects; a target resets that count.
if(pose.equals("sleep")){stopMotion();if(target!=null&&(onGround()||isInWater())){awakened=true;pose("awaken");playSound(SoundEvents.IRON_GOLEM_REPAIR,1.3F,.55F);}return;} if(target==null){setTarget(null);stopMotion();if(!pose.equals("idle"))pose("idle");if(++noTargetTicks>100){closeField();TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);}return;}noTargetTicks=0;
// The arena is fixed at tick 36 of awaken, before recovery starts.
if(pose.equals("awaken")){stopMotion();if(actionTick==36)ensureArena(level);if(actionTick>=TideTimings.AWAKEN)finish(20);return;}
// phase_transition lasts 40 ticks with roars at 20 and 32. recover waits out cooldown, then enters
// a pending phase_transition before returning to idle.
ensureArena(level);if(pose.equals("phase_transition")){stopMotion();faceTarget(target);if(actionTick==20||actionTick==32)playSound(SoundEvents.RAVAGER_ROAR,1.15F,actionTick==20?.7F:1.05F);if(actionTick>=40)finish(20);return;}if(pose.equals("recover")){stopMotion();faceTarget(target);if(actionTick>=cooldown){if(phasePending){phasePending=false;pose("phase_transition");}else pose("idle");}return;}
// Each dodge tick moves by dodgeMotion when safeStep allows it, over 13 ticks in total, so the
// full 2.1-block sidestep is covered by tick 13.
if(pose.equals("dodge_left")||pose.equals("dodge_right")){navigation.stop();if(actionTick==1){playSound(SoundEvents.DOLPHIN_SWIM,1.2F,1.3F);level.sendParticles(ParticleTypes.SPLASH,getX(),getY()+.5,getZ(),14,.4,.2,.4,.1);}horizontalMotion(EncounterTerrain.safeStep(level,this,dodgeMotion,false)?dodgeMotion:Vec3.ZERO);if(actionTick>=13)finish(20);return;} if(pose.equals("idle")||pose.equals("pursue")){
// A pending phase change takes priority over dodging, pursuit and attack selection.
if(phasePending){phasePending=false;stopMotion();pose("phase_transition");return;}
// the sidestep is spread over the 13 ticks of the dodge pose
if(BossCombatRules.canDodge(pose,dodgeCooldown,hitsSinceDodge>=2||tickCount%6==0&&EncounterTerrain.incomingProjectile(level,this))&&(onGround()||isInWater())){int side=random.nextBoolean()?-1:1;Vec3 sidestep=EncounterTerrain.sidestep(level,this,target,2.1,side,false);if(sidestep.lengthSqr()>0.01){dodgeMotion=sidestep.scale(1.0/13);dodgeCooldown=combatPhase()==1?120:95;hitsSinceDodge=0;pose(side<0?"dodge_left":"dodge_right");return;}}
// The boss keeps approaching while PursuitRules says to pursue, and also whenever it lacks line of
// sight or is airborne; only otherwise does it choose an attack.
pursuitTicks++;double distance=target.position().subtract(position()).horizontalDistance();if(PursuitRules.tideShouldPursue(distance,hasLineOfSight(target),pursuitTicks))approach(level,target);else if(!hasLineOfSight(target)||(!onGround()&&!isInWater()))approach(level,target);else{
// A target riding a TideEffectEntity draws water_jet (phase 2 or later, 50%) or else tide_slam.
// Beyond 10 blocks a coin flip picks water_jet or dash_start, so in phase 1 that branch always
// dashes. Otherwise BossCombatRules decides from phase, distance, the previous attack and a 0–99
// roll.
double d=distanceTo(target);String next;if(target.isPassenger()&&target.getVehicle() instanceof TideEffectEntity)next=combatPhase()>=2&&random.nextBoolean()?"water_jet":"tide_slam";else if(d>10&&random.nextBoolean())next=combatPhase()>=2&&random.nextBoolean()?"water_jet":"dash_start";else next=BossCombatRules.tideAttack(combatPhase(),d,previousAttack,random.nextInt(100));previousAttack=next;beginAttack(next,target);}return;}
// Any other pose is an attack pose and is advanced here.
tickAttack(level,target,pose);}
/** Starts one of the named attacks against the target; unknown attack names are rejected. */
public void beginAttack(String pose,LivingEntity target){if(isAbsorbing()||!targetUsable(target))return;if(!java.util.Set.of("bite","tail_sweep","tide_slam","water_jet","dash_start","whirlpool","roar").contains(pose))throw new IllegalArgumentException(pose);setTarget(target);awakened=true;pursuitTicks=0;pose(pose);stopMotion();jetVictims.clear();markedTarget=level() instanceof ServerLevel level?EncounterTerrain.floor(level,this,target.position(),24).orElse(target.position()):target.position();Vec3 d=target.getBoundingBox().getCenter().subtract(position().add(0,1.20D,0));projectileDirection=d.normalize();attackDirection=new Vec3(d.x,0,d.z).normalize();if(attackDirection.lengthSqr()<.1)attackDirection=new Vec3(0,0,1);if(pose.equals("tail_sweep"))attackDirection=attackDirection.scale(-1);faceAttack();}
/**
 * Attack facing turns up to 18 degrees per tick. finish computes base as the larger of
 * tideRecovery(phase) and min(28, recoveryTicks − (phase−1)×6): finish(40) in phase 3 gives
 * min(28, 28) = 28. The cooldown is then reduced by netherite but never below 12.
 */
private void faceAttack(){float wanted=(float)(Mth.atan2(attackDirection.z,attackDirection.x)*180/Math.PI)-90;setYRot(getYRot()+Mth.clamp(Mth.wrapDegrees(wanted-getYRot()),-18,18));setYBodyRot(getYRot());setYHeadRot(getYRot());} private void finish(int recoveryTicks){stopMotion();pose("recover");int base=Math.max(BossCombatRules.tideRecovery(combatPhase()),Math.min(28,recoveryTicks-(combatPhase()-1)*6));int netheriteCount=NetheriteAdaptation.countNetherite(getTarget());cooldown=Math.max(12,base-NetheriteAdaptation.recoveryReduction(netheriteCount));}
/**
 * Motion defaults to zero each attack tick. Bite, water_jet, dash_start and roar keep re-aiming at
 * the target through tick 8, then lock. Bite lunges 0.2 per tick on ticks 9–12 and hits on ticks
 * 12–14 in a cone of cosine 0.25, about 151 degrees wide; meleeVictims keeps that to one hit per
 * victim.
 */
private void tickAttack(ServerLevel level,LivingEntity target,String pose){ensureArena(level);horizontalMotion(Vec3.ZERO);if(actionTick<=8&&java.util.Set.of("bite","water_jet","dash_start","roar").contains(pose)){Vec3 d=target.getBoundingBox().getCenter().subtract(position().add(0,1.10D,0));projectileDirection=d.normalize();Vec3 h=new Vec3(d.x,0,d.z);if(h.lengthSqr()>.01)attackDirection=h.normalize();}faceAttack();switch(pose){case"bite"->{if(actionTick>=9&&actionTick<=12){Vec3 lunge=attackDirection.scale(.2);if(EncounterTerrain.groundStep(level,this,lunge))horizontalMotion(lunge);}if(actionTick>=12&&actionTick<=14){damageCone(level,HazardRules.BITE_REACH,.25D,11,.30);}if(actionTick>=TideTimings.BITE)finish(28);}
// Tail damage is live on ticks 21–23 and the sweep ends at 36.
case"tail_sweep"->{if(actionTick>=21&&actionTick<=23)damageTail(level);if(actionTick>=36)finish(35);}
// A single wave spawns at tick 28, 1.7 blocks ahead on the surface below, moving at 0.32 per tick.
case"tide_slam"->{if(actionTick==28){BossAttackEntity.spawn(level,this,"tide_wave",surfaceBelow(level).add(attackDirection.scale(1.7)).add(0,.04,0),attackDirection.scale(.32));playSound(SoundEvents.GENERIC_SPLASH,1.6F,.65F);level.sendParticles(ParticleTypes.SPLASH,getX(),getY()+.5,getZ(),28,1.2,.4,1.2,.2);}if(actionTick>=48)finish(40);}
// Water_jet fires three jets at ticks 20, 26 and 32. Roar fans its shots around the aim: with 4
// shots the angles are −0.33, −0.11, 0.11 and 0.33 radians, and phase 3 adds a fifth. A dash ends
// early past 20 blocks from fieldCenter, on collision or on a refused ground step.
case"water_jet"->{if(actionTick==20||actionTick==26||actionTick==32)BossAttackEntity.spawn(level,this,"tide_jet",mouth(),projectileDirection.scale(.52));if(actionTick>=52)finish(40);} case"roar"->{if(actionTick==20||actionTick==28){int count=combatPhase()==3?5:4;for(int i=0;i<count;i++){float angle=(float)((i-(count-1)/2D)*.22F);TideEffectEntity.spawn(level,this,"bubble_shot",mouth(),projectileDirection.yRot(angle).scale(.32D),85);}playSound(SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,1.3F,1.4F);if(actionTick==20)playSound(SoundEvents.RAVAGER_ROAR,1.1F,1.05F);}if(actionTick>=TideTimings.ROAR)finish(48);} case"whirlpool"->{if(actionTick==1)fx(level,"whirlpool",markedTarget,HazardRules.WHIRLPOOL_LIFE);if(actionTick==12&&combatPhase()>=2){TideEffectEntity.spawn(level,this,"bubble_shot",mouth(),projectileDirection.yRot(-.25F).scale(.28D),75);TideEffectEntity.spawn(level,this,"bubble_shot",mouth(),projectileDirection.yRot(.25F).scale(.28D),75);playSound(SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE,1.2F,1.1F);}if(actionTick>=HazardRules.WHIRLPOOL_CAST_TICKS)finish(16);} case"dash_start"->{if(actionTick>=TideTimings.CHARGE_START)pose("dash_loop");} case"dash_loop"->{Vec3 motion=attackDirection.scale(combatPhase()==3?.64:.55);Vec3 next=position().add(motion);for(LivingEntity victim:level.getEntitiesOfClass(LivingEntity.class,getBoundingBox().expandTowards(motion).inflate(.25),TideEntity::combatVictim)){if(!chargeVictims.contains(victim.getId())&&hasLineOfSight(victim)&&hitFrom(level,victim,13,.6,position()))chargeVictims.add(victim.getId());}if(next.subtract(fieldCenter).horizontalDistance()>20||horizontalCollision||!EncounterTerrain.groundStep(level,this,motion)){stopMotion();pose("dash_stop");return;}horizontalMotion(motion);if(actionTick>=TideTimings.CHARGE_RUN)pose("dash_stop");}
// Unknown attack poses go straight to recovery.
case"dash_stop"->{if(actionTick>=TideTimings.CHARGE_STOP)finish(42);} default->finish(16);}}
/**
 * The ray runs 8 blocks down through fluids to the first collider; on a miss the height falls back
 * to the arena centre. mouth is 1.8 blocks ahead and 1.1 up.
 */
private Vec3 surfaceBelow(ServerLevel level){Vec3 start=position().add(0,.1,0);BlockHitResult hit=level.clip(new ClipContext(start,start.add(0,-8,0),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,this));return hit.getType()==HitResult.Type.MISS?new Vec3(getX(),fieldCenter==null?getY():fieldCenter.y,getZ()):hit.getLocation().add(0,.02,0);} private Vec3 mouth(){return position().add(attackDirection.scale(1.8D)).add(0,1.10D,0);} private void fx(ServerLevel level,String kind,Vec3 pos,int life){TideEffectEntity.spawn(level,this,kind,pos,Vec3.ZERO,life);}
/**
 * A victim is hit only when its horizontal direction lies more than about 63 degrees (cosine 0.45)
 * off attackDirection, which beginAttack reverses for tail_sweep. An entity exactly at the boss's
 * position normalizes to zero and passes.
 */
public Vec3 attackFacing(){return attackDirection;} private void damageTail(ServerLevel level){for(LivingEntity victim:level.getEntitiesOfClass(LivingEntity.class,getBoundingBox().inflate(HazardRules.TAIL_RADIUS,1.5,HazardRules.TAIL_RADIUS),TideEntity::combatVictim)){Vec3 relative=victim.position().subtract(position());Vec3 flat=new Vec3(relative.x,0,relative.z);AABB box=victim.getBoundingBox();if(HazardRules.overlaps(getX(),getY(),getZ(),HazardRules.TAIL_RADIUS,1.5,box.minX,box.minY,box.minZ,box.maxX,box.maxY,box.maxZ)&&flat.normalize().dot(attackDirection)<.45&&hasLineOfSight(victim)&&!meleeVictims.contains(victim.getId())&&hitFrom(level,victim,9,.55,position()))meleeVictims.add(victim.getId());}}
/**
 * The range check is spherical and the angle check horizontal: a victim passes when the cosine to
 * attackDirection is at least dot.
 */
private void damageCone(ServerLevel level,double range,double dot,float damage,double knockback){for(LivingEntity e:level.getEntitiesOfClass(LivingEntity.class,getBoundingBox().inflate(range,2,range),TideEntity::combatVictim)){Vec3 to=e.position().subtract(position());if(to.lengthSqr()<=range*range&&new Vec3(to.x,0,to.z).normalize().dot(attackDirection)>=dot&&hasLineOfSight(e)&&!meleeVictims.contains(e.getId())&&hitFrom(level,e,damage,knockback,position()))meleeVictims.add(e.getId());}}
/**
 * This public entry point requires line of sight and knocks back from the boss's position.
 */
public void hit(ServerLevel level,LivingEntity e,float damage,double knockback){if(hasLineOfSight(e))hitFrom(level,e,damage,knockback,position());}
/**
 * Nothing happens for ineligible victims, for BossTesting refusals, during death or while bosses
 * are disabled.
 */
public boolean hitFrom(ServerLevel level,LivingEntity e,float damage,double knockback,Vec3 origin){if(!combatVictim(e)||!BossTesting.canDamage(e)||isAbsorbing()||!ConfigManager.get().encounters.bossesEnabled)return false;
int netheriteCount=NetheriteAdaptation.countNetherite(e);float finalDmg=damage*NetheriteAdaptation.damageMultiplier(netheriteCount);
// Only the slam and dash poses try to break a raised shield.
String pose=poseName();if(pose.equals("tide_slam")||pose.equals("dash_start")||pose.equals("dash_loop"))NetheriteAdaptation.checkAndBreakShield(e);
boolean hit=e.hurtServer(level,damageSources().mobAttack(this),finalDmg);
// invulnerableTime is zeroed so the extra magic damage is not absorbed by the hurt cooldown from
// the first hit.
if(hit&&netheriteCount>0){float pierce=NetheriteAdaptation.armorPiercingBonus(netheriteCount);e.invulnerableTime=0;e.hurtServer(level,level.damageSources().magic(),pierce);level.sendParticles(ParticleTypes.NAUTILUS,e.getX(),e.getY()+1,e.getZ(),8,.3,.3,.3,.08);}
// Knockback points away from origin with lift 0.2 + knockback × 0.12, so 0.6 gives 0.272.
if(hit){Vec3 d=e.position().subtract(origin).normalize();e.push(d.x*knockback,.20+knockback*.12,d.z*knockback);CombatImpulse.apply(e,e.getDeltaMovement());}return hit;}
/**
 * Vulnerable poses take 15% more damage, so 20 becomes 23. A hit from an eligible attacker
 * retargets the boss, counts toward a dodge and wakes it if asleep.
 */
@Override public boolean hurtServer(ServerLevel level,DamageSource source,float amount){if(!ConfigManager.get().encounters.bossesEnabled)return false;boolean hit=super.hurtServer(level,source,amount*(BossCombatRules.vulnerable(poseName())?1.15F:1F));if(hit&&!isAbsorbing()&&source.getEntity() instanceof LivingEntity e&&combatVictim(e)){setTarget(e);hitsSinceDodge++;if(!awakened){awakened=true;pose("awaken");}}return hit;}
/**
 * The death pose doubles as a re-entry guard, so die runs its cleanup only once.
 */
@Override public void die(DamageSource source){if(isAbsorbing())return;deathSource=source;closeField();if(level() instanceof ServerLevel level){TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);}pose("death");stopMotion();bar.setProgress(0);super.die(source);}
/**
 * Vanilla drops are suppressed here; tickDeath releases them after the animation.
 */
@Override protected void dropAllDeathLoot(ServerLevel level,DamageSource source){}
/**
 * Soul drops spawn at four points around the boss on four fixed ticks. After TideTimings.DEATH
 * ticks, loot and the cleansing shockwave fire once and the entity is removed. The revival pause
 * clears effects, recovers for 75 ticks and heals 12%, which is 38.4 of 320.
 */
@Override protected void tickDeath(){if(!ConfigManager.get().encounters.bossesEnabled){bar.removeAllPlayers();return;}deathTime++;actionTick=deathTime;syncClock();stopMotion();bar.setProgress(0);if(!(level() instanceof ServerLevel level))return;if(deathTime==1){TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);} if((deathTime==13||deathTime==30||deathTime==48||deathTime==64))for(int i=0;i<4;i++){double angle=i*Math.PI/2+deathTime*.1;TideEffectEntity.spawn(level,this,"soul_drop",position().add(Math.cos(angle)*2,1.5+random.nextDouble(),Math.sin(angle)*2),Vec3.ZERO,18);}if(deathTime>=TideTimings.DEATH){if(!lootReleased){lootReleased=true;DamageSource source=deathSource==null?damageSources().generic():deathSource;super.dropAllDeathLoot(level,source);PurifyingShockwave.cleanse(level,blockPosition(),18);}bar.removeAllPlayers();remove(Entity.RemovalReason.KILLED);}} public Vec3 corePosition(){return position().add(attackDirection.scale(1.1)).add(0,1.35,0);} public void grantElementalRevivalPause(ServerLevel level){TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);pose("recover");cooldown=75;heal(getMaxHealth()*.12F);}
@Override protected int getBaseExperienceReward(ServerLevel level){return 80;}@Override public void startSeenByPlayer(ServerPlayer player){super.startSeenByPlayer(player);bar.addPlayer(player);}@Override public void stopSeenByPlayer(ServerPlayer player){super.stopSeenByPlayer(player);bar.removePlayer(player);}@Override public void remove(RemovalReason reason){bar.removeAllPlayers();if(level() instanceof ServerLevel level){TideEffectEntity.clearOwned(level,this);BossAttackEntity.clearOwned(level,this);}closeField();super.remove(reason);}@Override public boolean removeWhenFarAway(double distance){return false;}
/**
 * Field coordinates are written only when a centre exists.
 */
@Override protected void addAdditionalSaveData(ValueOutput output){super.addAdditionalSaveData(output);output.putString("CombatRevision","exp16-sanctuaries-marea");output.putString("CombatState",poseName());output.putBoolean("CombatHasTarget",getTarget()!=null);output.putInt("CombatClock",poseTick());output.putBoolean("TideAwakened",awakened);output.putBoolean("TideLootReleased",lootReleased);output.putInt("TideDeathTicks",deathTime);if(fieldCenter!=null){output.putDouble("TideFieldX",fieldCenter.x);output.putDouble("TideFieldY",fieldCenter.y);output.putDouble("TideFieldZ",fieldCenter.z);}}
/**
 * A saved centre is kept only if finite and within 64 blocks on x and z. The pose is rebuilt from
 * health and the awakened flag rather than restored, so a save taken mid-attack resumes in idle
 * with set dodge and recover timers.
 */
@Override protected void readAdditionalSaveData(ValueInput input){super.readAdditionalSaveData(input);awakened=input.getBooleanOr("TideAwakened",false);lootReleased=input.getBooleanOr("TideLootReleased",false);setNoGravity(false);double sx=input.getDoubleOr("TideFieldX",getX()),sy=input.getDoubleOr("TideFieldY",getY()),sz=input.getDoubleOr("TideFieldZ",getZ());if(Double.isFinite(sx)&&Double.isFinite(sy)&&Double.isFinite(sz)&&Math.abs(sx-getX())<64&&Math.abs(sz-getZ())<64)fieldCenter=new Vec3(sx,sy,sz);deathTime=Mth.clamp(input.getIntOr("TideDeathTicks",0),0,TideTimings.DEATH);pose(getHealth()<=0?"death":awakened?"idle":"sleep");dodgeCooldown=80;announcedPhase=combatPhase();cooldown=40;bar.setVisible(getHealth()>0);}
/**
 * The clip restarts when its name changes or the clock jumps back more than 2 ticks, as happens
 * when a new pose starts. Locomotion clips loop and get 3-tick blends; the rest play and hold and
 * are seeked to the server time in seconds.
 */
public void registerControllers(AnimatableManager.ControllerRegistrar registrar){registrar.add(new AnimationController<>("body",3,test->{String animation=test.getDataOrDefault(ANIMATION,"sleep");float time=test.getDataOrDefault(TIME,0F);if(!animation.equals(lastControllerClip)||time<lastControllerClock-2F){test.controller().reset();lastControllerClip=animation;}lastControllerClock=time;RawAnimation raw=CLIPS.computeIfAbsent(animation,name->{String clip="animation.tide_bastion."+name;return java.util.Set.of("idle","walk","swim","swim_fast","dash_loop","sleep").contains(name)?RawAnimation.begin().thenLoop(clip):RawAnimation.begin().thenPlayAndHold(clip);});test.controller().setTransitionTicks(java.util.Set.of("walk","swim","idle","sleep").contains(animation)?3:0);PlayState play=test.setAndContinue(raw);if(!java.util.Set.of("idle","walk","swim","swim_fast","dash_loop","sleep").contains(animation))test.controller().setAnimationTime(Math.max(0,time)/20D);return play;}));}
@Override public AnimatableInstanceCache getAnimatableInstanceCache(){return cache;}}
