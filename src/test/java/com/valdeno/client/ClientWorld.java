package com.valdeno.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** The client the client tests play on, and the copies of server entities it sees, as the game's packets make them. */
public final class ClientWorld {
    private ClientWorld() {
    }

    /** A new client level (the client started), with the local player of the server player standing where it does. */
    public static LocalPlayer join(ServerPlayer server) {
        Launch.initialize(true);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        minecraft.level = new ClientLevel();
        minecraft.particleEngine.clearParticles();
        minecraft.player = new LocalPlayer(minecraft.level, "Tester", new ClientPacketListener(server));
        minecraft.player.setPos(server.getX(), server.getY(), server.getZ());
        minecraft.level.addFreshEntity(minecraft.player);
        return minecraft.player;
    }

    /** The client's copy of a server entity: made by its type, with the values the server sends when it is first seen. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T seen(T server) {
        ClientLevel level = Minecraft.getInstance().level;
        T copy = (T) server.getType().create(level, EntitySpawnReason.LOAD);
        copy.getEntityData().assignValues(server.getEntityData().getNonDefaultValues());
        sync(server, copy);
        level.addFreshEntity(copy);
        return copy;
    }

    /** What a server tick sends about the entity: its place, facing, health, equipment and changed values. */
    public static void sync(Entity server, Entity copy) {
        copy.snapTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        copy.getEntityData().assignValues(server.getEntityData().packDirty());
        if (server instanceof LivingEntity living && copy instanceof LivingEntity seen) {
            seen.setHealth(living.getHealth());
            for (EquipmentSlot slot : EquipmentSlot.values()) seen.setItemSlot(slot, living.getItemBySlot(slot).copy());
        }
    }

    /** The render state the entity's registered renderer extracts for a frame half a tick on. */
    public static <T extends Entity, S extends EntityRenderState> S extract(T entity) {
        return ClientWorld.<T, S>renderer(entity).createRenderState(entity, 0.5F);
    }

    /** What the entity's registered renderer submits for that frame. */
    public static <T extends Entity, S extends EntityRenderState> List<SubmitNodeCollector.Submission> render(T entity) {
        EntityRenderer<T, S> renderer = renderer(entity);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        renderer.submit(renderer.createRenderState(entity, 0.5F), new PoseStack(), collector, new CameraRenderState());
        return collector.submissions();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> EntityRenderer<T, S> renderer(T entity) {
        return (EntityRenderer<T, S>) EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context()).get(entity.getType());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Minecraft.getInstance().tick();
    }
}
