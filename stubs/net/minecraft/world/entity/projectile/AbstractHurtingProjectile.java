// Stand-in for Minecraft (net.minecraft): a projectile pushed by a constant power each tick (fireballs, skulls), no gravity.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z,
                                     double dx, double dy, double dz, Level level) {
        this(type, level);
        this.m_7678_(x, y, z, this.m_146908_(), this.m_146909_());
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length != 0.0D) {
            this.f_36813_ = dx / length * 0.1D;
            this.f_36814_ = dy / length * 0.1D;
            this.f_36815_ = dz / length * 0.1D;
        }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter,
                                     double dx, double dy, double dz, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), dx, dy, dz, level);
        this.m_5602_(shooter);
        this.m_19915_(shooter.m_146908_(), shooter.m_146909_());
    }

    /** getInertia */
    protected float m_6884_() {
        return 0.95F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.moveAndHit();
        // Minecraft uses 0.8 instead while in water; this stub always takes the method's value.
        float inertia = this.m_6884_();
        this.m_20256_(this.m_20184_().m_82520_(this.f_36813_, this.f_36814_, this.f_36815_).m_82490_(inertia));
    }
}
