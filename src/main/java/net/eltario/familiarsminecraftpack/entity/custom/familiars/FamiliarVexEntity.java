/*
 * Gives BaseFamiliarEntity the vex familiar's animation file and its ambient, hurt and death
 * sounds, all as fixed return values; anything not overridden here comes from the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Vex familiar with a single idle clip and the vex's own sounds; base default offsets.
 */
public class FamiliarVexEntity extends BaseFamiliarEntity {

    /**
     * Passes the entity type and level straight to the base constructor with no setup of its own.
     */
    public FamiliarVexEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_vex_idle.animation";
    }

    /**
     * Returns the idle file name again, so no separate clip exists for movement.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_vex_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12499_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12502_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12501_;
    }
}
