/*
 * Plugs the tropical fish's animation file name and three sound events into BaseFamiliarEntity
 * through its overridable getters; the constructor only forwards the entity type and level.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Tropical fish familiar that uses only its idle animation and keeps the base class's default
 * offsets.
 */
public class FamiliarTropicalFishEntity extends BaseFamiliarEntity {

    public FamiliarTropicalFishEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_tropical_fish_idle.animation";
    }

    /**
     * Returns the idle file again, so both animation getters name one clip; a distinct moving clip
     * would need its own file name here.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_tropical_fish_idle.animation";
    }

    /**
     * Ambient, hurt and death each return a different SoundEvents field.
     */
    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12526_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12529_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12527_;
    }
}
