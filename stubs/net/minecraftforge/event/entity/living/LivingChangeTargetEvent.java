// Stand-in for Forge (net.minecraftforge.event.entity.living): posted when a mob picks a new target; cancel keeps the old one.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingChangeTargetEvent extends LivingEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget, ILivingTargetType targetType) {
        super(entity);
        this.newTarget = originalTarget;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        /** The mob's attack target ({@code Mob.setTarget}). */
        MOB_TARGET
    }
}
