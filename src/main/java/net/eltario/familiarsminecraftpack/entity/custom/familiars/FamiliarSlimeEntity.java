package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Slime familiar. Slimes have no ambient call, so the squish sound stands in for it; it overrides
 * the base offsets.
 */
public class FamiliarSlimeEntity extends BaseFamiliarEntity {

    public FamiliarSlimeEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so the familiar keeps its single clip.
        return "familiar_slime_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_slime_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // The squish sound serves as the ambient sound.
        return SoundEvents.f_12388_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        // Hurt and death keep their own fields; only the ambient slot borrows another sound.
        return SoundEvents.f_12386_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12385_;
    }

    /**
     * Offsets of -1.0, 1.3 and 1.3 replace the base values, the same triple as the other familiars
     * that override position.
     */
    @Override
    protected double getXOffset() {
        // Negative X with equal Y and Z. The three values change together with the other familiars
        // that share this triple.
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
