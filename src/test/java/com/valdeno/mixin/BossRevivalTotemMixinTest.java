/*
 * Tests the client handler that replaces the revival totem shown to a player with the visage of a
 * nearby boss. visage calls the private static handler through reflection with a cancellable
 * callback, as the mixin would at the head of findTotem, and reads a result only when the handler
 * cancelled. The test adds bosses to the client level one at a time at set distances and checks
 * which visage is chosen after each one.
 */
package com.valdeno.mixin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdeno.TestWorld;
import com.valdeno.client.ClientWorld;
import com.valdeno.entity.bastion.BastionRegistration;
import com.valdeno.entity.tide.TideRegistration;
import com.valdeno.item.ValdenoItems;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class BossRevivalTotemMixinTest {
    /** ClientPacketListener.findTotem with the handler injected at its head: the visage it sets, or null. */
    static ItemStack visage(Player player) throws Exception {
        // The second argument makes the callback cancellable, which the handler needs because it
        // reports a chosen visage by cancelling with a return value.
        CallbackInfoReturnable<ItemStack> result = new CallbackInfoReturnable<>("findTotem", true);
        Method handler = BossRevivalTotemMixin.class.getDeclaredMethod("valdeno$useBossVisageForElementalRevival",
                Player.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        // The receiver is null because the handler is static.
        handler.invoke(null, player, result);
        // An uncancelled callback means the vanilla totem search would go ahead, which this helper
        // reports as null.
        return result.isCancelled() ? result.getReturnValue() : null;
    }

    @Test
    void theRevivalShowsTheVisageOfTheNearestBossWithinFiftySixBlocks() throws Exception {
        LocalPlayer player = ClientWorld.join(TestWorld.player(TestWorld.level(), 0.5, 0.5));
        assertNull(visage(player));
        // The player stands at x 0.5, so this boss is 70 blocks away, beyond the 56-block reach,
        // and no visage is chosen; the next one, at 50 blocks, is inside it.
        boss(TideRegistration.BASTION, 70.5);
        assertNull(visage(player));
        boss(TideRegistration.BASTION, 50.5);
        assertTrue(visage(player).is(ValdenoItems.TIDE_BOSS_VISAGE));
        // This boss is 31 blocks away and nearer than the one at 50, so its jade visage replaces
        // the tide one.
        boss(BastionRegistration.BASTION, -30.5);
        assertTrue(visage(player).is(ValdenoItems.JADE_BOSS_VISAGE));
    }

    private static void boss(EntityType<? extends Entity> type, double x) {
        // The boss is created straight in the client level with the LOAD reason, so no server
        // spawn is involved.
        Entity boss = type.create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        boss.setPos(x, 64, 0.5);
        Minecraft.getInstance().level.addFreshEntity(boss);
    }
}
