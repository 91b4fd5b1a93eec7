/*
 * Sets a familiar's animation file, its ambient, hurt and death SoundEvents constants, and an
 * offset of -1.0, 1.3 and 1.3 by overriding BaseFamiliarEntity hooks. Every method returns a
 * constant, so results never vary between calls or instances.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarGuardianEntity extends BaseFamiliarEntity {

    public FamiliarGuardianEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The unchecked raw cast passes the wildcard-typed EntityType through to the base
        // constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_guardian_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Returns the idle file, so moving gets no animation of its own.
        return "familiar_guardian_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11999_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12005_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12002_;
    }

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
