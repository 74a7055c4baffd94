/*
 * Checks that the mossy cuirass is equipped by a right click in the air and then gives the wearer
 * its armour attributes.
 */
package com.valdeno.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class MossyCuirassItemTest {
    @Test
    void wornItGivesTheMossyArmoursProtection() {
        ServerLevel level = TestWorld.level();
        ServerPlayer player = TestWorld.player(level, 0.5, 0.5);
        ItemStack cuirass = new ItemStack(ValdenoItems.MOSSY_CUIRASS);

        ItemUse.use(player, cuirass);
        // One tick runs after equipping, before the attributes are read.
        TestWorld.tick(level, 1);
        assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).is(ValdenoItems.MOSSY_CUIRASS));
        // Expected totals: 8 armour, 2.5 toughness, 0.15 knockback resistance and 640 durability
        // on the equipped piece.
        assertEquals(8.0, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(2.5, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        // Knockback resistance is a fractional double, so it is compared with a tolerance.
        assertEquals(0.15, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1.0E-6);
        assertEquals(640, player.getItemBySlot(EquipmentSlot.CHEST).getMaxDamage());
    }
}
