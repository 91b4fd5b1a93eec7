/*
 * Declares a familiar that uses the piglin brute idle animation file for both its idle and moving
 * states, and gives the base familiar class three fixed SoundEvents constants for its ambient,
 * hurt and death sounds.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarPiglinBruteEntity extends BaseFamiliarEntity {
    public FamiliarPiglinBruteEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_piglin_brute_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_piglin_brute_idle.animation"; // Same as idle
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12239_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12244_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12242_;
    }
}
