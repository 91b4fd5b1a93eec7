// Stand-in for Minecraft (net.minecraft): an arrow-like projectile: base damage times speed, pickup rule, critical flag.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.IndirectEntityDamageSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractArrow extends Projectile {
    /**
     * Minecraft's enum also has ALLOWED; this stub has only these two.
     */
    public enum Pickup {
        DISALLOWED,
        CREATIVE_ONLY
    }

    public AbstractArrow.Pickup f_36705_ = AbstractArrow.Pickup.DISALLOWED;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private byte pierceLevel;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        this.m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        this.m_5602_(shooter);
    }

    /** setBaseDamage */
    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    /** getBaseDamage */
    public double m_36789_() {
        return this.baseDamage;
    }

    /** setCritArrow */
    public void m_36762_(boolean crit) {
        this.critArrow = crit;
    }

    /** setEnchantmentEffectsFromEntity: plain, the bow's enchantments are read by the shooter. */
    public void m_36745_(LivingEntity shooter, float power) {
        // Minecraft adds a random spread and a difficulty bonus here and applies Power, Punch and
        // Flame; this stub sets a fixed value.
        this.m_36781_(power * 2.0D + 0.5D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.moveAndHit();
        this.m_20256_(this.m_20184_().m_82490_(0.99D).m_82520_(0.0D, -0.05D, 0.0D));
    }

    /** onHitEntity: hurts by speed times base damage (rounded up), plus a half more if critical. */
    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity target = result.m_82443_();
        double speed = this.m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * this.baseDamage, 0.0D));
        if (this.critArrow) {
            damage += this.f_19796_.nextInt(damage / 2 + 2);
        }
        Entity owner = this.m_37282_();
        DamageSource source = new IndirectEntityDamageSource("arrow", this, owner == null ? this : owner).m_19366_();
        // A refused hit leaves the arrow flying here; Minecraft bounces it back slowly.
        if (target.m_6469_(source, (float) damage) && this.pierceLevel <= 0) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
    }
}
