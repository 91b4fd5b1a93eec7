/*
 * Declares this effect's enchantment sets per equipment slot for the factory base, which is told
 * to use them because hasEnchantments returns true. Each getter builds a new HashMap on every
 * call, so a caller that changes one result does not affect later calls. f_44986_ at level 3
 * appears in all five maps, and f_44962_ at level 1 in all four armor maps.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.eltario.factory.MobEffectFactory;

public class MilitaryMightEffect extends MobEffectFactory {

    public MilitaryMightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:military_might";
    }

    @Override
    protected boolean hasEnchantments() {
        return true;
    }

    /**
     * Four entries: f_44959_ at 1, f_44960_ at 3, f_44961_ at 4, and the shared f_44986_ at 3.
     */
    @Override
    protected Map<Enchantment, Integer> getCrossbowEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44959_, 1);
        enchantments.put(Enchantments.f_44960_, 3);
        enchantments.put(Enchantments.f_44961_, 4);
        enchantments.put(Enchantments.f_44986_, 3);
        return enchantments;
    }

    /**
     * Five entries, the most of any slot alongside boots, adding f_44970_ at 3 and f_44971_ at 1
     * to the armor base.
     */
    @Override
    protected Map<Enchantment, Integer> getHelmetEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44968_, 4);
        enchantments.put(Enchantments.f_44986_, 3);
        enchantments.put(Enchantments.f_44962_, 1);
        enchantments.put(Enchantments.f_44970_, 3);
        enchantments.put(Enchantments.f_44971_, 1);
        return enchantments;
    }

    /**
     * The armor base plus f_44969_ at 4 and f_44972_ at 3, for four entries.
     */
    @Override
    protected Map<Enchantment, Integer> getChestplateEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44969_, 4);
        enchantments.put(Enchantments.f_44986_, 3);
        enchantments.put(Enchantments.f_44962_, 1);
        enchantments.put(Enchantments.f_44972_, 3);
        return enchantments;
    }

    /**
     * The smallest map, with three entries: f_44966_ at 4 and the two shared entries.
     */
    @Override
    protected Map<Enchantment, Integer> getLeggingsEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44966_, 4);
        enchantments.put(Enchantments.f_44986_, 3);
        enchantments.put(Enchantments.f_44962_, 1);
        return enchantments;
    }

    /**
     * Five entries: f_44965_ at 4 and the shared pair, plus f_44973_ and f_44976_, both at 3.
     */
    @Override
    protected Map<Enchantment, Integer> getBootsEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44965_, 4);
        enchantments.put(Enchantments.f_44986_, 3);
        enchantments.put(Enchantments.f_44962_, 1);
        enchantments.put(Enchantments.f_44973_, 3);
        enchantments.put(Enchantments.f_44976_, 3);
        return enchantments;
    }
}
