// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.npc;

import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.item.trading.MerchantOffer;
import java.util.List;
import java.util.Collections;
import java.util.ArrayList;
import javax.annotation.Nullable;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Nullable
    protected MerchantOffers f_35261_;

    /** getOffers: made from the trade listings the first time they are asked for. */
    public MerchantOffers m_6616_() {
        if (this.f_35261_ == null) {
            this.f_35261_ = new MerchantOffers();
            this.m_7604_();
        }
        return this.f_35261_;
    }

    /** setOffers */
    public void m_35476_(MerchantOffers offers) {
        this.f_35261_ = offers;
    }

    /** updateTrades: adds this trader's offers. */
    protected abstract void m_7604_();

    /** addOffersFromItemListings: up to count different listings, picked at random, become offers. */
    protected void m_35277_(MerchantOffers offers, VillagerTrades.ItemListing[] listings, int count) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < listings.length; i++) {
            indices.add(i);
        }
        Collections.shuffle(indices, this.f_19796_);
        int added = 0;
        for (int index : indices) {
            // Counts only non-null offers, so a null listing is passed over; Minecraft picks count
            // indices first.
            if (added >= count) {
                break;
            }
            MerchantOffer offer = listings[index].m_5670_(this, this.f_19796_);
            if (offer != null) {
                offers.add(offer);
                ++added;
            }
        }
    }
}
