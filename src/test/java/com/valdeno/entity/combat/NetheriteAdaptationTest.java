/*
 * Checks how the Bastion's attacks scale with the netherite a player has equipped. countNetherite
 * counts netherite items across the player's slots, including the held weapon. A bite against
 * three pieces is checked for exact damage, and recoveryReduction is checked against a piece count
 * and its cap.
 */
package com.valdeno.entity.combat;

import static com.valdeno.entity.combat.Bosses.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdeno.TestWorld;
import com.valdeno.entity.bastion.BastionEntity;
import com.valdeno.entity.bastion.BastionRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class NetheriteAdaptationTest {
    /**
     * Looks up vanilla netherite items by their minecraft: id, such as "netherite_helmet".
     */
    private static ItemStack netherite(String piece) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("netherite_" + piece)));
    }

    @Test
    void aBiteOnThreeNetheritePiecesDealsThirtySixPercentMorePlusFourAndAHalfMagic() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = player(level, "NetheriteFoe", 0.5, 5.5);
        player.setItemSlot(EquipmentSlot.HEAD, netherite("helmet"));
        player.setItemSlot(EquipmentSlot.CHEST, netherite("chestplate"));
        player.setItemSlot(EquipmentSlot.MAINHAND, netherite("sword"));
        BastionEntity boss = TestWorld.spawn(level, BastionRegistration.BASTION, 0.5, 0.5);
        // The helmet, the chestplate and the sword in the main hand count as three pieces.
        assertEquals(3, NetheriteAdaptation.countNetherite(player));

        boss.beginAttack("bite", player);
        TestWorld.tick(level, 12);
        // Twelve ticks let the bite land. The worked value is 11 × 1.36 = 14.96, plus 4.5 gives
        // 19.46, so 20 − 19.46 = 0.54 health should remain, within 1e-4.
        assertEquals(20 - 11 * 1.36F - 4.5F, player.getHealth(), 1e-4);
    }

    @Test
    void theAdaptationScalesWithTheCountWithinItsCaps() {
        // A null player counts as 0 pieces. Three pieces give 6, and six pieces reach 10.
        assertEquals(0, NetheriteAdaptation.countNetherite(null));
        assertEquals(6, NetheriteAdaptation.recoveryReduction(3));
        assertEquals(10, NetheriteAdaptation.recoveryReduction(6));
    }
}
