/*
 * Familiar on BaseFamiliarEntity with one animation name for idle and moving; ambient and hurt
 * sounds are the same constants as FamiliarChickenEntity, but death uses f_12603_.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarChickenJockeyEntity extends BaseFamiliarEntity {

    /**
     * Passes both arguments straight to BaseFamiliarEntity.
     */
    public FamiliarChickenJockeyEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_chicken_jockey_idle.animation";
    }

    /**
     * Same as the idle name, so both states share one animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_chicken_jockey_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11750_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11753_;
    }

    /**
     * The one sound that differs from FamiliarChickenEntity.
     */
    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12603_;
    }

}
