/*
 * Extracts the render state of a scout holding a stick and of an elder, neither added to the
 * level. It then collects the bone names that the block-and-item layer data names. The scout must
 * carry something on its right-hand item bone and its lantern anchor, and the elder only on its
 * elder lantern anchor.
 */
package com.valdeno.client.tocon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.tocon.ToconEntity;
import com.valdeno.entity.tocon.ToconRegistration;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ToconRendererTest {
    @Test
    void aScoutCarriesItsLanternAndWhatItHoldsAndAnElderOnlyItsLantern() {
        ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        ToconEntity scout = tocon(ToconRegistration.SCOUT);
        scout.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // The names come back sorted, so the expected list is in alphabetical order whatever order
        // the layers used.
        assertEquals(List.of("item_right", "lantern_anchor"), carried(scout));
        assertEquals(List.of("elder_lantern_anchor"), carried(tocon(ToconRegistration.ELDER)));
    }

    /**
     * The entity is created and placed but never added to the level; only its render state is
     * extracted.
     */
    private static ToconEntity tocon(EntityType<? extends ToconEntity> type) {
        ToconEntity tocon = type.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        tocon.setPos(2.5, 64, 0.5);
        return tocon;
    }

    /** The bones that the block-and-item layers put something on, as the render state keeps them. */
    private static List<String> carried(ToconEntity tocon) {
        // Every list value in the data map is searched and only block-and-item render data is
        // kept. Data of other kinds stored in lists is skipped.
        return ClientWorld.extract(tocon).getDataMap().values().stream().filter(List.class::isInstance)
                .flatMap(value -> ((List<?>) value).stream()).filter(BlockAndItemGeoLayer.RenderData.class::isInstance)
                .map(data -> ((BlockAndItemGeoLayer.RenderData) data).boneName()).sorted().toList();
    }
}
