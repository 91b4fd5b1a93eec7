/*
 * Each override returns a constant, so every instance has the same animation and sounds and holds
 * no state of its own; offsets and behaviour stay with the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Familiar with the vindicator look. It supplies only an animation file name and three sounds to
 * BaseFamiliarEntity.
 */
public class FamiliarVindicatorEntity extends BaseFamiliarEntity {

    public FamiliarVindicatorEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_vindicator_idle.animation";
    }

    /**
     * Same string as the idle name; renaming the resource means changing both getters together.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_vindicator_idle.animation";
    }

    /**
     * Ambient, hurt and death each return a different SoundEvents field, fixed per class rather
     * than per instance.
     */
    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12576_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12579_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12578_;
    }
}
