// Stand-in for Minecraft (net.minecraft): a potion kind.

package net.minecraft.world.item.alchemy;

import net.minecraftforge.registries.ForgeRegistryEntry;

public class Potion extends ForgeRegistryEntry<Potion> {
    public Potion() {
    }

    @Override
    public String toString() {
        return "Potion{" + this.getRegistryName() + "}";
    }
}
