// Stand-in for Minecraft (net.minecraft): trade listings by profession and level, and the wandering trader's.

package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * The tables are fixed: armorer, toolsmith and weaponsmith each get the same single listing per
 * level, other professions have no entry, and the wandering trader has three common listings and
 * one rare one, far fewer than Minecraft's.
 */
public class VillagerTrades {
    /** TRADES: by profession, by level (1..5). */
    public static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> f_35627_ = new HashMap<>();
    /** WANDERING_TRADER_TRADES: level 1 (common) and 2 (rare). */
    public static final Int2ObjectMap<VillagerTrades.ItemListing[]> f_35628_ = new Int2ObjectOpenHashMap<>();

    static {
        f_35628_.put(1, new VillagerTrades.ItemListing[] {
                new ItemsForEmeralds(Items.f_42410_, 1, 3, 8),
                new ItemsForEmeralds(Items.f_42413_, 1, 4, 8),
                new ItemsForEmeralds(Items.f_42412_, 1, 8, 8)});
        f_35628_.put(2, new VillagerTrades.ItemListing[] {
                new ItemsForEmeralds(Items.f_42415_, 5, 1, 4)});
        for (VillagerProfession profession : new VillagerProfession[] {VillagerProfession.f_35586_, VillagerProfession.f_35598_, VillagerProfession.f_35599_}) {
            Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = new Int2ObjectOpenHashMap<>();
            byLevel.put(1, new VillagerTrades.ItemListing[] {new EmeraldForItems(Items.f_42413_, 15, 16, 2)});
            byLevel.put(2, new VillagerTrades.ItemListing[] {new EmeraldForItems(Items.f_42416_, 4, 12, 10)});
            byLevel.put(3, new VillagerTrades.ItemListing[] {new ItemsForEmeralds(Items.f_42384_, 2, 1, 12)});
            byLevel.put(4, new VillagerTrades.ItemListing[] {new ItemsForEmeralds(Items.f_42386_, 3, 1, 12)});
            byLevel.put(5, new VillagerTrades.ItemListing[] {new ItemsForEmeralds(Items.f_42390_, 13, 1, 3)});
            f_35627_.put(profession, byLevel);
        }
    }

    /** A listing that makes an offer for a trader. */
    public interface ItemListing {
        /** getOffer */
        @Nullable
        MerchantOffer m_5670_(Entity trader, Random random);
    }

    /** Sells count of an item for emeralds. */
    static class ItemsForEmeralds implements ItemListing {
        private final Item item;
        private final int emeraldCost;
        private final int count;
        private final int maxUses;

        ItemsForEmeralds(Item item, int emeraldCost, int count, int maxUses) {
            this.item = item;
            this.emeraldCost = emeraldCost;
            this.count = count;
            this.maxUses = maxUses;
        }

        @Override
        public MerchantOffer m_5670_(Entity trader, Random random) {
            // Each offer here grants 1 villager xp, whereas Minecraft's listing takes that xp as a
            // parameter.
            return new MerchantOffer(new ItemStack(Items.f_42616_, this.emeraldCost), new ItemStack(this.item, this.count), this.maxUses, 1, 0.05F);
        }
    }

    /** Buys count of an item for one emerald. */
    static class EmeraldForItems implements ItemListing {
        private final Item item;
        private final int count;
        private final int maxUses;
        private final int xp;

        EmeraldForItems(Item item, int count, int maxUses, int xp) {
            this.item = item;
            this.count = count;
            this.maxUses = maxUses;
            this.xp = xp;
        }

        @Override
        public MerchantOffer m_5670_(Entity trader, Random random) {
            return new MerchantOffer(new ItemStack(this.item, this.count), new ItemStack(Items.f_42616_), this.maxUses, this.xp, 0.05F);
        }
    }
}
