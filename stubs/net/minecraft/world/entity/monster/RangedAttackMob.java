// Stand-in for Minecraft (net.minecraft): a mob that attacks from range.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {

    /** Fires at the target; the float is how far the draw/charge got (0..1). */
    void m_6504_(LivingEntity target, float power);
}
