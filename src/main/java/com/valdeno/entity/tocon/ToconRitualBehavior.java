/*
 * Runs one tocon's part in midday hearth gatherings: finding a lit hearth it can see, claiming a
 * standing slot on a ring around it, walking there, and starting or joining a shared ceremony.
 * Each instance holds its own state but reads other tocons' ritual fields to avoid taken slots,
 * find a running ceremony and start all ready members at once. validate counts down the cooldown
 * and drops a claim that no longer holds, tick searches, moves and starts ceremonies, and pulse
 * acts only for the leader.
 */
package com.valdeno.entity.tocon;

import com.valdeno.entity.ecosystem.system.BlockCamouflage;

import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class ToconRitualBehavior {
    private final ToconEntity owner;
    /**
     * A non-null fire means a claim, with place as the chosen ring slot; approachTicks is the time
     * left to reach the slot, assemblyTicks the time waited there, and ceremonyStarted the
     * leader's start time, copied to latecomers.
     */
    private BlockPos fire; private Vec3 place; private int cooldown, approachTicks, assemblyTicks; private long ceremonyStarted;
    /**
     * leader is set only on the member that started the ceremony, and only its pulse has any
     * effect.
     */
    private boolean active, leader;
    ToconRitualBehavior(ToconEntity owner) { this.owner = owner; }
    /**
     * The window is inclusive, so a clock of 29000 counts (29000 mod 24000 = 5000).
     */
    static boolean isMidday(ServerLevel world) { long time=Math.floorMod(world.getOverworldClockTime(),24000L); return time>=5000L&&time<=7000L; }
    /**
     * Clears any claim first, then clamps, so 5000 becomes 2400 and a negative value 0.
     */
    int cooldown(){return cooldown;} boolean hasClaim(){return fire!=null;} void restoreCooldown(int value){ actionFinished(); cooldown=Mth.clamp(value,0,2400); }
    void actionFinished(){ fire=null; place=null; active=false; leader=false; approachTicks=assemblyTicks=0; }
    private boolean lit(ServerLevel world, BlockPos pos){ if(!world.hasChunkAt(pos)) return false; BlockState state=world.getBlockState(pos); return state.is(RitualHearths.TAG)&&state.hasProperty(BlockStateProperties.LIT)&&state.getValue(BlockStateProperties.LIT); }
    /**
     * Sight counts only if the first collider hit on the ray from the eyes to the hearth's center
     * is the hearth itself.
     */
    private boolean visible(ServerLevel world, BlockPos pos){ BlockHitResult hit=world.clip(new ClipContext(owner.getEyePosition(),Vec3.atCenterOf(pos),ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,owner)); return hit.getBlockPos().equals(pos); }
    void validate(ServerLevel world){
        if(cooldown>0)cooldown--;
        // Drops the claim when the hearth goes out, the tocon is unsafe, sight is lost (checked
        // every 10th tick), it strays beyond 4 blocks while performing or 10 while approaching, or
        // the approach timer runs out; the cooldown then becomes at least 300.
        if(fire!=null&&(!lit(world,fire)||!owner.safeForGathering()||(owner.tickCount%10==0&&!visible(world,fire))||owner.position().distanceToSqr(Vec3.atCenterOf(fire))>(active?16:100)||(!active&&--approachTicks<=0))){boolean performing=active;actionFinished();cooldown=Math.max(cooldown,300);if(performing)owner.begin("idle",0);owner.resetRoute();owner.restAfterGathering();}
    }
    /**
     * Needs midday, no cooldown, no claim, and the assigned hearth if there is one, within 8
     * blocks. Slots lie 2.8 blocks from the hearth center in 45-degree steps, so slot 2 is 2.8
     * blocks toward +z; one within 0.5 blocks of another tocon's slot at this hearth counts as
     * taken, and a free one also needs a sturdy floor, no fluid and no collision or living entity.
     */
    boolean join(ServerLevel world, BlockPos station){
        if(owner.getAssignedCampfire()!=null&&!owner.getAssignedCampfire().equals(station))return false;if(!isMidday(world)||cooldown>0||!owner.availableForGathering()||fire!=null||!lit(world,station)||!visible(world,station)||owner.position().distanceToSqr(Vec3.atCenterOf(station))>64)return false;
        // Eight slots on a ring around the hearth, nearest first; take the first free, standable one.
        List<ToconEntity>neighbors=world.getEntitiesOfClass(ToconEntity.class,owner.getBoundingBox().inflate(10),e->e.isAlive());for(Vec3 candidate:IntStream.range(0,8).mapToObj(slot->{double angle=slot*Math.PI/4;return new Vec3(station.getX()+.5+Math.cos(angle)*2.8,station.getY(),station.getZ()+.5+Math.sin(angle)*2.8);}).sorted(Comparator.comparingDouble(owner.position()::distanceToSqr)).toList()){BlockPos block=BlockPos.containing(candidate);boolean claimed=neighbors.stream().anyMatch(e->e!=owner&&e.ritual.fire!=null&&e.ritual.fire.equals(station)&&e.ritual.place!=null&&e.ritual.place.distanceToSqr(candidate)<.25);var box=owner.getType().getDimensions().makeBoundingBox(candidate);if(!claimed&&world.hasChunkAt(block)&&world.getBlockState(block.below()).isFaceSturdy(world,block.below(),Direction.UP)&&world.getFluidState(block).isEmpty()&&world.noCollision(owner,box)&&world.getEntities(owner,box.deflate(1.0E-5),e->e instanceof LivingEntity&&e.isAlive()).isEmpty()){fire=station.immutable();place=candidate;approachTicks=200;owner.resetRoute();return true;}}
        // Reached only when no slot qualified, so the next try waits 80 ticks.
        cooldown=80;
        return false;
    }
    /**
     * Returns true while a claim is held. The tocon walks to within 0.6 blocks of its slot, then
     * faces the fire. It joins a leader's ceremony begun under 160 ticks ago for the time left, so
     * at 60 ticks it performs for 100 with cooldown 2340. Otherwise it waits 40 ticks, up to 160
     * while fewer than three stand ready if an elder tied to this hearth is near; the elder, else
     * the lowest id, among those ready then starts them all.
     */
    boolean tick(ServerLevel world){
        // Searches every 80 ticks, staggered by id; an assigned hearth counts only within 8
        // blocks, lit and visible, and without one the nearest lit, visible hearth within 6 blocks
        // is taken.
        if(fire==null&&isMidday(world)&&cooldown==0&&owner.availableForGathering()&&(owner.tickCount+owner.getId())%80==0){BlockPos best=null;double distance=36;BlockPos center=owner.blockPosition();if(owner.getAssignedCampfire()!=null&&owner.position().distanceToSqr(Vec3.atCenterOf(owner.getAssignedCampfire()))<=64&&lit(world,owner.getAssignedCampfire())&&visible(world,owner.getAssignedCampfire()))best=owner.getAssignedCampfire();if(owner.getAssignedCampfire()==null)for(BlockPos pos:BlockPos.betweenClosed(center.offset(-6,-1,-6),center.offset(6,1,6))){double d=pos.distSqr(center);if(d<distance&&lit(world,pos)&&visible(world,pos)){best=pos.immutable();distance=d;}}if(best!=null)join(world,best);}
        // Join a ceremony already under way, otherwise wait for the group and let the elder (or lowest id) start it.
        if(fire==null)return false;if(!active&&!isMidday(world)){actionFinished();owner.resetRoute();return false;}if(active){BlockCamouflage.freeze(owner);return true;}if(owner.position().distanceToSqr(place)>0.36){owner.routeTo(place,.8,20);return true;}BlockCamouflage.freeze(owner);owner.getLookControl().setLookAt(fire.getX()+.5,fire.getY()+.7,fire.getZ()+.5);ToconEntity ongoing=world.getEntitiesOfClass(ToconEntity.class,owner.getBoundingBox().inflate(6),e->e.isAlive()&&e.ritual.active&&e.ritual.leader&&fire.equals(e.ritual.fire)).stream().findFirst().orElse(null);if(ongoing!=null){int elapsed=(int)(world.getGameTime()-ongoing.ritual.ceremonyStarted);if(elapsed>=0&&elapsed<160){active=true;leader=false;ceremonyStarted=ongoing.ritual.ceremonyStarted;cooldown=Math.max(1,2400-elapsed);owner.begin(owner.role()==ToconRole.ELDER?"ritual_chant":"ritual_dance",160-elapsed);}return true;}if(++assemblyTicks<40)return true;List<ToconEntity>ready=world.getEntitiesOfClass(ToconEntity.class,owner.getBoundingBox().inflate(6),e->e.isAlive()&&!e.isNoAi()&&e.availableForGathering()&&e.ritual.fire!=null&&e.ritual.fire.equals(fire)&&e.ritual.place!=null&&e.position().distanceToSqr(e.ritual.place)<=0.36);if(assemblyTicks<160&&ready.size()<3&&!world.getEntitiesOfClass(ToconEntity.class,new AABB(fire).inflate(8),e->e.isAlive()&&e.role()==ToconRole.ELDER&&e.safeForGathering()&&fire.equals(e.getAssignedCampfire())).isEmpty())return true;if(ready.isEmpty())return true;ToconEntity elected=ready.stream().min(Comparator.comparingInt((ToconEntity e)->e.role()==ToconRole.ELDER?0:1).thenComparingInt(Entity::getId)).orElseThrow();if(elected!=owner)return true;for(ToconEntity member:ready){member.ritual.active=true;member.ritual.leader=member==owner;member.ritual.cooldown=2400;member.ritual.ceremonyStarted=world.getGameTime();member.begin(member.role()==ToconRole.ELDER?"ritual_chant":"ritual_dance",160);}world.sendParticles(GuardianParticles.ROOT_SIGIL,fire.getX()+.5,fire.getY()+.9,fire.getZ()+.5,12,.4,.4,.4,.05);return true;
    }
    /**
     * Participants are active members of this hearth within 4 blocks of its center that can see
     * it, the leader included when it qualifies; each heals 2 health.
     */
    void pulse(ServerLevel world){if(active&&leader&&fire!=null&&lit(world,fire)&&owner.safeForGathering()){List<ToconEntity>participants=world.getEntitiesOfClass(ToconEntity.class,owner.getBoundingBox().inflate(6),e->e.isAlive()&&e.safeForGathering()&&e.ritual.active&&fire.equals(e.ritual.fire)&&e.position().distanceToSqr(Vec3.atCenterOf(fire))<=16&&e.ritual.visible(world,fire));RootGuardianRitual.trySummon(world,fire,participants);for(ToconEntity member:participants){member.heal(2.0F);world.sendParticles(GuardianParticles.LEAF_WISP,member.getX(),member.getY()+.8,member.getZ(),3,.25,.4,.25,.01);}}}
}
