/*
 * Gives players a resistance boost, a knockback modifier and periodic ambient particles.
 * MobEffectFactory applies the boosts enabled through the overridden hooks. This class adds a +1.0
 * ADDITION modifier to the player's Attributes.f_22278_ instance in m_6385_. In m_6386_ it removes
 * that modifier by its UUID and clears the per-player particle schedule that EffectCreationFactory
 * keys on m_142081_().
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class UnnaturalFortificationEffect extends MobEffectFactory {

  /**
   * This fixed UUID ties the add and remove steps together; changing it would leave modifiers
   * added under the old value where this code can no longer remove them.
   */
  private static final UUID KNOCKBACK_RESISTANCE_UUID = UUID.fromString("a8b7c6d5-e4f3-4c5d-b2e1-f9a8b7c6d5e4");

  public UnnaturalFortificationEffect(MobEffectCategory category, int color,
                                       ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }

  @Override
  protected String getEffectRegistryName() {
    return "familiarsminecraftpack:unnatural_fortification";
  }

  @Override
  protected boolean hasResistanceBoost() {
    return true;
  }

  @Override
  protected int getResistanceAmplifier(int globalAmplifier) {
    // Always 2, whatever globalAmplifier is passed.
    return 2;
  }

  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    // Super runs before the player and side check, so non-players and the client side still get
    // the base behaviour.
    super.m_6742_(entity, amplifier);

    if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
      return;
    }

    int currentTick = player.f_19797_;
    // Particles follow a schedule kept in EffectCreationFactory per UUID: spawn only when the
    // schedule allows, then book the next one from the current tick.
    if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
      EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123808_);
      EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
    }
  }

  @Override
  public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    super.m_6385_(entity, attributeMap, amplifier);

    if (entity instanceof Player player) {
      AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);
      // The modifier is added only when none with this UUID is present, so repeated calls do not
      // stack a second +1.0.
      if (knockbackAttr != null && knockbackAttr.m_22111_(KNOCKBACK_RESISTANCE_UUID) == null) {
        AttributeModifier knockbackModifier = new AttributeModifier(
            KNOCKBACK_RESISTANCE_UUID,
            "Unnatural Fortification Knockback Resistance",
            1.0,
            AttributeModifier.Operation.ADDITION
        );
        knockbackAttr.m_22125_(knockbackModifier);
      }
    }
  }

  @Override
  public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    if (entity instanceof Player player) {
      // The particle schedule is cleared and the modifier removed before super runs.
      EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());

      AttributeInstance knockbackAttr = player.m_21051_(Attributes.f_22278_);
      if (knockbackAttr != null) {
        knockbackAttr.m_22120_(KNOCKBACK_RESISTANCE_UUID);
      }
    }

    super.m_6386_(entity, attributeMap, amplifier);
  }

  @Override
  public boolean m_6584_(int duration, int amplifier) {
    return true;
  }
}
