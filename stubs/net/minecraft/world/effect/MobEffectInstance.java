// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** One effect on one entity: duration in ticks, amplifier (level - 1), flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /**
     * update: merges a new instance of the same effect into this one (a higher amplifier replaces
     * it; the same amplifier with a longer duration extends it). True if anything changed.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // No hidden effect is kept: vanilla resumes the weaker, longer one afterwards.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        // Copies any ambient difference; vanilla is stricter about when ambient changes.
        if (other.ambient != ambient) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /**
     * tick: runs the effect's tick hook when its interval allows, counts down, and says whether the
     * effect is still active.
     */
    public boolean m_19552_(LivingEntity entity, Runnable onChanged) {
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    /** getDescriptionId */
    public String m_19576_() {
        return effect.m_19481_();
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // Orders by duration only; vanilla also weighs ambient.
        return Integer.compare(duration, o.duration);
    }

    @Override
    public String toString() {
        return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
