/*
 * Familiar on BaseFamiliarEntity that returns fixed resources: one animation name for idle and
 * moving, three SoundEvents constants, and X, Y and Z offsets of -1.0, 1.3 and 1.3.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarCatEntity extends BaseFamiliarEntity {

    public FamiliarCatEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_cat_idle.animation";
    }

    /**
     * Same string as the idle animation, so the moving state has no animation of its own.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_cat_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11785_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11791_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11787_;
    }

    /**
     * Replaces the base class offsets; FamiliarBlazeEntity shows offsets of this kind reaching
     * updatePositionRelativeToPlayer as its x, y and z arguments.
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
