// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: its cost, its result, and how often it was used out of how many. */
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public void increaseUses() {
        uses++;
    }

    public void resetUses() {
        uses = 0;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    /** Whether the offered stack pays the cost. */
    public boolean satisfiedBy(ItemStack offer) {
        return baseCostA.test(offer) && offer.getCount() >= baseCostA.count();
    }

    /** Takes the payment from the offered stack; false if it does not pay. */
    public boolean take(ItemStack offer) {
        if (!satisfiedBy(offer)) return false;
        offer.shrink(baseCostA.count());
        return true;
    }

    /** A fresh copy of the result. */
    public ItemStack assemble() {
        return result.copy();
    }
}
