/*
 * Runs the mod's common setup: onInitialize calls each content class's initialize in a fixed
 * sequence, starting with the config and sounds, then blocks, items and world features, then
 * entities, menus and particles, and ending with registry aliases and spawns. id builds
 * identifiers in the mod's namespace for all of that content.
 */
package com.valdeno;

import com.valdeno.automata.AutomatonContent;
import com.valdeno.automata.AutomatonMenus;
import com.valdeno.automata.AutomatonModules;
import com.valdeno.automata.AutomatonRegistration;
import com.valdeno.block.CinderwoodBlocks;
import com.valdeno.block.NatureBlocks;
import com.valdeno.block.RestorationBlocks;
import com.valdeno.block.ValdenoBlocks;
import com.valdeno.core.RegistryAliases;
import com.valdeno.core.ValdenoSounds;
import com.valdeno.core.config.ConfigManager;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.bat.DeepDarkBatRegistration;
import com.valdeno.entity.cinder.CinderRegistration;
import com.valdeno.entity.combat.BossAttackRegistration;
import com.valdeno.entity.ecosystem.EcosystemRegistration;
import com.valdeno.entity.ecosystem.StonebackTerritoryEvents;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.entity.tide.TideVfxParticles;
import com.valdeno.entity.tocon.RootGuardianRegistration;
import com.valdeno.entity.tocon.ToconRegistration;
import com.valdeno.entity.wind.WindRegistration;
import com.valdeno.entity.wind.WindVfxParticles;
import com.valdeno.item.CinderwoodItems;
import com.valdeno.item.ValdenoItems;
import com.valdeno.world.CorruptedFoundationMigration;
import com.valdeno.world.ValdenoSpawns;
import com.valdeno.world.feature.ValdenoFeatures;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

public final class ValdenoMod implements ModInitializer {

    /**
     * Namespace shared by every identifier built through id.
     */
    public static final String MOD_ID = "valdeno";

    /**
     * Prefixes the path with the mod namespace, so id("programming_station") yields
     * valdeno:programming_station.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The config is set up before any registration, and before ValdenoClient reads
     * visuals.lanternSnailDynamicLight from it.
     */
    @Override
    public void onInitialize() {
        // Inicializar sistema de configuración
        ConfigManager.initialize();

        // Sounds are set up right after the config and before any block, item or entity class.
        ValdenoSounds.initialize();

        // Bloques, items y features
        ValdenoBlocks.initialize();
        CorruptedFoundationMigration.initialize();
        CinderwoodBlocks.initialize();
        CinderwoodItems.initialize();
        ValdenoFeatures.initialize();

        NatureBlocks.initialize();

        RestorationBlocks.initialize();

        // Entidad Tocón.
        ToconRegistration.initialize();

        // Recipe Programming – registros del autómata.
        AutomatonMenus.initialize();
        // AutomatonMenus.initialize, just above, and AutomatonContent.initialize have empty
        // bodies; calling them loads each class, so its static initializers register the workbench
        // menu type and the programming station block and item at this point in the sequence.
        AutomatonContent.initialize();
        AutomatonModules.initialize();
        AutomatonRegistration.initialize();

        // Chispa del bosque (Cinder Hunt).
        CinderRegistration.initialize();

        // Guardián Raíz.
        RootGuardianRegistration.initialize();

        // Criaturas del ecosistema.
        EcosystemRegistration.initialize();
        DeepDarkBatRegistration.initialize();

        StonebackTerritoryEvents.initialize();

        // The Bastion (boss).
        BastionRegistration.initialize();

        // The Tide-Caller.
        TideRegistration.initialize();

        // Boss attack entities.
        BossAttackRegistration.initialize();
        TideVfxParticles.initialize();
        WindVfxParticles.initialize();

        // Wind-Conductor Chamber.
        WindRegistration.initialize();

        // Items compartidos
        ValdenoItems.initialize();

        // Called only after every block, item, entity and particle initializer above.
        RegistryAliases.initialize();

        ValdenoSpawns.initialize();

    }
}
