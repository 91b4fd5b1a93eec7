/*
 * Configures the turtle familiar by overriding BaseFamiliarEntity's animation and sound getters,
 * leaving position offsets alone. Each getter returns a constant, so no state is kept per
 * instance.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Turtle familiar with one clip; its ambient sound is the turtle's land call, and it keeps the
 * base-class offsets.
 */
public class FamiliarTurtleEntity extends BaseFamiliarEntity {

    public FamiliarTurtleEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_turtle_idle.animation";
    }

    /**
     * Both animation getters return the same file name, so idle and moving share one clip.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_turtle_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12530_;
    }

    /**
     * Hurt and death use SoundEvents fields that differ from the ambient one.
     */
    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12536_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12531_;
    }
}
