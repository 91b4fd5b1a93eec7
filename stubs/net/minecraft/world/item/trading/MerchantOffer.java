// Stand-in for Minecraft (net.minecraft): one trade: costs, result, uses and price adjustment.

package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    /**
     * This stub keeps specialPriceDiff and demand but never reads them, while in the game they
     * change the price of the first cost (getCostA).
     */
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** getBaseCostA */
    public ItemStack m_45352_() {
        return this.baseCostA;
    }

    /** getUses */
    public int m_45371_() {
        return this.uses;
    }

    /** updateDemand: demand rises with the uses beyond what the stock allows. */
    public void m_45372_() {
        this.demand = this.demand + this.uses - (this.maxUses - this.uses);
    }

    /** getMaxUses */
    public int m_45373_() {
        return this.maxUses;
    }

    /** resetSpecialPriceDiff */
    public void m_45376_() {
        this.specialPriceDiff = 0;
    }

    /** addToSpecialPriceDiff */
    public void m_45353_(int add) {
        this.specialPriceDiff += add;
    }
}
