/*
 * Familiar on BaseFamiliarEntity that returns one animation name for idle and moving and three
 * SoundEvents constants; the base offsets are left in place.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarDonkeyEntity extends BaseFamiliarEntity {

    /**
     * Passes both arguments through to BaseFamiliarEntity; no fields are set.
     */
    public FamiliarDonkeyEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_donkey_idle.animation";
    }

    /**
     * Reuses the idle name, so no distinct moving animation exists.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_donkey_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11809_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11814_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11812_;
    }
}
