// Stand-in for Minecraft (net.minecraft): helpers to make the arrow a mob shoots.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ProjectileUtil {
    /** getMobArrow: a plain arrow from the shooter, its damage set from how far the bow was drawn. */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack arrowStack, float power) {
        Arrow arrow = new Arrow(shooter.f_19853_, shooter);
        arrow.m_36878_(arrowStack);
        arrow.m_36745_(shooter, power);
        return arrow;
    }

    /** A mob's ranged attack: looses a plain arrow at the target, aimed a little above it for the drop. */
    public static void shootArrowAt(LivingEntity shooter, LivingEntity target, float power) {
        AbstractArrow arrow = m_37300_(shooter, new ItemStack(Items.f_42412_), power);
        double dx = target.m_20185_() - shooter.m_20185_();
        double dz = target.m_20189_() - shooter.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 0.0F);
        shooter.f_19853_.m_7967_(arrow);
    }
}
