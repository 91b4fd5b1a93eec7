/*
 * Supplies the base familiar class with one animation file name, three SoundEvents constants and
 * fixed X, Y and Z offsets. Every hook returns a constant, so repeated calls always give the same
 * result, and the class keeps no state of its own.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarWitchEntity extends BaseFamiliarEntity {
    public FamiliarWitchEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_witch_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Same file as getIdleAnimationName, so moving shows the idle animation.
        return "familiar_witch_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12548_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12552_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12550_;
    }

    @Override
    protected double getXOffset() {
        // The offsets -1, 1.3 and 1.3 replace the base class's versions. The wolf, zombie, zombie
        // villager, NaviEntity and OneUpEntity classes use the same three values.
        return -1;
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
