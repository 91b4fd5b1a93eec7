// Stand-in for Minecraft (net.minecraft): the potion kept in a stack's tag (as "Potion").

package net.minecraft.world.item.alchemy;

import net.minecraft.world.item.ItemStack;

public class PotionUtils {

    /** setPotion: records the potion's id in the stack's tag and returns the stack. */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        if (potion == Potions.f_43598_) {
            stack.m_41749_("Potion");
        } else {
            stack.m_41784_().m_128359_("Potion", String.valueOf(potion.getRegistryName()));
        }
        return stack;
    }
}
