/*
 * Configures a familiar through the BaseFamiliarEntity overrides, using fixed animation names,
 * SoundEvents constants and an offset of -1.0, 1.3 and 1.3, and adds no state.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarEvokerEntity extends BaseFamiliarEntity {

    public FamiliarEvokerEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast turns the wildcard type into an unchecked argument that the base
        // constructor accepts.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_evoker_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Reuses the idle file name for movement.
        return "familiar_evoker_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11861_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        // Same constant as the ambient sound, so the hurt and ambient hooks return one sound
        // event.
        return SoundEvents.f_11861_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11864_;
    }

    @Override
    protected double getXOffset() {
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
