package com.valdeno;

import com.valdeno.automata.AutomatonMenus;
import com.valdeno.automata.AutomatonRegistration;
import com.valdeno.client.ambient.WoodlandAtmosphere;
import com.valdeno.client.ambient.WoodlandParticle;
import com.valdeno.client.automata.AutomatonWorkbenchScreen;
import com.valdeno.client.bastion.BastionEffectRenderer;
import com.valdeno.client.bastion.BastionRenderer;
import com.valdeno.client.bat.DeepDarkBatRenderer;
import com.valdeno.client.cinder.CinderRenderer;
import com.valdeno.client.cinder.CorruptionVisuals;
import com.valdeno.client.ecosystem.EcosystemRenderer;
import com.valdeno.client.ecosystem.LanternSnailLighting;
import com.valdeno.client.tide.BubbleCamera;
import com.valdeno.client.tide.TideEffectRenderer;
import com.valdeno.client.tide.TideRenderer;
import com.valdeno.client.tide.TideVfxClient;
import com.valdeno.client.tide.TideVfxMeshParticle;
import com.valdeno.client.tocon.AutomatonRenderer;
import com.valdeno.client.tocon.GuardianParticle;
import com.valdeno.client.tocon.RootGuardianRenderer;
import com.valdeno.client.tocon.ToconRenderer;
import com.valdeno.client.vfx.BossAttackRenderer;
import com.valdeno.client.wind.WindRenderer;
import com.valdeno.client.wind.WindVfxClient;
import com.valdeno.client.wind.WindVfxMeshParticle;
import com.valdeno.client.wind.WindVfxParticle;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.bat.DeepDarkBatRegistration;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.entity.combat.BossAttackRegistration;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.entity.tocon.RootGuardianRegistration;
import com.valdeno.entity.tocon.ToconRegistration;
import com.valdeno.entity.wind.WindRegistration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.gui.screens.MenuScreens;

/**
 * Client entrypoint. It binds screens, particle factories, ambient effects and entity renderers to
 * content that ValdenoMod registers.
 */
public final class ValdenoClient implements ClientModInitializer {
    /**
     * Fabric runs this only on the physical client and only after every main initializer, so the
     * config, menu type and entity types created in ValdenoMod.onInitialize already exist here.
     */
    @Override public void onInitializeClient() {
        // Estación Ancestral – registra la pantalla del cliente para el tipo de
        // menú AutomatonMenus.WORKBENCH.
        MenuScreens.register(AutomatonMenus.WORKBENCH,
            AutomatonWorkbenchScreen::new);

        // Client-side particle factories.
        GuardianParticle.initialize();
        WindVfxParticle.initialize();
        WindVfxMeshParticle.initialize();
        WindVfxClient.initialize();

        // Woodland atmosphere: ambient particles and ambient sound.
        WoodlandParticle.initialize();
        WoodlandAtmosphere.initialize();

        // Cinder Hunt corruption visuals.
        CorruptionVisuals.initialize();

        // Both Cinder entity types use CinderRenderer, and only the string passed with each
        // differs. An entity type left without a renderer here cannot be drawn on the client.
        EntityRendererRegistry.register(CinderRegistration.TOCON, c ->
            new CinderRenderer<>(c, "cinder_tocon"));

        EntityRendererRegistry.register(CinderRegistration.GUARDIAN, c ->
            new CinderRenderer<>(c, "cinder_guardian"));

        // Root Guardian – boss renderer.
        EntityRendererRegistry.register(RootGuardianRegistration.GUARDIAN, c ->
            new RootGuardianRenderer<>(c));

        // Recipe Programming – robot automata.
        EntityRendererRegistry.register(AutomatonRegistration.AUTOMATON, c ->
            new AutomatonRenderer<>(c));

        // Tocon Spirit variants. Each id maps to its own assets via ToconRenderer.
        EntityRendererRegistry.register(ToconRegistration.BASE,
            c -> new ToconRenderer<>(c, "tocon"));
        // All Tocon variants share the ToconRenderer class and differ only in the name string, so
        // a new variant needs its own line here with its own name.
        EntityRendererRegistry.register(ToconRegistration.RESIDENT,
            c -> new ToconRenderer<>(c, "tocon_resident"));
        EntityRendererRegistry.register(ToconRegistration.CORRUPTED,
            c -> new ToconRenderer<>(c, "tocon_corrupted"));
        // Tocón Comunitario (forager) variante.
        EntityRendererRegistry.register(ToconRegistration.FORAGER,
            c -> new ToconRenderer<>(c, "tocon_forager"));
        // Artisan variant.
        EntityRendererRegistry.register(ToconRegistration.ARTISAN,
            c -> new ToconRenderer<>(c, "tocon_artisan"));
        // Tocón de los Ancianos + guardián.
        EntityRendererRegistry.register(ToconRegistration.ELDER,
            c -> new ToconRenderer<>(c, "tocon_elder"));
        EntityRendererRegistry.register(ToconRegistration.GUARD,
            c -> new ToconRenderer<>(c, "tocon_guard"));
        // Scout variant.
        EntityRendererRegistry.register(ToconRegistration.SCOUT,
            c -> new ToconRenderer<>(c, "tocon_scout"));

        // Ecosystem creatures.
        EntityRendererRegistry.register(EcosystemRegistration.RAINWALKER,
            c -> new EcosystemRenderer<>(c, "rainwalker"));
        EntityRendererRegistry.register(EcosystemRegistration.BURROW_DEER,
            c -> new EcosystemRenderer<>(c, "burrow_deer"));
        EntityRendererRegistry.register(EcosystemRegistration.LICHEN_TORTOISE,
            c -> new EcosystemRenderer<>(c, "lichen_tortoise"));
        // Cangrejo-roca y Caracol linterna.
        EntityRendererRegistry.register(EcosystemRegistration.STONEBACK,
            c -> new EcosystemRenderer<>(c, "stoneback"));
        EntityRendererRegistry.register(EcosystemRegistration.LANTERN_SNAIL,
            c -> new EcosystemRenderer<>(c, "lantern_snail"));
        EntityRendererRegistry.register(DeepDarkBatRegistration.DEEP_DARK_BAT,
            c -> new DeepDarkBatRenderer<>(c));

        // The Bastion. Registro del renderer del boss.
        EntityRendererRegistry.register(BastionRegistration.BASTION, c ->
            new BastionRenderer<>(c));

        // Bastion effect entities.
        EntityRendererRegistry.register(BastionRegistration.EFFECT, c ->
            new BastionEffectRenderer<>(c));

        // The Tide-Caller. Boss renderer + effect entity renderer.
        EntityRendererRegistry.register(TideRegistration.BASTION, c ->
            new TideRenderer<>(c));
        // These are TideRegistration's own BASTION and EFFECT fields, separate from the same-named
        // fields in BastionRegistration, and each is paired with its own renderer class.
        EntityRendererRegistry.register(TideRegistration.EFFECT, c ->
            new TideEffectRenderer<>(c));

        // Boss attack entities.
        EntityRendererRegistry.register(BossAttackRegistration.ATTACK, c ->
            new BossAttackRenderer<>(c));

        // Wind-Conductor Chamber renderer.
        EntityRendererRegistry.register(WindRegistration.BASTION, c ->
            new WindRenderer<>(c));

        BubbleCamera.initialize();

        TideVfxMeshParticle.initialize();
        TideVfxClient.initialize();

        // Caracol-linterna — luz dinámica. Toggle config
        // visuals.lanternSnailDynamicLight (se evalúa al arrancar el cliente).
        if (ConfigManager.get().visuals.lanternSnailDynamicLight) {
            // Runs at most once, and only when the option is true at startup. Nothing here calls
            // it later, and nothing undoes it if the option is switched off afterwards.
            LanternSnailLighting.initialize();
        }
    }
}
