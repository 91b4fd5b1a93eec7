// Stand-in for Minecraft (net.minecraft): a wither's skull: hits for 8 (5 if not from a living owner) and explodes a little.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {

    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    public WitherSkull(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.f_20498_, shooter, dx, dy, dz, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        Entity owner = this.m_37282_();
        // Unlike the game, which on a hit by a living owner's skull also withers a living target
        // on normal and hard difficulty and heals the owner on a kill, this stub only deals
        // damage.
        if (owner instanceof LivingEntity living) {
            target.m_6469_(DamageSource.m_19340_(this, living), 8.0F);
        } else {
            target.m_6469_(DamageSource.f_19320_, 5.0F);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.f_19853_.f_46443_) {
            // Blocks are never broken here, while the game breaks them when mob griefing is
            // allowed.
            this.f_19853_.m_46518_(this, this.m_20185_(), this.m_20188_(), this.m_20189_(), 1.0F, false, net.minecraft.world.level.Explosion.BlockInteraction.NONE);
            this.m_146870_();
        }
    }

    private boolean dangerous;

    /** setDangerous */
    public void m_37629_(boolean dangerous) {
        this.dangerous = dangerous;
    }
}
