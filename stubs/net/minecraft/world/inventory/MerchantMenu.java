// Stand-in for Minecraft (net.minecraft): the trading menu between a player and a merchant.

package net.minecraft.world.inventory;

import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.ItemStack;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    @Nullable
    private final AbstractVillager trader;

    public MerchantMenu(int containerId, @Nullable AbstractVillager trader) {
        super(null, containerId);
        this.trader = trader;
    }

    /** The merchant being traded with (null on a client-side menu). */
    @Nullable
    public AbstractVillager getTrader() {
        return this.trader;
    }

    /** getOffers */
    public MerchantOffers m_40075_() {
        return this.trader == null ? new MerchantOffers() : this.trader.m_6616_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.trader == null || this.trader.m_6084_();
    }

    /**
     * The player takes the result of offer index (the game does this when the result slot is
     * emptied): the costs are taken from the player's inventory, the result is added to it and
     * the offer's uses go up. False, with nothing changed, when out of stock or unaffordable.
     */
    public boolean trade(Player player, int index) {
        MerchantOffers offers = this.m_40075_();
        if (index < 0 || index >= offers.size()) {
            return false;
        }
        MerchantOffer offer = offers.get(index);
        ItemStack costA = offer.m_45358_();
        ItemStack costB = offer.m_45364_();
        if (offer.m_45380_() || !has(player, costA) || !has(player, costB)) {
            return false;
        }
        take(player, costA);
        take(player, costB);
        player.m_150109_().m_36054_(offer.m_45368_().m_41777_());
        offer.m_45374_();
        return true;
    }

    private static boolean has(Player player, ItemStack cost) {
        if (cost.m_41619_()) {
            return true;
        }
        int found = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (ItemStack.m_41656_(stack, cost)) {
                found += stack.m_41613_();
            }
        }
        return found >= cost.m_41613_();
    }

    private static void take(Player player, ItemStack cost) {
        int left = cost.m_41619_() ? 0 : cost.m_41613_();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (left <= 0) {
                break;
            }
            if (ItemStack.m_41656_(stack, cost)) {
                int used = Math.min(left, stack.m_41613_());
                stack.m_41774_(used);
                left -= used;
            }
        }
    }
}
