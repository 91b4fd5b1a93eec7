/*
 * Declares a familiar that uses the rabbit idle animation file for idle and moving alike, gives
 * the base class three fixed sound constants, and replaces its X, Y and Z offsets with -1.0, 1.3
 * and 1.3.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarRabbitEntity extends BaseFamiliarEntity {
    public FamiliarRabbitEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_rabbit_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_rabbit_idle.animation"; // Same as idle
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12297_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12353_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12352_;
    }

    @Override
    protected double getXOffset() {
        return -1.0D;
    }

    @Override
    protected double getYOffset() {
        return 1.3D;
    }

    @Override
    protected double getZOffset() {
        return 1.3D;
    }
}
