/*
 * Declares a familiar that uses the panda idle animation file for both its idle and moving states,
 * and gives the base familiar class three fixed SoundEvents constants for its ambient, hurt and
 * death sounds.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarPandaEntity extends BaseFamiliarEntity {
    public FamiliarPandaEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_panda_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_panda_idle.animation"; // Same as idle
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12179_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12186_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12180_;
    }
}
