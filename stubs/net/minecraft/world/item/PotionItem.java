// Stand-in for Minecraft (net.minecraft): a drinkable potion, its kind kept in the stack's tag.

package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }

    /** getUseDuration: drinking takes 32 ticks. */
    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    /**
     * finishUsingItem: the potion is used up (unless a player in creative mode drank it), leaving a
     * glass bottle. The potion kinds here carry no effects, so none are applied.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        useUp(stack, user);
        // Unlike Minecraft, no bottle is given while potions remain.
        return stack.m_41619_() ? new ItemStack(Items.f_42590_) : stack;
    }
}
