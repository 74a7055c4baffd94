package com.valdeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.automata.AutomatonMenus;
import com.valdeno.client.automata.AutomatonWorkbenchScreen;
import com.valdeno.client.ecosystem.LanternSnailLighting;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.ecosystem.EcosystemRegistration;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValdenoClientTest {
    private static final String[] DRAWN = {"tocon", "tocon_resident", "tocon_corrupted", "tocon_forager", "tocon_artisan",
            "tocon_elder", "tocon_guard", "tocon_scout", "cinder_tocon", "cinder_guardian", "root_guardian", "tocon_automaton",
            "lantern_snail", "burrow_deer", "rainwalker", "lichen_tortoise", "stoneback", "primordial_bastion",
            "primordial_primordial_bastion_effect", "tide_bastion", "tide_primordial_bastion_effect", "wind_bastion",
            "boss_attack", "deep_dark_bat"};

    @BeforeAll
    static void start() {
        Launch.initialize(true);
    }

    @Test
    void everyDrawnEntityHasARendererThatExtractsAndSubmits() {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        ClientLevel level = new ClientLevel();
        for (String id : DRAWN) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(ValdenoMod.id(id));
            assertTrue(renderers.containsKey(type), id);
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            entity.setPos(0.5, 64, 0.5);
            submit(renderers.get(type), entity);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> void submit(EntityRenderer<T, S> renderer, Entity entity) {
        S state = renderer.createRenderState((T) entity, 0.5F);
        renderer.submit(state, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
    }

    @Test
    void workbenchMenuOpensItsScreenAndEveryParticleHasAProvider() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        ServerPlayer server = TestWorld.player(TestWorld.level(), 0, 0);
        minecraft.player = new LocalPlayer(minecraft.level, "Tester", new ClientPacketListener(server));
        MenuScreens.create(AutomatonMenus.WORKBENCH, minecraft, 3, Component.literal("Taller"));
        AutomatonWorkbenchScreen screen = assertInstanceOf(AutomatonWorkbenchScreen.class, minecraft.screen);
        assertEquals(3, screen.getMenu().containerId);
        assertEquals(screen.getMenu(), minecraft.player.containerMenu);
        minecraft.setScreen(null);

        int particles = 0;
        for (Identifier id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (!id.getNamespace().equals(ValdenoMod.MOD_ID)) continue;
            assertNotNull(minecraft.particleEngine.getProvider(BuiltInRegistries.PARTICLE_TYPE.getValue(id)), id.toString());
            particles++;
        }
        assertEquals(28, particles);
    }

    @Test
    void lanternSnailLightFollowsLoadedSnails() {
        assertTrue(ConfigManager.get().visuals.lanternSnailDynamicLight);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel();
        minecraft.level = level;
        minecraft.player = null;
        Entity snail = EcosystemRegistration.LANTERN_SNAIL.create(level, EntitySpawnReason.LOAD);
        snail.setPos(0.5, 64, 0.5);
        level.addFreshEntity(snail);
        minecraft.tick();

        assertTrue(level.dirtySections().contains(SectionPos.asLong(0, 4, 0)));
        int lit = LanternSnailLighting.illuminate(level, new BlockPos(3, 64, 0), LightCoordsUtil.pack(0, 15));
        assertEquals(9, LightCoordsUtil.block(lit));
        assertEquals(15, LightCoordsUtil.sky(lit));
        int unlit = LightCoordsUtil.pack(0, 15);
        assertEquals(unlit, LanternSnailLighting.illuminate(level, new BlockPos(40, 64, 0), unlit));
    }

    @Test
    void startCommandsListTheClientRegistrations() {
        String client = run();
        assertTrue(client.contains("renderer valdeno:deep_dark_bat\n"));
        assertTrue(client.contains("screen valdeno:automaton_workbench\n"));
        assertTrue(client.contains("particle valdeno:tide_vfx_mesh_foam\n"));
        assertFalse(run("--server").contains("renderer "));
    }

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Launch.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
}
