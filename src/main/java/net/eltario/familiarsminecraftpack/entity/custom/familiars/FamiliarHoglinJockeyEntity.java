/*
 * Gives a familiar its animation file and sound constants through BaseFamiliarEntity overrides,
 * inheriting the offsets. Its ambient and hurt sounds equal those of FamiliarHoglinEntity, so only
 * the death sound and the animation file set the two apart.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarHoglinJockeyEntity extends BaseFamiliarEntity {

    public FamiliarHoglinJockeyEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // An unchecked raw cast lets the wildcard EntityType reach the base constructor.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_hoglin_jockey_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_hoglin_jockey_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11956_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11961_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        // The only sound constant that differs from FamiliarHoglinEntity.
        return SoundEvents.f_12242_;
    }
}
