/*
 * Configures a mob effect on MobEffectFactory that enables the base class's poison-on-hit hook at
 * amplifier 2 and its poison-aura hook at amplifier 1 with radius 6. In addition, each m_6742_
 * call removes MobEffects.f_19614_ from the affected player after the base tick has run.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.MobEffectFactory;

public class TouchOfShroomEffect extends MobEffectFactory {

    public TouchOfShroomEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:touch_of_shroom";
    }

    @Override
    protected boolean hasPoisonOnHit() {
        return true;
    }

    @Override
    protected int getPoisonOnHitAmplifier(int baseAmplifier) {
        // Fixed at 2 whatever the applied amplifier.
        return 2;
    }

    @Override
    protected boolean hasPoisonAura() {
        return true;
    }

    @Override
    protected int getPoisonAuraAmplifier(int baseAmplifier) {
        return 1;
    }

    @Override
    protected double getPoisonAuraRadius(int baseAmplifier) {
        // The aura radius stays at 6.0 for every amplifier.
        return 6.0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The base tick runs first for every entity; the removal below applies only to players.
        super.m_6742_(entity, amplifier);

        if (entity instanceof Player player) {
            // Removal happens on every call with no interval, so f_19614_ never lasts past the
            // next tick while this effect is active.
            if (player.m_21023_(MobEffects.f_19614_)) {
                player.m_21195_(MobEffects.f_19614_);
            }
        }
    }
}
