// Stand-in for Minecraft (net.minecraft): a ghast's fireball: hits for 6 and explodes with its power.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends Fireball {
    public int f_37197_ = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.f_20463_, shooter, dx, dy, dz, level);
        this.f_37197_ = explosionPower;
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        result.m_82443_().m_6469_(fireballDamage(), 6.0F);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.f_19853_.f_46443_) {
            // Minecraft sets fire and breaks blocks when the mobGriefing game rule allows; this
            // stub never does either.
            this.f_19853_.m_46518_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), (float) this.f_37197_, false, net.minecraft.world.level.Explosion.BlockInteraction.NONE);
            this.m_146870_();
        }
    }
}
