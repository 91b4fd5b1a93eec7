/*
 * Gives the base familiar class an animation file name and three sound events taken from
 * Minecraft's SoundEvents. The ambient, hurt and death hooks each return a different constant. The
 * class holds no state, and since it does not override the X, Y and Z offsets, the base class's
 * versions apply.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

public class FamiliarWanderingTraderEntity extends BaseFamiliarEntity {
    public FamiliarWanderingTraderEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        // The cast to the raw EntityType drops the wildcard bound, so no generic type check is
        // made on this argument.
        super((EntityType) entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_wandering_trader_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // Returns the idle file name, so idle and moving both resolve to one animation.
        return "familiar_wandering_trader_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_12582_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12587_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12583_;
    }
}
