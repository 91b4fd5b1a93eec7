/*
 * Feeds the base familiar class a single animation file name and three distinct SoundEvents
 * constants for the ambient, hurt and death hooks. The class stores nothing itself and leaves the
 * X, Y and Z offsets to the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarWitherSkeletonEntity extends BaseFamiliarEntity {
    public FamiliarWitherSkeletonEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The cast to the raw EntityType means the wildcard bound is not checked against the
        // superclass parameter.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_wither_skeleton_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Moving reuses the idle file name, so one animation covers both states.
        return "familiar_wither_skeleton_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12559_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12561_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12560_;
    }
}
