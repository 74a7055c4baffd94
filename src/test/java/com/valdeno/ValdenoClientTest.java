/*
 * Starts the loader in client mode once, then checks client-side registration in two ways. The
 * first test builds the whole entity renderer map. For every id in DRAWN it requires a renderer,
 * creates the entity in a client level as a load would, and renders it through ClientWorld. The
 * second test captures what Launch.main prints and looks for one renderer line, one screen line
 * and one particle line.
 */
package com.valdeno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.client.ClientWorld;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValdenoClientTest {
    /**
     * Entity ids, without namespace, that must each have a renderer and survive a render pass.
     */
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
            // Made with the LOAD reason and given a position before rendering.
            Entity entity = type.create(level, EntitySpawnReason.LOAD);
            entity.setPos(0.5, 64, 0.5);
            ClientWorld.render(entity);
        }
    }

    @Test
    void theClientStartCommandListsTheClientRegistrations() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Output goes to an auto-flushing UTF-8 buffer so the lines Launch.main prints can be read
        // afterwards.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            Launch.main(new String[0]);
        } finally {
            // Restored in finally so a throwing main does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        // CRLF becomes LF so the checks below, which end in a newline, match on either line
        // ending.
        String printed = buffer.toString(StandardCharsets.UTF_8).replace("\r\n", "\n");
        assertTrue(printed.contains("renderer valdeno:deep_dark_bat\n"));
        assertTrue(printed.contains("screen valdeno:automaton_workbench\n"));
        assertTrue(printed.contains("particle valdeno:tide_vfx_mesh_foam\n"));
    }
}
