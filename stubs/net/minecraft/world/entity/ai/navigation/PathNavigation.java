// Stand-in for Minecraft (net.minecraft): a mob's navigation, plainly a straight line to a point or entity (no pathfinding).

package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private boolean active;
    private double targetX;
    private double targetY;
    private double targetZ;
    private Entity targetEntity;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** moveTo(x, y, z, speed): heads for that point; true when a way was found (always, here). */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.f_26497_ = speed;
        this.active = true;
        this.f_26494_.m_21566_().m_6849_(x, y, z, speed);
        return true;
    }

    /** moveTo(entity, speed): heads for the entity, following it while it moves. */
    public boolean m_5624_(Entity entity, double speed) {
        this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        this.targetEntity = entity;
        return true;
    }

    /** setSpeedModifier */
    public void m_26517_(double speed) {
        this.f_26497_ = speed;
    }

    /** tick: follows a moving target and ends when the mob got there. */
    public void m_7638_() {
        if (!this.active) {
            return;
        }
        if (this.targetEntity != null) {
            if (this.targetEntity.m_146910_()) {
                this.m_26573_();
                return;
            }
            this.targetX = this.targetEntity.m_20185_();
            this.targetY = this.targetEntity.m_20186_();
            this.targetZ = this.targetEntity.m_20189_();
        }
        double dx = this.targetX - this.f_26494_.m_20185_();
        double dy = this.targetY - this.f_26494_.m_20186_();
        double dz = this.targetZ - this.f_26494_.m_20189_();
        double reach = Math.max(this.f_26494_.m_20205_(), 0.5F);
        if (this.targetEntity != null) {
            reach += this.targetEntity.m_20205_() / 2.0F;
        }
        if (dx * dx + dy * dy + dz * dz <= reach * reach) {
            this.m_26573_();
        } else {
            this.f_26494_.m_21566_().m_6849_(this.targetX, this.targetY, this.targetZ, this.f_26497_);
        }
    }

    /** isDone */
    public boolean m_26571_() {
        return !this.active;
    }

    /** isInProgress */
    public boolean m_26572_() {
        return this.active;
    }

    /** isStuck: never, without blocks in the way. */
    public boolean m_26577_() {
        return false;
    }

    /** stop: the mob also stops stepping toward the old target. */
    public void m_26573_() {
        boolean wasActive = this.active;
        this.active = false;
        this.targetEntity = null;
        // Minecraft's stop only drops the path; this stub also tells the move control to stand
        // still.
        if (wasActive) {
            this.f_26494_.m_21566_().m_6849_(this.f_26494_.m_20185_(), this.f_26494_.m_20186_(), this.f_26494_.m_20189_(), 0.0D);
        }
    }

    /** setCanFloat */
    public void m_7008_(boolean canFloat) {
    }
}
