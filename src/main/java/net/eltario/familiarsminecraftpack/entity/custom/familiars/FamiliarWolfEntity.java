/*
 * Provides the base familiar class with an animation file name, three SoundEvents constants and
 * overridden X, Y and Z offsets. Each override returns a fixed value without touching state, so
 * the base class can call them in any order and as often as it needs.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarWolfEntity extends BaseFamiliarEntity {
    public FamiliarWolfEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_wolf_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Matches the idle name, so the familiar has no separate moving animation file.
        return "familiar_wolf_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12617_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12621_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12618_;
    }

    @Override
    protected double getXOffset() {
        // X is -1, while Y and Z are both 1.3. This is the same triple used by the witch, zombie,
        // zombie villager and both classic familiars.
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
