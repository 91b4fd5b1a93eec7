/*
 * Familiar built on BaseFamiliarEntity that only supplies fixed resources: one animation name for
 * both idle and moving, and three SoundEvents constants for ambient, hurt and death sounds.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarAxolotlEntity extends BaseFamiliarEntity {

    /**
     * Passes both arguments unchanged to BaseFamiliarEntity; this class keeps no fields of its
     * own.
     */
    public FamiliarAxolotlEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_axolotl_idle.animation";
    }

    /**
     * Returns the same string as getIdleAnimationName, so idle and moving both use one animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_axolotl_idle.animation";
    }


    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_144065_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_144063_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_144062_;
    }

}
