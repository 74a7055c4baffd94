/*
 * Tests the sanctuary wayfinder. On use it finds the nearest structure of a selected type, puts an
 * explorer map pointing at it into the player's inventory and reports the distance on the action
 * bar. The selected type is an int stored under SanctuaryMode in the stack's custom data, and
 * sneaking uses cycle it instead of searching. A search that finds nothing in range fails with its
 * own message and still starts the cooldown.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;

import org.junit.jupiter.api.Test;

class SanctuaryWayfinderItemTest {
    /**
     * Registry key of the jade sanctuary structure, used to place that structure into the level at
     * a position.
     */
    private static final ResourceKey<Structure> JADE = ResourceKey.create(Registries.STRUCTURE, ValdenoMod.id("jade_sanctuary"));

    /**
     * Keeps whole components rather than strings, so the translation arguments can be read.
     */
    private static List<Component> actionBar(ServerPlayer player) {
        return player.connection.sentPackets().stream().filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetActionBarTextPacket) packet).text()).toList();
    }

    /**
     * Builds a wayfinder with the given mode already written into its custom data, without
     * sneak-cycling.
     */
    private static ItemStack wayfinder(int storedMode) {
        ItemStack stack = new ItemStack(ValdenoItems.SANCTUARY_MAP);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("SanctuaryMode", storedMode));
        return stack;
    }

    @Test
    void useGivesAMapToTheNearestSanctuaryAndTellsTheDistance() {
        ServerLevel level = TestWorld.level();
        // Two jade sanctuaries: the one at (300, 400) is nearer the origin than the one at (600,
        // 800).
        level.addStructure(JADE, new BlockPos(600, 64, 800));
        level.addStructure(JADE, new BlockPos(300, 64, 400));
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack wayfinder = new ItemStack(ValdenoItems.SANCTUARY_MAP);

        assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, wayfinder));
        // The map is expected in inventory slot 1.
        ItemStack map = player.getInventory().getItem(1);
        assertEquals("item.valdeno.explorer_map.jade_sanctuary", map.getHoverName().getString());
        // The target marker is stored under the decoration key +, with the jungle temple icon and
        // the structure's x and z.
        MapDecorations.Entry target = map.get(DataComponents.MAP_DECORATIONS).decorations().get("+");
        assertEquals(MapDecorationTypes.JUNGLE_TEMPLE, target.type());
        assertEquals(300.0, target.x());
        assertEquals(400.0, target.z());
        Component found = actionBar(player).getLast();
        assertEquals("message.valdeno.wayfinder.found", found.getString());
        // Argument 1 is the distance in blocks: from the origin to (300, 400), sqrt(300² + 400²) =
        // 500.
        assertEquals(500, ((TranslatableContents) found.getContents()).getArgs()[1]);
        // A second use straight away passes on the cooldown.
        assertEquals(InteractionResult.PASS, ItemUse.use(player, wayfinder));
    }

    @Test
    void eachTargetIsAShippedStructureThatTheMapPointsAt() {
        ServerLevel level = TestWorld.level();
        // Modes 0 to 3 select these structures in this order.
        String[] targets = {"jade_sanctuary", "tide_sanctuary", "wind_sanctuary", "dry_ritual_grove"};
        for (int mode = 0; mode < targets.length; mode++) {
            // Each new structure sits further out on x, at 100 × (mode + 1), and the earlier ones
            // stay in the level. Mode 1 must still find the tide sanctuary at 200 though a jade
            // one sits at 100, which shows the mode picks the type.
            level.addStructure(ResourceKey.create(Registries.STRUCTURE, ValdenoMod.id(targets[mode])), new BlockPos(100 * (mode + 1), 64, 0));
            ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
            assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, wayfinder(mode)));
            assertEquals(100.0 * (mode + 1), player.getInventory().getItem(1).get(DataComponents.MAP_DECORATIONS).decorations().get("+").x());
        }
    }

    @Test
    void sneakUseCyclesTheTargetWithoutCooldown() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        player.setShiftKeyDown(true);
        ItemStack wayfinder = new ItemStack(ValdenoItems.SANCTUARY_MAP);

        // Starting from a new stack, each sneak use moves to the next target, and after
        // dry_ritual_grove it wraps back to jade_sanctuary. Argument 0 names the structure.
        for (String target : new String[] {"tide_sanctuary", "wind_sanctuary", "dry_ritual_grove", "jade_sanctuary"}) {
            assertEquals(InteractionResult.SUCCESS, ItemUse.use(player, wayfinder));
            Object[] args = ((TranslatableContents) actionBar(player).getLast().getContents()).getArgs();
            assertEquals("structure.valdeno." + target, ((Component) args[0]).getString());
        }
        // Cycling leaves no cooldown.
        assertTrue(!player.getCooldowns().isOnCooldown(wayfinder));
    }

    @Test
    void aSearchFailsWithoutAStructureInRange() {
        ServerLevel level = TestWorld.level();
        // The only structure is 5000 blocks out, beyond the search range.
        level.addStructure(JADE, new BlockPos(5000, 64, 0));
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);

        // Mode -1 is written straight into the stack.
        ItemStack wayfinder = wayfinder(-1);
        assertEquals(InteractionResult.FAIL, ItemUse.use(player, wayfinder));
        assertEquals("message.valdeno.wayfinder.not_found", actionBar(player).getLast().getString());
        // A failed search still puts the wayfinder on cooldown.
        assertTrue(player.getCooldowns().isOnCooldown(wayfinder));
    }
}
