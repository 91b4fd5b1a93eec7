/*
 * Fills the base familiar class's hooks with fixed values: a single animation name returned for
 * idle and moving alike, and three sound events that never vary per entity.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Skeleton horse familiar with one clip and the skeleton horse's sounds; base default offsets.
 */
public class FamiliarSkeletonHorseEntity extends BaseFamiliarEntity {

    public FamiliarSkeletonHorseEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_skeleton_horse_idle.animation";
    }

    /**
     * Same clip name as the idle hook, so this familiar shows no separate walking animation.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_skeleton_horse_idle.animation";
    }

    /**
     * The ambient and hurt events here are the same ones the skeleton horseman familiar returns;
     * only the death sound differs between them.
     */
    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12425_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12427_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12426_;
    }
}
