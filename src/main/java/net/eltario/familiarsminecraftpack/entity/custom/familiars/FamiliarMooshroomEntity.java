/*
 * Overrides BaseFamiliarEntity hooks with constant values for a familiar: an animation file shared
 * by idle and moving, ambient, hurt and death SoundEvents constants, and X, Y and Z offsets of
 * -1.0, 1.3 and 1.3. No instance state is introduced.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarMooshroomEntity extends BaseFamiliarEntity {

    public FamiliarMooshroomEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The unchecked raw cast turns the wildcard-typed EntityType into an argument the base
        // constructor accepts.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_mooshroom_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Returns the idle file name, so movement plays the same animation.
        return "familiar_mooshroom_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11830_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11832_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11831_;
    }

    @Override
    protected double getXOffset() {
        return -1.0;
    }

    @Override
    protected double getYOffset() {
        return 1.3;
    }

    @Override
    protected double getZOffset() {
        return 1.3;
    }
}
