// Stand-in for Minecraft (net.minecraft): a snowball; hurts only blazes (3), others take 0 damage but are hit.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {

    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, LivingEntity shooter) {
        super(EntityType.f_20477_, shooter, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity entity = result.m_82443_();
        int damage = entity instanceof Blaze ? 3 : 0;
        entity.m_6469_(DamageSource.m_19361_(this, this.m_37282_()), (float) damage);
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Minecraft removes it only on the server, after broadcasting a particle event; this stub
        // removes it on both sides.
        this.m_146870_();
    }
}
