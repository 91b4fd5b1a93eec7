// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.npc;

import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Asks for five common offers and one rare one, but the shared table has only three common
 * listings.
 */
public class WanderingTrader extends AbstractVillager {

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    /** updateTrades: five common listings and one rare. */
    @Override
    protected void m_7604_() {
        VillagerTrades.ItemListing[] common = VillagerTrades.f_35628_.get(1);
        VillagerTrades.ItemListing[] rare = VillagerTrades.f_35628_.get(2);
        if (common != null && rare != null) {
            MerchantOffers offers = this.m_6616_();
            this.m_35277_(offers, common, 5);
            this.m_35277_(offers, rare, 1);
        }
    }
}
