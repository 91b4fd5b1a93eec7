// Stand-in for Forge (net.minecraftforge.event.entity.living): posted when a mob picks a new target; it may be changed, cancel keeps the old one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private final ILivingTargetType targetType;
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(LivingEntity newTarget) {
        this.newTarget = newTarget;
    }

    public LivingEntity getOriginalTarget() {
        return originalTarget;
    }

    public ILivingTargetType getTargetType() {
        return targetType;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        /** The mob's attack target ({@code Mob.setTarget}). */
        MOB_TARGET,
        /** A target chosen through the brain's memory. */
        BEHAVIOR_TARGET
    }
}
