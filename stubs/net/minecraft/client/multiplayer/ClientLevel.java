// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written for Valdeno: only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's level: a plain overworld like the server's, seen from the client. Entities added to
 * it load on the client (ClientEntityEvents), its particles go to the client's particle engine, and
 * the sections marked for redrawing are kept.
 */
public class ClientLevel extends Level {
    private final Set<Long> dirtySections = new HashSet<>();

    public ClientLevel() {
        super(OVERWORLD, true);
    }

    @Override
    public List<LocalPlayer> players() {
        List<LocalPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof LocalPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    /** The time of day the server sends. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One client tick: the clocks advance, every entity ticks in the order it was added, removed ones leave. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
        }
        dropRemovedEntities();
    }

    /**
     * The client's block effects around the player: the game picks random blocks within 16 and 32
     * blocks each tick; the stand-in takes every block within 16.
     */
    public void animateTick(int centerX, int centerY, int centerZ) {
        for (int x = centerX - 16; x <= centerX + 16; x++) {
            for (int y = centerY - 16; y <= centerY + 16; y++) {
                for (int z = centerZ - 16; z <= centerZ + 16; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (!state.isAir()) state.getBlock().animateTick(state, this, pos, random);
                }
            }
        }
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(this, particle, x, y, z, dx, dy, dz);
    }

    /** Marks every section in the box (section coordinates, both corners included) to be drawn again. */
    public void setSectionRangeDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) dirtySections.add(SectionPos.asLong(x, y, z));
            }
        }
    }

    /** The sections marked to be drawn again (SectionPos.asLong), for tests to read. */
    public Set<Long> dirtySections() {
        return Collections.unmodifiableSet(dirtySections);
    }
}
