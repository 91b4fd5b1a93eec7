// Stand-in for Minecraft (net.minecraft): a mob that loads and fires a crossbow.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public interface CrossbowAttackMob extends RangedAttackMob {

    /** setChargingCrossbow */
    void m_6136_(boolean charging);

    /** shootCrossbowProjectile: aims the projectile at the target and lets the mob react. */
    default void m_5811_(LivingEntity target, ItemStack crossbow, Projectile projectile, float projectileAngle) {
        this.m_32322_((LivingEntity) this, target, projectile, projectileAngle, 1.6F);
    }

    /** shootCrossbowProjectile(self, target, projectile, angle, velocity): aims the projectile from self at the target. */
    default void m_32322_(LivingEntity self, LivingEntity target, Projectile projectile, float projectileAngle, float velocity) {
        double dx = target.m_20185_() - self.m_20185_();
        double dz = target.m_20189_() - self.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = target.m_20227_(0.3333333333333333D) - projectile.m_20186_() + horizontal * 0.2D;
        // Ignores the angle and aims exactly; Minecraft turns by the angle and spreads by
        // difficulty.
        projectile.m_6686_(dx, dy, dz, velocity, 0.0F);
    }

    /** onCrossbowAttackPerformed */
    void m_5847_();

    /** performCrossbowAttack: fires at the current target (plainly, an arrow through the ranged attack). */
    default void m_32336_(LivingEntity shooter, float velocity) {
        if (shooter instanceof net.minecraft.world.entity.Mob mob && mob.m_5448_() != null) {
            this.m_6504_(mob.m_5448_(), 1.0F);
        }
        this.m_5847_();
    }
}
