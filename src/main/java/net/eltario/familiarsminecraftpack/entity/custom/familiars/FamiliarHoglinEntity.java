/*
 * Overrides the BaseFamiliarEntity hooks so this familiar reports one animation file for idle and
 * moving and three SoundEvents constants; the offsets stay as the base class defines them.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarHoglinEntity extends BaseFamiliarEntity {

    public FamiliarHoglinEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The raw cast drops the wildcard so the base constructor accepts it, unchecked.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_hoglin_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_hoglin_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // The ambient and hurt constants here are the same ones FamiliarHoglinJockeyEntity
        // returns.
        return SoundEvents.f_11956_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11961_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11960_;
    }
}
