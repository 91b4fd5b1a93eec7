/*
 * Gives the base familiar class one animation file name for idle and moving, and three different
 * SoundEvents constants for ambient, hurt and death. Nothing is stored, and the X, Y and Z offsets
 * are inherited from the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarZoglinEntity extends BaseFamiliarEntity {
    public FamiliarZoglinEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast strips the wildcard from the entity type before it reaches the superclass
        // constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_zoglin_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Same string as the idle name, so both lookups load one animation.
        return "familiar_zoglin_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12592_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12596_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12595_;
    }
}
