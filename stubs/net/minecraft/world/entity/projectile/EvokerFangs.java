// Stand-in for Minecraft (net.minecraft): evoker fangs: after a warmup they bite living entities standing in them for 6, then vanish.

package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    /**
     * Stays 0 in this stub, which has no constructor setting a warmup, unlike Minecraft's.
     */
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    private int lifeTicks = 22;
    @Nullable
    private LivingEntity owner;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    /** setOwner */
    public void m_36938_(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    /** getOwner */
    @Nullable
    public LivingEntity m_36947_() {
        return this.owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--this.warmupDelayTicks < 0) {
            if (this.warmupDelayTicks == -8) {
                for (LivingEntity target : this.f_19853_.m_45976_(LivingEntity.class, this.m_142469_().m_82377_(0.2D, 0.0D, 0.2D))) {
                    this.m_19716_(target);
                }
            }
            if (!this.sentSpikeEvent) {
                // Minecraft also broadcasts an entity event here that starts the bite on clients;
                // this stub only sets the flag.
                this.sentSpikeEvent = true;
            }
            if (--this.lifeTicks < 0) {
                this.m_146870_();
            }
        }
    }

    /** getAnimationProgress: how far the bite has gone (0..1), once the warmup is over. */
    public float m_36936_(float partialTicks) {
        if (!this.sentSpikeEvent) {
            return 0.0F;
        }
        int i = this.lifeTicks - 2;
        return i <= 0 ? 1.0F : 1.0F - ((float) i - partialTicks) / 20.0F;
    }

    /** dealDamageTo */
    protected void m_19716_(LivingEntity target) {
        LivingEntity caster = this.m_36947_();
        if (target.m_6084_() && !target.m_20147_() && target != caster) {
            if (caster == null) {
                target.m_6469_(DamageSource.f_19319_, 6.0F);
            } else if (!caster.m_7307_(target)) {
                target.m_6469_(DamageSource.m_19367_(this, caster), 6.0F);
            }
        }
    }
}
