/*
 * Configures a familiar by returning constants from BaseFamiliarEntity hooks: an animation file
 * used for both idle and moving, ambient, hurt and death SoundEvents constants, and an offset of
 * -1.0, 1.3 and 1.3. The class holds no fields.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarHorseEntity extends BaseFamiliarEntity {

    public FamiliarHorseEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast turns the wildcard type into an unchecked argument for the base
        // constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_horse_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Reuses the idle file name for movement.
        return "familiar_horse_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11971_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11978_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11975_;
    }

    @Override
    protected double getXOffset() {
        // The offsets match those of the other offset-overriding familiars in this package.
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
