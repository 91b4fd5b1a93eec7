package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Spider jockey familiar; its ambient and hurt sounds are the spider's, but its death sound is
 * the skeleton rider's.
 */
public class FamiliarSpiderJockeyEntity extends BaseFamiliarEntity {

    public FamiliarSpiderJockeyEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so one clip plays in both states.
        return "familiar_spider_jockey_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_spider_jockey_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // Same field as FamiliarSpiderEntity's ambient sound. No offsets are overridden here,
        // unlike the spider, so base values apply.
        return SoundEvents.f_12432_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12434_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        // This is the only sound event that differs from FamiliarSpiderEntity.
        return SoundEvents.f_12424_;
    }
}
