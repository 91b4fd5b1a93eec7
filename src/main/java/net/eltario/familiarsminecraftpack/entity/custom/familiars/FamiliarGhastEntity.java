/*
 * Fills the BaseFamiliarEntity hooks for a familiar with constant return values: a shared idle and
 * moving animation file, ambient, hurt and death SoundEvents constants, and X, Y and Z offsets. No
 * instance state is added.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarGhastEntity extends BaseFamiliarEntity {

    public FamiliarGhastEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast removes the wildcard so the call compiles against the base constructor,
        // unchecked.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_ghast_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_ghast_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11919_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11921_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11920_;
    }

    @Override
    protected double getXOffset() {
        // The offsets -1.0, 1.3 and 1.3 replace whatever the base class returns for the three
        // axes.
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
