/*
 * Hands the base familiar class one animation file name, used for both idle and moving, plus
 * SoundEvents constants for the ambient, hurt and death hooks. No state is kept here, and the X, Y
 * and Z offsets come from the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarWitherEntity extends BaseFamiliarEntity {
    public FamiliarWitherEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw EntityType cast removes the wildcard parameter before the superclass call.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_wither_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_wither_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12554_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12557_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        // Returns the same constant as getCustomHurtSound, so hurt and death play one sound event.
        return SoundEvents.f_12557_;
    }
}
