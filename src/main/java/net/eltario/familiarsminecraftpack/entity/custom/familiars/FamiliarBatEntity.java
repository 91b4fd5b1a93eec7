/*
 * Familiar on BaseFamiliarEntity that supplies an animation name, three SoundEvents constants, and
 * X, Y and Z offsets of -1.0, 1.3 and 1.3. It adds no state or per-tick logic of its own.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarBatEntity extends BaseFamiliarEntity {

    public FamiliarBatEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_bat_idle.animation";
    }

    /**
     * Same name as the idle animation, so moving never switches to a separate file.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_bat_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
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

    /**
     * These three overrides replace the base class offsets; elsewhere in this package such offsets
     * are passed to updatePositionRelativeToPlayer as its x, y and z arguments.
     */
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
