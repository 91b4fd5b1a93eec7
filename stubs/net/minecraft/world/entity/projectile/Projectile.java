// Stand-in for Minecraft (net.minecraft): a projectile: its owner; moves by its motion each tick (no physics) and hits what it reaches.

package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_5602_(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_142081_();
    }

    /** getOwner */
    @Nullable
    public Entity m_37282_() {
        return this.cachedOwner;
    }

    /** shoot: sets the motion toward (x, y, z) at that speed (inaccuracy ignored: no randomness in aim here). */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        this.m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180D / Math.PI)));
        this.m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * (180D / Math.PI)));
    }

    /** canHitEntity: not spectators, not dead, not its owner's mount. */
    protected boolean m_5603_(Entity entity) {
        if (entity.m_5833_() || !entity.m_6084_() || entity == this) {
            return false;
        }
        // Here the owner is spared for 5 ticks; Minecraft spares it until the projectile leaves
        // the owner's box.
        return entity != this.m_37282_() || this.f_19797_ > 5;
    }

    /** onHit: what happens at impact (entity or block); subclasses act in onHitEntity. */
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            this.m_5790_(entityHit);
        } else if (result instanceof BlockHitResult blockHit) {
            this.m_8060_(blockHit);
        }
    }

    /** onHitBlock */
    protected void m_8060_(BlockHitResult result) {
    }

    /** onHitEntity */
    protected void m_5790_(EntityHitResult result) {
    }

    /**
     * Moves by the motion for one tick; the first entity it can hit along the way is hit, after
     * Forge's ProjectileImpactEvent (a cancelled event lets the projectile fly on).
     */
    protected void moveAndHit() {
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        // Only entities are traced here; Minecraft's projectiles also hit blocks.
        Entity hit = ProjectileUtil.firstAlong(this, from, motion, this::m_5603_);
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (hit != null && !this.m_146910_()) {
            HitResult result = new EntityHitResult(hit);
            if (!MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result))) {
                this.m_6532_(result);
            }
        }
    }

    /** updateRotation: turns the projectile to face where it is moving. */
    protected void m_37283_() {
        Vec3 motion = this.m_20184_();
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        this.m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * (180D / Math.PI)));
        this.m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180D / Math.PI)));
    }
}
