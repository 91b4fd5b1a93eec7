/*
 * Familiar on BaseFamiliarEntity with one animation name for idle and moving, offsets -1.0, 1.3
 * and 1.3, and sound constants where ambient and hurt are both f_11836_.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarCreeperEntity extends BaseFamiliarEntity {

    public FamiliarCreeperEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_creeper_idle.animation";
    }

    /**
     * Returns the idle name, so moving has no separate animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_creeper_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11836_;
    }

    /**
     * Same constant as the ambient sound, so being hurt sounds like the idle call.
     */
    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11836_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11835_;
    }

    /**
     * Base offsets are replaced; FamiliarBlazeEntity shows such offsets going to
     * updatePositionRelativeToPlayer.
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
