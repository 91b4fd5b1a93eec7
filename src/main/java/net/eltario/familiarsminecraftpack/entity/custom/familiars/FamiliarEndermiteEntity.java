/*
 * Gives BaseFamiliarEntity one animation file name for both idle and moving, plus three
 * SoundEvents constants for ambient, hurt and death. The offsets are not overridden, so whatever
 * the base class returns for them applies here.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarEndermiteEntity extends BaseFamiliarEntity {

    public FamiliarEndermiteEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // An unchecked raw cast makes the wildcard EntityType fit the base constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_endermite_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Matches the idle name.
        return "familiar_endermite_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11853_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11855_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11854_;
    }
}
