package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Skeleton horseman familiar; its ambient and hurt sounds are the skeleton horse's, while its
 * death sound is the rider's.
 */
public class FamiliarSkeletonHorsemanEntity extends BaseFamiliarEntity {

    public FamiliarSkeletonHorsemanEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so one clip plays both idle and moving.
        return "familiar_skeleton_horseman_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_skeleton_horseman_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // Ambient and hurt match FamiliarSkeletonHorseEntity field for field. Only the death sound
        // departs from the mount.
        return SoundEvents.f_12425_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12427_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        // Like the other jockeys, the death sound is the rider's (the skeleton), not the mount's.
        return SoundEvents.f_12424_;
    }
}
