package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;

/**
 * Trader llama familiar with the llama's sounds. SpitBarrageEffect finds it near its owner and
 * fires llama spit from its position; no offset overrides, so the base-class values apply.
 */
public class FamiliarTraderLlamaEntity extends BaseFamiliarEntity {

    public FamiliarTraderLlamaEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        // This must match getMovingAnimationName so the familiar keeps one clip.
        return "familiar_trader_llama_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        // The idle clip also serves for movement.
        return "familiar_trader_llama_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        // Ambient, hurt and death are three distinct fields, none shared with another familiar in
        // this set.
        return SoundEvents.f_12092_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_12097_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_12095_;
    }
}
