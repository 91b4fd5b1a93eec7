package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Familiar with the spider look. It overrides the base offsets besides its animation and sounds.
 */
public class FamiliarSpiderEntity extends BaseFamiliarEntity {

    public FamiliarSpiderEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so the familiar keeps one clip.
        return "familiar_spider_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_spider_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // FamiliarSpiderJockeyEntity reuses this ambient field and the hurt field below, so edits
        // here don't carry over to it.
        return SoundEvents.f_12432_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12434_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12433_;
    }

    /**
     * Offsets of -1.0, 1.3 and 1.3 replace the base values, the same triple as the other familiars
     * that override position.
     */
    @Override
    protected double getXOffset() {
        // Negative X with equal Y and Z. The triple is repeated in the other familiars that
        // override position.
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
