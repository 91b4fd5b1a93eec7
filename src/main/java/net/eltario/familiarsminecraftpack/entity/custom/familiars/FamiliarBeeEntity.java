/*
 * Familiar on BaseFamiliarEntity that returns fixed values only: one animation name for idle and
 * moving, three SoundEvents constants, and offsets -1.0, 1.3 and 1.3 on X, Y and Z.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarBeeEntity extends BaseFamiliarEntity {

    public FamiliarBeeEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_bee_idle.animation";
    }

    /**
     * Returns the idle name again, so both states share one animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_bee_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11691_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11741_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11740_;
    }

    /**
     * Overrides the base offsets; FamiliarBlazeEntity shows offsets like these being passed to
     * updatePositionRelativeToPlayer as x, y and z.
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
