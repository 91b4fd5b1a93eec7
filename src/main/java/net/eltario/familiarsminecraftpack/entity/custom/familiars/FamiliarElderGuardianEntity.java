/*
 * Familiar on BaseFamiliarEntity with fixed resources only: one animation name for idle and
 * moving, three SoundEvents constants, and X, Y and Z offsets of -1.0, 1.3 and 1.3.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarElderGuardianEntity extends BaseFamiliarEntity {


    /**
     * Forwards both arguments to BaseFamiliarEntity without change.
     */
    public FamiliarElderGuardianEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_elder_guardian_idle.animation";
    }

    /**
     * Same as the idle name, so both states share one animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_elder_guardian_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11878_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11884_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11881_;
    }

    /**
     * Replaces the base class offsets; in FamiliarBlazeEntity such offsets become the x, y and z
     * arguments of updatePositionRelativeToPlayer.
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
