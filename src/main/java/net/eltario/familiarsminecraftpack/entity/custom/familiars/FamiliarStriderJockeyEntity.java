/*
 * Feeds BaseFamiliarEntity the strider jockey's animation file name and three sound events, all as
 * constants; offsets and all other behaviour come from the base class. The sound getters return
 * the same three SoundEvents fields as FamiliarStriderEntity, so changing the sounds in one class
 * leaves the other unchanged.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Strider jockey familiar that copies the strider familiar's sounds but has its own idle
 * animation file.
 */
public class FamiliarStriderJockeyEntity extends BaseFamiliarEntity {

    public FamiliarStriderJockeyEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_strider_jockey_idle.animation";
    }

    /**
     * Returns the idle file name again, so there is no separate clip for movement.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_strider_jockey_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12458_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12462_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12461_;
    }
}
