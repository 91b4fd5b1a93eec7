/*
 * Returns fixed values to the base familiar class: one animation file name for idle and moving,
 * three different SoundEvents constants for ambient, hurt and death, and X, Y and Z offsets. No
 * state is held, so every call gives the same answer.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarZombieVillagerEntity extends BaseFamiliarEntity {
    public FamiliarZombieVillagerEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The cast to the raw EntityType skips the generic check on the wildcard-typed argument.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_zombie_villager_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_zombie_villager_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12615_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12646_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12645_;
    }

    @Override
    protected double getXOffset() {
        // X is -1, and Y and Z are 1.3 each. Classes that do not override these hooks, such as the
        // wither or zoglin familiars, get the base class's values instead.
        return -1;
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
