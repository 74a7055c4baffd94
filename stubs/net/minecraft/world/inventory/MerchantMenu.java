// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu, written for Valdeno: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

/** The trading menu open on a merchant. */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(null, containerId);
        this.trader = trader;
        addStandardInventorySlots(playerInventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }
}
