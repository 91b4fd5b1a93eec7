/*
 * Familiar on BaseFamiliarEntity returning fixed resources: one animation name for idle and
 * moving, three SoundEvents constants, and X, Y and Z offsets of -1.0, 1.3 and 1.3.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarDrownedEntity extends BaseFamiliarEntity {

    public FamiliarDrownedEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_drowned_idle.animation";
    }

    /**
     * Returns the idle name, so moving shows the idle animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_drowned_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11815_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11819_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11817_;
    }

    /**
     * These overrides replace the base offsets; FamiliarBlazeEntity shows offsets like these
     * passed to updatePositionRelativeToPlayer as x, y and z.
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
