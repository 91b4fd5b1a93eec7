// Stand-in for Minecraft (net.minecraft): helpers to make the arrow a mob shoots.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** getMobArrow: a plain arrow from the shooter, its damage set from how far the bow was drawn. */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack arrowStack, float power) {
        Arrow arrow = new Arrow(shooter.f_19853_, shooter);
        arrow.m_36878_(arrowStack);
        arrow.m_36745_(shooter, power);
        return arrow;
    }
}
