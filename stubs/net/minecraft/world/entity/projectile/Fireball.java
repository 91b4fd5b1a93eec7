// Stand-in for Minecraft (net.minecraft): a fireball.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.IndirectEntityDamageSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile {

    public Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    public Fireball(EntityType<? extends Fireball> type, double x, double y, double z, double dx, double dy, double dz, Level level) {
        super(type, x, y, z, dx, dy, dz, level);
    }

    /** The damage a fireball deals: fire, from the fireball, charged to its owner. */
    protected DamageSource fireballDamage() {
        Entity owner = this.m_37282_();
        // With no owner Minecraft names the source onFire, not fireball; this stub keeps fireball.
        return new IndirectEntityDamageSource("fireball", this, owner == null ? this : owner).m_19383_().m_19366_();
    }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        super(type, shooter, dx, dy, dz, level);
    }
}
