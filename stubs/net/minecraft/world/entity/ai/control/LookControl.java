// Stand-in for Minecraft (net.minecraft): turns a mob's head toward where it wants to look.

package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl implements Control {
    protected final Mob f_24937_;
    protected float f_24938_;
    protected float f_24939_;
    protected boolean f_24940_;
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(Entity, yMax, xMax): at the entity's eyes. */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        double y = entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_142469_().f_82289_ + entity.m_142469_().f_82292_) / 2.0D;
        this.m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
    }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z) {
        this.m_24950_(x, y, z, 10.0F, (float) this.f_24937_.m_8132_());
    }

    /** setLookAt(x, y, z, yMax, xMax) */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.f_24940_ = true;
    }

    /** tick: turns head yaw and pitch toward the wanted point (at most yMax/xMax degrees a tick). */
    public void m_8128_() {
        // With no point set, this stub returns and leaves the head as it is; Minecraft's
        // LookControl instead turns the head back toward the body's rotation on such ticks.
        if (!this.f_24940_) {
            return;
        }
        this.f_24940_ = false;
        double dx = this.f_24941_ - this.f_24937_.m_20185_();
        double dy = this.f_24942_ - this.f_24937_.m_20188_();
        double dz = this.f_24943_ - this.f_24937_.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dx) > 1.0E-5D || Math.abs(dz) > 1.0E-5D) {
            float wantedY = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
            this.f_24937_.f_20885_ = this.rotateTowards(this.f_24937_.f_20885_, wantedY, this.f_24938_);
        }
        float wantedX = (float) (-(Math.atan2(dy, horizontal) * (180D / Math.PI)));
        this.f_24937_.m_146926_(this.rotateTowards(this.f_24937_.m_146909_(), wantedX, this.f_24939_));
    }

    protected float rotateTowards(float from, float to, float maxDelta) {
        float diff = to - from;
        while (diff < -180.0F) {
            diff += 360.0F;
        }
        while (diff >= 180.0F) {
            diff -= 360.0F;
        }
        return from + Math.max(-maxDelta, Math.min(maxDelta, diff));
    }
}
