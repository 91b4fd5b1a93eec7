/*
 * Supplies the base familiar class with one animation file name, three SoundEvents constants and
 * fixed X, Y and Z offsets. It returns exactly the same sound constants and offsets as
 * OneUpEntity, so the two differ only in their animation file and their class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars.classic;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class NaviEntity extends BaseFamiliarEntity {
    public NaviEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "navi.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Same file as the idle animation, so moving has no animation of its own.
        return "navi.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // These ambient, hurt and death constants match OneUpEntity's, so changing them here does
        // not change that class.
        return SoundEvents.f_11731_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11733_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11732_;
    }

    @Override
    protected double getXOffset() {
        // The offsets -1, 1.3 and 1.3 override the base class's versions, in the same way as most
        // of the other familiars that set offsets.
        return -1;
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
