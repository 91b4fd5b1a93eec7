// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A lingering cloud: after its wait time, every 5 ticks it puts its effects on living entities
 * inside its radius (each at most once per reapplication delay), until its duration is over.
 */
public class AreaEffectCloud extends Entity {
    private Potion potion = Potions.f_43598_;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private ParticleOptions particle = ParticleTypes.f_123799_;
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** getPotion */
    public Potion m_146791_() {
        return potion;
    }

    /** getParticle */
    public ParticleOptions m_19745_() {
        return particle;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19853_.f_46443_) {
            return;
        }
        if (f_19797_ >= waitTime + duration) {
            m_146870_();
            return;
        }
        if (f_19797_ < waitTime || f_19797_ % 5 != 0) {
            return;
        }
        victims.entrySet().removeIf(e -> f_19797_ >= e.getValue());
        // Only the effects list counts here, not the cloud's potion. Minecraft's cloud also
        // applies its potion's effects and empties its victim record when there are none.
        if (effects.isEmpty()) {
            return;
        }
        AABB box = new AABB(m_20185_() - radius, m_20186_() - 0.5, m_20189_() - radius,
            m_20185_() + radius, m_20186_() + 0.5, m_20189_() + radius);
        for (LivingEntity e : f_19853_.m_45976_(LivingEntity.class, box)) {
            if (victims.containsKey(e)) {
                continue;
            }
            double dx = e.m_20185_() - m_20185_();
            double dz = e.m_20189_() - m_20189_();
            // Unlike Minecraft, the radius never shrinks on use, and instantaneous effects are
            // added as instances instead of being applied at once.
            if (dx * dx + dz * dz <= radius * radius) {
                victims.put(e, f_19797_ + reapplicationDelay);
                for (MobEffectInstance inst : effects) {
                    e.m_147207_(new MobEffectInstance(inst), this);
                }
            }
        }
    }
}
