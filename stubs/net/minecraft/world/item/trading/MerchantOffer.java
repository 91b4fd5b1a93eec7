// Stand-in for Minecraft (net.minecraft): one trade: costs, result, uses and price adjustment.

package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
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

    /** getCostA: the base cost with demand and the special price difference applied (1 to max stack). */
    public ItemStack m_45358_() {
        int count = this.baseCostA.m_41613_();
        ItemStack cost = this.baseCostA.m_41777_();
        int demandDiff = Math.max(0, (int) Math.floor((float) (count * this.demand) * this.priceMultiplier));
        cost.m_41764_(Math.max(1, Math.min(count + demandDiff + this.specialPriceDiff, cost.m_41741_())));
        return cost;
    }

    /** getCostB */
    public ItemStack m_45364_() {
        return this.costB;
    }

    /** getResult */
    public ItemStack m_45368_() {
        return this.result;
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

    /** increaseUses */
    public void m_45374_() {
        ++this.uses;
    }

    /** getDemand */
    public int m_45375_() {
        return this.demand;
    }

    /** resetSpecialPriceDiff */
    public void m_45376_() {
        this.specialPriceDiff = 0;
    }

    /** addToSpecialPriceDiff */
    public void m_45353_(int add) {
        this.specialPriceDiff += add;
    }

    /** getSpecialPriceDiff */
    public int m_45378_() {
        return this.specialPriceDiff;
    }

    /** isOutOfStock */
    public boolean m_45380_() {
        return this.uses >= this.maxUses;
    }

    /** resetUses */
    public void m_45381_() {
        this.uses = 0;
    }

    /** getXp */
    public int m_45379_() {
        return this.xp;
    }

    /** getPriceMultiplier */
    public float m_45377_() {
        return this.priceMultiplier;
    }
}
