/*
 * Equips tempest boots on a server player by using them from the main hand. It then reads back the
 * GeckoLib armor renderer that the worn stack's render provider hands out for the feet slot. The
 * test checks the model and texture ids that the renderer's model gives, and that the provider
 * returns the same renderer instance for another stack of the same item.
 */
package com.valdeno.client.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoArmorRenderer;
import com.valdeno.TestWorld;
import com.valdeno.ValdenoMod;
import com.valdeno.item.ValdenoItems;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ValdenoArmorModelTest {
    @Test
    void wornTempestBootsAreDrawnByTheGeckoLibRendererTheirProviderMakes() {
        Launch.initialize(true);
        ServerPlayer player = TestWorld.player(TestWorld.level(), 0.5, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ValdenoItems.TEMPEST_BOOTS));
        // Using the boots moves them from the hand into the feet slot, which is where the stack is
        // read from next.
        ValdenoItems.TEMPEST_BOOTS.use(player.level(), player, InteractionHand.MAIN_HAND);
        ItemStack worn = player.getItemBySlot(EquipmentSlot.FEET);

        GeoArmorRenderer<?, ?> renderer = GeoRenderProvider.of(worn).getGeoArmorRenderer(worn, EquipmentSlot.FEET);
        GeoModel<?> model = renderer.getGeoModel();
        // Both resource lookups get a fresh, empty render state, so the ids they return do not
        // depend on any entity's state.
        assertEquals(ValdenoMod.id("tempest_boots_armor"), model.getModelResource(new LivingEntityRenderState()));
        assertEquals(ValdenoMod.id("textures/armor/tempest_boots_armor.png"), model.getTextureResource(new LivingEntityRenderState()));
        // The second lookup uses a new stack, so the identical instance shows the renderer is
        // shared per item rather than made per stack.
        assertSame(renderer, GeoRenderProvider.of(worn).getGeoArmorRenderer(new ItemStack(ValdenoItems.TEMPEST_BOOTS), EquipmentSlot.FEET));
    }
}
