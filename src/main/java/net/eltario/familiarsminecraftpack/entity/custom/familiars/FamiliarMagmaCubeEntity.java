/*
 * Configures a familiar's animation file and its ambient, hurt and death SoundEvents constants by
 * overriding BaseFamiliarEntity hooks, and keeps the base class offsets.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarMagmaCubeEntity extends BaseFamiliarEntity {

    public FamiliarMagmaCubeEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast drops the wildcard so the call compiles against the base constructor as an
        // unchecked conversion.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_magma_cube_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Reuses the idle file name, so there is no distinct moving animation.
        return "familiar_magma_cube_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12112_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12109_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12108_;
    }
}
