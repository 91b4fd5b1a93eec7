/*
 * Plugs constant values into BaseFamiliarEntity: one animation file name, used for both idle and
 * moving, and SoundEvents constants for the ambient, hurt and death sounds. Position offsets come
 * from the base class because none are overridden.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarFoxEntity extends BaseFamiliarEntity {

    public FamiliarFoxEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // A raw, unchecked cast lets the wildcard-typed EntityType reach the base constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_fox_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Returns the idle file name again.
        return "familiar_fox_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11944_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11948_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11946_;
    }
}
