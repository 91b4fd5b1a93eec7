// Stand-in for Minecraft (net.minecraft): moves a mob straight toward its wanted position (no physics, no pathfinding).

package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl implements Control {
    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected float f_24979_;
    protected MoveControl.Operation f_24981_ = MoveControl.Operation.WAIT;

    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** hasWanted */
    public boolean m_24995_() {
        return this.f_24981_ == MoveControl.Operation.MOVE_TO;
    }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        if (this.f_24981_ != MoveControl.Operation.JUMPING) {
            this.f_24981_ = MoveControl.Operation.MOVE_TO;
        }
    }

    /**
     * tick: while MOVE_TO, turns the mob toward the wanted position and steps it there by
     * speed modifier times its movement speed; WAIT once reached. No collision, no gravity.
     */
    public void m_8126_() {
        if (this.f_24981_ == MoveControl.Operation.MOVE_TO) {
            double dx = this.f_24975_ - this.f_24974_.m_20185_();
            double dy = this.f_24976_ - this.f_24974_.m_20186_();
            double dz = this.f_24977_ - this.f_24974_.m_20189_();
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (dist < 1.0E-3D) {
                this.f_24974_.m_21564_(0.0F);
                this.f_24981_ = MoveControl.Operation.WAIT;
                return;
            }
            float yRot = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
            this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), yRot, 90.0F));
            float speed = (float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_));
            this.f_24974_.m_7910_(speed);
            // Minecraft's MoveControl drops back to WAIT at the start of each MOVE_TO tick and
            // only sets the speed for the mob's own physics to use. This stub moves the mob
            // itself, by speed blocks a tick but never past the spot, and keeps MOVE_TO until it
            // arrives.
            double step = Math.min(dist, Math.max(speed, 0.0F));
            this.f_24974_.m_6034_(this.f_24974_.m_20185_() + dx / dist * step,
                    this.f_24974_.m_20186_() + dy / dist * step,
                    this.f_24974_.m_20189_() + dz / dist * step);
            if (step >= dist) {
                this.f_24981_ = MoveControl.Operation.WAIT;
            }
        } else if (this.f_24981_ == MoveControl.Operation.STRAFE) {
            this.f_24974_.m_7910_((float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_)));
            this.f_24974_.m_21564_(this.f_24979_);
            this.f_24981_ = MoveControl.Operation.WAIT;
        } else {
            this.f_24974_.m_21564_(0.0F);
        }
    }

    /** rotlerp: turns from one angle toward another by at most maxTurn degrees. */
    protected float m_24991_(float from, float to, float maxTurn) {
        float diff = to - from;
        while (diff < -180.0F) {
            diff += 360.0F;
        }
        while (diff >= 180.0F) {
            diff -= 360.0F;
        }
        diff = Math.max(-maxTurn, Math.min(maxTurn, diff));
        float result = from + diff;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    /** getWantedX */
    public double m_25000_() {
        return this.f_24975_;
    }

    /** getWantedY */
    public double m_25001_() {
        return this.f_24976_;
    }

    /** getWantedZ */
    public double m_25002_() {
        return this.f_24977_;
    }
}
