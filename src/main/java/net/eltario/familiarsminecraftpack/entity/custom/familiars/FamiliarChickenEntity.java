/*
 * Familiar on BaseFamiliarEntity that returns fixed values: one animation name for both states,
 * three SoundEvents constants, and offsets -1.0, 1.3 and 1.3 on X, Y and Z.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarChickenEntity extends BaseFamiliarEntity {

    public FamiliarChickenEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_chicken_idle.animation";
    }

    /**
     * Reuses the idle name, so there is no distinct moving animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_chicken_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11750_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11753_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11751_;
    }

    /**
     * These overrides replace the base offsets; in FamiliarBlazeEntity such offsets are the x, y
     * and z inputs to updatePositionRelativeToPlayer.
     */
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
