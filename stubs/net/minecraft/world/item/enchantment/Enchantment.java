// Stand-in for Minecraft (net.minecraft): an enchantment kind with its highest level.

package net.minecraft.world.item.enchantment;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Enchantment extends ForgeRegistryEntry<Enchantment> {
    private final int maxLevel;

    public Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    /** getMaxLevel */
    public int m_6586_() {
        return this.maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment{" + this.getRegistryName() + "}";
    }
}
