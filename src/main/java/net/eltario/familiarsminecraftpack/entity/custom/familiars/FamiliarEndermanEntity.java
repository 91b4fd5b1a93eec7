/*
 * Configures a familiar through the BaseFamiliarEntity overrides: one animation file for idle and
 * moving, SoundEvents constants for ambient, hurt and death, and a fixed offset of -1.0, 1.3 and
 * 1.3. No fields are added; each method returns a literal or a constant.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarEndermanEntity extends BaseFamiliarEntity {

    public FamiliarEndermanEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The unchecked raw EntityType cast lets the wildcard-typed parameter pass to the base
        // constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_enderman_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Same string as the idle getter, so there is no separate moving animation file.
        return "familiar_enderman_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11899_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11849_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11900_;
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
