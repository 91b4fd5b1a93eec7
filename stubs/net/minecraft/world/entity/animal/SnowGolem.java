// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class SnowGolem extends AbstractGolem implements RangedAttackMob {

    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: throws a snowball at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        Snowball snowball = new Snowball(this.f_19853_, this);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - snowball.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The spread argument is zero, so the snowball flies dead straight and no sound plays;
        // Minecraft adds random spread and plays a shooting sound.
        snowball.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 0.0F);
        this.f_19853_.m_7967_(snowball);
    }
}
