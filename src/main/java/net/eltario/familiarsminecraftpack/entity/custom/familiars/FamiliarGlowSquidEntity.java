/*
 * Maps a familiar to its animation file and to its ambient, hurt and death SoundEvents constants
 * by overriding BaseFamiliarEntity hooks. The position offsets are inherited unchanged from the
 * base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarGlowSquidEntity extends BaseFamiliarEntity {

    public FamiliarGlowSquidEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The unchecked raw cast hands the wildcard EntityType to the base constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_glowsquid_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Reuses the idle name, so movement and idle share one animation file.
        return "familiar_glowsquid_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_144159_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_144161_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_144160_;
    }
}
