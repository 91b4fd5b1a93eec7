/*
 * Fills BaseFamiliarEntity hooks with fixed values for a familiar: a shared idle and moving
 * animation name, SoundEvents constants for ambient, hurt and death, and X, Y and Z offsets of
 * -1.0, 1.3 and 1.3. No state is added.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarHuskEntity extends BaseFamiliarEntity {

    public FamiliarHuskEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The unchecked raw cast makes the wildcard EntityType fit the base constructor's
        // parameter.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_husk_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Same file as the idle animation.
        return "familiar_husk_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12043_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12046_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12045_;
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
