// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu, written for Valdeno: only the members the mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * The trading menu open on a merchant: a payment slot, a result slot, then the player's 36 slots.
 * The selected offer shows its result while the payment pays for it and it is in stock; taking the
 * result takes the payment, counts a use and tells the merchant.
 */
public class MerchantMenu extends AbstractContainerMenu {
    public static final int PAYMENT_SLOT = 0;
    public static final int RESULT_SLOT = 1;
    private final Merchant trader;
    private final SimpleContainer tradeContainer = new SimpleContainer(2);
    private int selectionHint = -1;

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(null, containerId);
        this.trader = trader;
        addSlot(new Slot(tradeContainer, PAYMENT_SLOT, 136, 37));
        addSlot(new Slot(tradeContainer, RESULT_SLOT, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public ItemStack remove(int amount) {
                return takeResult();
            }
        });
        addStandardInventorySlots(playerInventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    /** The trade the player picked on the screen. */
    public void setSelectionHint(int index) {
        selectionHint = index;
        updateResult();
    }

    /** Puts the old payment back in the inventory, then moves the offer's cost item from it into the payment slot. */
    public void tryMoveItems(int index) {
        if (index < 0 || index >= getOffers().size()) return;
        ItemStack old = tradeContainer.removeItemNoUpdate(PAYMENT_SLOT);
        moveItemStackTo(old, 2, slots.size(), false);
        tradeContainer.setItem(PAYMENT_SLOT, old);
        MerchantOffer offer = getOffers().get(index);
        for (int i = 2; i < slots.size(); i++) {
            ItemStack stack = getSlot(i).getItem();
            ItemStack payment = tradeContainer.getItem(PAYMENT_SLOT);
            int missing = offer.getItemCostA().count() - payment.getCount();
            if (missing <= 0) break;
            if (!offer.getItemCostA().test(stack)) continue;
            if (payment.isEmpty()) tradeContainer.setItem(PAYMENT_SLOT, stack.split(missing));
            else if (ItemStack.isSameItemSameComponents(payment, stack)) payment.grow(stack.split(missing).getCount());
            getSlot(i).setChanged();
        }
        updateResult();
    }

    private void updateResult() {
        MerchantOffer offer = selectionHint >= 0 && selectionHint < getOffers().size() ? getOffers().get(selectionHint) : null;
        boolean pays = offer != null && !offer.isOutOfStock() && offer.satisfiedBy(tradeContainer.getItem(PAYMENT_SLOT));
        tradeContainer.setItem(RESULT_SLOT, pays ? offer.assemble() : ItemStack.EMPTY);
    }

    private ItemStack takeResult() {
        ItemStack result = tradeContainer.getItem(RESULT_SLOT);
        if (result.isEmpty()) return ItemStack.EMPTY;
        MerchantOffer offer = getOffers().get(selectionHint);
        ItemStack payment = tradeContainer.getItem(PAYMENT_SLOT);
        offer.take(payment);
        if (payment.isEmpty()) tradeContainer.setItem(PAYMENT_SLOT, ItemStack.EMPTY);
        offer.increaseUses();
        trader.notifyTrade(offer);
        updateResult();
        return result;
    }

    @Override
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        super.clicked(slotIndex, button, input, player);
        updateResult();
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    /** Closing the menu ends the trade, so the merchant is free for the next player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
    }

    /** The result goes into the inventory (or is dropped); other slots move between payment and inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        ItemStack stack = slot.remove(slot.getItem().getCount());
        if (index == PAYMENT_SLOT || index == RESULT_SLOT) moveItemStackTo(stack, 2, slots.size(), true);
        else moveItemStackTo(stack, PAYMENT_SLOT, RESULT_SLOT, false);
        if (!stack.isEmpty()) {
            if (index == RESULT_SLOT) player.drop(stack, false);
            else slot.set(stack);
        }
        return ItemStack.EMPTY;
    }
}
