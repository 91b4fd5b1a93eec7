/*
 * Supplies constant hooks to the base familiar class. These are an animation file name, ambient,
 * hurt and death sounds from Minecraft's SoundEvents, and X, Y and Z offsets. The class has no
 * fields, so its behaviour depends only on these return values and on the base class.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarZombieEntity extends BaseFamiliarEntity {
    public FamiliarZombieEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_zombie_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Repeats the idle file name, so idle and moving share one animation.
        return "familiar_zombie_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12608_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12603_;
    }

    @Override
    protected double getXOffset() {
        // The offsets here, -1, 1.3 and 1.3, override the base class's versions. The same numbers
        // appear in the witch, wolf, zombie villager and classic familiar classes.
        return -1;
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
