/*
 * Supplies fixed values to the BaseFamiliarEntity hooks: an animation file name, three SoundEvents
 * constants for ambient, hurt and death, and X, Y and Z offsets. Every override returns a
 * constant, so the class keeps no state of its own.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarEnderDragonEntity extends BaseFamiliarEntity {

    public FamiliarEnderDragonEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast drops the wildcard type so the base constructor accepts the argument as an
        // unchecked conversion.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_ender_dragon_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Returns the idle file name, so moving and idle name one animation.
        return "familiar_ender_dragon_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11890_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11895_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11891_;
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
