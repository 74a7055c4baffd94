// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public MerchantOffers() {
    }
}
