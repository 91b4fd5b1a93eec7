// Stand-in for Minecraft (net.minecraft): the trading menu between a player and a merchant.

package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.npc.AbstractVillager;

public class MerchantMenu extends AbstractContainerMenu {
    @Nullable
    private final AbstractVillager trader;

    public MerchantMenu(int containerId, @Nullable AbstractVillager trader) {
        super(null, containerId);
        this.trader = trader;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Minecraft checks the trader's trading player instead.
        return this.trader == null || this.trader.m_6084_();
    }
}
