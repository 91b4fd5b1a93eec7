/*
 * Familiar on BaseFamiliarEntity that supplies one animation name for idle and moving and three
 * SoundEvents constants, the same three that FamiliarCowEntity returns; it adds no offsets or
 * state.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarBrownMooshroomEntity extends BaseFamiliarEntity {

    /**
     * Forwards both arguments to BaseFamiliarEntity without change.
     */
    public FamiliarBrownMooshroomEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_brown_mooshroom_idle.animation";
    }

    /**
     * Matches the idle name, so one animation serves both states.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_brown_mooshroom_idle.animation";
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

}
