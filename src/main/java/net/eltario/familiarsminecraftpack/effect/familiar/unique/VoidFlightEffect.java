/*
 * Keeps the player's Abilities flag f_35936_ set while the effect lasts and adds night vision
 * through MobEffectFactory. Both m_6385_ and each server-side m_6742_ call set the flag to true
 * and sync it with m_6885_ whenever it is false. m_6386_ drops the particle schedule and clears
 * both f_35936_ and f_35935_, unless m_7500_ or m_5833_ is true for the player.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class VoidFlightEffect extends MobEffectFactory {

  public VoidFlightEffect(MobEffectCategory category, int color,
                          ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }

  @Override
  protected String getEffectRegistryName() {
    return "familiarsminecraftpack:void_flight";
  }

  @Override
  protected boolean hasNightVision() {
    return true;
  }

  @Override
  public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    super.m_6385_(entity, attributeMap, amplifier);

    if (entity instanceof Player player) {
      Abilities abilities = player.m_150110_();
      // The flag is written and m_6885_ called only when it was false, so nothing is sent when it
      // is already set.
      if (!abilities.f_35936_) {
        abilities.f_35936_ = true;
        player.m_6885_();
      }
    }
  }

  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    super.m_6742_(entity, amplifier);

    if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
      return;
    }

    Abilities abilities = player.m_150110_();
    // This is checked again on every server-side call, so if something else clears the flag, the
    // next call sets it back.
    if (!abilities.f_35936_) {
      abilities.f_35936_ = true;
      player.m_6885_();
    }

    int currentTick = player.f_19797_;
    if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
      EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123771_);
      EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
    }
  }

  @Override
  public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    if (entity instanceof Player player) {
      EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());

      Abilities abilities = player.m_150110_();
      // Players for whom m_7500_ or m_5833_ returns true keep both flags as they are; only the
      // particle schedule is cleared.
      if (!player.m_7500_() && !player.m_5833_()) {
        abilities.f_35936_ = false;
        abilities.f_35935_ = false;
        player.m_6885_();
      }
    }

    super.m_6386_(entity, attributeMap, amplifier);
  }

  @Override
  public boolean m_6584_(int duration, int amplifier) {
    return true;
  }
}
