package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Snow golem familiar. SnowballBarrageEffect finds it near its owner and throws snowballs from
 * its position; it overrides the base offsets.
 */
public class FamiliarSnowGolemEntity extends BaseFamiliarEntity {

    public FamiliarSnowGolemEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so one clip serves idle and movement.
        return "familiar_snow_golem_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_snow_golem_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // Ambient, hurt and death are three distinct fields, none shared with another familiar in
        // this set.
        return SoundEvents.f_12476_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12478_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12477_;
    }

    /**
     * Offsets of -1.0, 1.3 and 1.3 replace the base values, the same triple as the other familiars
     * that override position.
     */
    @Override
    protected double getXOffset() {
        // Negative X with equal Y and Z. Keep all three in step with the other overriding
        // familiars.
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
