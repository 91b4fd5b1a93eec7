// Stand-in for Minecraft (net.minecraft): a blaze's fireball: hits for 5 and sets the target on fire.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SmallFireball extends Fireball {

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, double x, double y, double z, double dx, double dy, double dz) {
        super(EntityType.f_20527_, x, y, z, dx, dy, dz, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        int fire = target.m_20094_();
        target.m_20254_(5);
        if (!target.m_6469_(fireballDamage(), 5.0F)) {
            target.m_7311_(fire);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        // Minecraft also lights fire on a struck block (for mobs, when mobGriefing allows); this
        // stub places none.
        super.m_6532_(result);
        this.m_146870_();
    }
}
