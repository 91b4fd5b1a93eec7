/*
 * Answers the base familiar class's hooks with constants: one animation name for both idle and
 * moving, and three sound events, none of which depend on the entity's state.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Silverfish familiar with a single idle clip and the silverfish's own sounds; it keeps the
 * base-class offsets.
 */
public class FamiliarSilverfishEntity extends BaseFamiliarEntity {

    /**
     * Passes the entity type and level straight to the base class; no other setup happens here.
     */
    public FamiliarSilverfishEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_silverfish_idle.animation";
    }

    /**
     * Same string as the idle hook; renaming only one of the two splits idle and moving playback.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_silverfish_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12419_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12421_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12420_;
    }
}
