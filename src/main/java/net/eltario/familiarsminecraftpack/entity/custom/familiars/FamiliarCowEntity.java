/*
 * Familiar on BaseFamiliarEntity with one animation name for both states and offsets -1.0, 1.3 and
 * 1.3; its three sound constants match those of FamiliarBrownMooshroomEntity.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarCowEntity extends BaseFamiliarEntity {

    public FamiliarCowEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_cow_idle.animation";
    }

    /**
     * Identical to the idle name, so idle and moving share one animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_cow_idle.animation";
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

    /**
     * Replaces the base class offsets; FamiliarBlazeEntity passes offsets like these to
     * updatePositionRelativeToPlayer as its x, y and z.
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
