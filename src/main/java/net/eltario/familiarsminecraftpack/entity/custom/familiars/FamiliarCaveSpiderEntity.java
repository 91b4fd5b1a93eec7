/*
 * Familiar on BaseFamiliarEntity that supplies one animation name for idle and moving plus three
 * SoundEvents constants; it keeps the base class offsets.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarCaveSpiderEntity extends BaseFamiliarEntity {

    /**
     * Hands both arguments to BaseFamiliarEntity unchanged; no extra setup.
     */
    public FamiliarCaveSpiderEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public String getIdleAnimationName() {
        return "familiar_cave_spider_idle.animation";
    }

    /**
     * Returns the idle animation name, so moving and idle look the same.
     */
    @Override
    protected String getMovingAnimationName() {
        return "familiar_cave_spider_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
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

}
