/*
 * Gives the base familiar class an animation file name, reused for moving, and SoundEvents
 * constants for the ambient, hurt and death hooks. The class stores nothing, and since it does not
 * override the X, Y and Z offsets, the base class's versions are used.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarZombifiedPiglinEntity extends BaseFamiliarEntity {
    public FamiliarZombifiedPiglinEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast drops the wildcard bound on the entity type before the superclass call.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_zombified_piglin_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Identical to the idle name, so one animation file serves both states.
        return "familiar_zombified_piglin_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12610_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12613_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12612_;
    }
}
