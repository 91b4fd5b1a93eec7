// Stand-in for Minecraft (net.minecraft): the milk bucket, drunk over time.

package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties properties) {
        super(properties);
    }

    /** getUseDuration: drinking takes 32 ticks. */
    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    /**
     * finishUsingItem: the milk cures the drinker of its effects and is used up (unless a player in
     * creative mode drank it), leaving an empty bucket.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        if (!level.f_46443_) {
            user.m_21219_();
        }
        useUp(stack, user);
        return stack.m_41619_() ? new ItemStack(Items.f_42446_) : stack;
    }
}
