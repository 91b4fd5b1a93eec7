/*
 * Familiar on BaseFamiliarEntity that supplies one animation name for both states and three
 * SoundEvents constants, keeping the base class offsets.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarDolphinEntity extends BaseFamiliarEntity {

    /**
     * Forwards both arguments to BaseFamiliarEntity unchanged.
     */
    public FamiliarDolphinEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_dolphin_idle.animation";
    }

    /**
     * Same string as the idle animation, so the two states look alike.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_dolphin_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11799_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11804_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11802_;
    }
}
