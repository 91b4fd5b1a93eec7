/*
 * Mob effect that switches the player between a normal and a swelled state by health: each tick it
 * compares current to maximum health, and at half or below it enters the swelled state. Entering
 * adds a 20% movement speed penalty under a fixed modifier UUID and plays particles, a sound and a
 * chat message; leaving removes the penalty and plays its own effects. While swelled it draws an
 * aura every 60 ticks and drops falling particles at random 40–80 tick gaps, tracked per player in
 * a static map.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class SwellshieldEffect extends MobEffectFactory {
  /**
   * State codes passed to setState and onStateChanged and returned by getCurrentState.
   */
  private static final int NORMAL_STATE = 0;
  private static final int SWELLED_STATE = 1;

  /**
   * Health fraction at or below which the player swells; 10 of 20 health gives 0.5, which counts
   * as swelled.
   */
  private static final float HEALTH_THRESHOLD = 0.5f;
  /**
   * Applied with MULTIPLY_TOTAL, so speed is multiplied by 1 + (-0.2): a base of 0.1 becomes 0.08.
   */
  private static final double CUSTOM_SLOWNESS_AMOUNT = -0.2;
  /**
   * A fixed UUID lets the same modifier be found and removed later, and stops two copies from
   * stacking.
   */
  private static final UUID SLOWNESS_UUID = UUID.fromString("7107DE5E-7CE8-4030-940E-514C1F160892");

  /**
   * nextInt(41) adds 0 to 40, so gaps between falling-particle bursts run from 40 to 80 ticks
   * inclusive.
   */
  private static final int MIN_SPAWN_INTERVAL = 40;
  private static final int MAX_SPAWN_INTERVAL = 80;
  private static final double PARTICLE_SPAWN_RADIUS = 3.0;
  private static final double PARTICLE_SPAWN_HEIGHT = 3.0;
  private static final int MIN_PARTICLE_COUNT = 2;
  private static final int MAX_PARTICLE_COUNT = 3;
  /**
   * Next tick on which each player may spawn falling particles, keyed by player UUID.
   */
  private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<UUID, Integer>();
  private static final Random PARTICLE_RANDOM = new Random();
  /**
   * The aura shows when the entity's tick count is a multiple of 60.
   */
  private static final int SWELL_PARTICLE_INTERVAL = 60;

  public SwellshieldEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }

  protected String getEffectRegistryName() {
    return "minecraftfamiliarspack:swellshield";
  }

  protected int getDefaultState() {
    return NORMAL_STATE;
  }

  /**
   * Only flag 8 is reported, and only in the swelled state; the normal state and unknown states
   * report none.
   */
  protected boolean hasEffectInState(int state, int effectFlag) {
    switch (state) {
      case NORMAL_STATE:
        return false;
      case SWELLED_STATE:
        return effectFlag == 8;
      default:
        return false;
    }
  }

  /**
   * In the swelled state effect type 3 is forced to amplifier 0; every other case keeps the global
   * amplifier.
   */
  protected int getAmplifierInState(int state, int effectType, int globalAmplifier) {
    if (state == SWELLED_STATE && effectType == 3) {
      return 0;
    }
    return globalAmplifier;
  }

  /**
   * Handles state transitions for Swellshield
   */
  protected void onStateChanged(Player player, int oldState, int newState) {
    ServerLevel level = MethodCreationFactory.getServerLevel(player);
    // With no server level, the transition applies no slowness and plays no effects.
    if (level == null) return;

    // Only the two real transitions act; a call with equal old and new states does nothing.
    if (oldState == NORMAL_STATE && newState == SWELLED_STATE) {
      applySlowness(player);
      activateSwellshield(player, level);
    }
    else if (oldState == SWELLED_STATE && newState == NORMAL_STATE) {
      removeSlowness(player);
      deactivateSwellshield(player, level);
    }
  }

  /**
   * Monitors player health and manages visual effects
   */
  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    super.m_6742_(entity, amplifier);

    if (!(entity instanceof Player player)) return;
    // If this check fails, the tick skips state handling and visuals.
    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "swellshield")) return;

    float healthPercentage = player.m_21223_() / player.m_21233_();
    // The state is read before any setState call, so visuals lag one tick: the tick that enters
    // swelling draws nothing, and the tick that leaves still draws once.
    int currentState = getCurrentState(player);

    boolean shouldBeSwelled = healthPercentage <= HEALTH_THRESHOLD;

    // Handle state transitions
    if (shouldBeSwelled && currentState == NORMAL_STATE) {
      setState(player, SWELLED_STATE, 0L);
    }
    else if (!shouldBeSwelled && currentState == SWELLED_STATE) {
      setState(player, NORMAL_STATE, 0L);
    }

    if (currentState == SWELLED_STATE) {
      if (entity.f_19797_ % SWELL_PARTICLE_INTERVAL == 0) {
        createSwellAuraEffect(player);
      }

      // Spawn falling particles
      if (shouldSpawnParticle(player.m_142081_(), entity.f_19797_)) {
        spawnEnvironmentalParticle(player);
        scheduleNextParticleSpawn(player.m_142081_(), entity.f_19797_);
      }
    }
  }

  /**
   * Applies slowness using custom attribute modifiers
   */
  private void applySlowness(Player player) {
    AttributeModifier slownessModifier = new AttributeModifier(
        SLOWNESS_UUID,
        "Swellshield Slowness I",
        CUSTOM_SLOWNESS_AMOUNT,
        AttributeModifier.Operation.MULTIPLY_TOTAL
    );

    // The movement speed attribute can be absent, so both slowness methods check for null.
    AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
    if (speedAttr != null) {
      // The old copy is removed first because adding a modifier whose UUID is already present
      // fails.
      speedAttr.m_22120_(SLOWNESS_UUID);
      speedAttr.m_22118_(slownessModifier);
    }
  }

  /**
   * Removes custom slowness
   */
  private void removeSlowness(Player player) {
    AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
    if (speedAttr != null) {
      speedAttr.m_22120_(SLOWNESS_UUID);
    }
  }

  /**
   * Plays activation particles, sound and message when the player enters the swelled state
   */
  private void activateSwellshield(Player player, ServerLevel level) {
    // Three stacked rings grow as i rises: radius 0.8/1.1/1.4 at heights 0.5/0.8/1.1 above the
    // feet.
    for (int i = 0; i < 3; i++) {
      float ringRadius = 0.8f + (i * 0.3f);
      EffectCreationFactory.createParticleRing(
          level,
          player.m_20182_().m_82520_(0, 0.5 + (i * 0.3), 0),
          ParticleTypes.f_123795_,
          ringRadius,
          15,
          0.2f
      );
    }

    EffectCreationFactory.createParticleExplosion(
        level,
        player.m_20182_().m_82520_(0, 1.0, 0),
        ParticleTypes.f_123784_,
        15
    );

    MethodCreationFactory.playSound(
        player,
        SoundEvents.f_12291_,
        1.0f,
        0.8f
    );

    MethodCreationFactory.displayPlayerMessage(player, "Swellshield activated!", ChatFormatting.AQUA);
  }

  /**
   * Plays deactivation particles, sound and message when the player exits the swelled state
   */
  private void deactivateSwellshield(Player player, ServerLevel level) {
    EffectCreationFactory.createParticleExplosion(
        level,
        player.m_20182_().m_82520_(0, 1.0, 0),
        ParticleTypes.f_123762_,
        10
    );

    EffectCreationFactory.createParticleRing(
        level,
        player.m_20182_().m_82520_(0, 0.5, 0),
        ParticleTypes.f_123795_,
        1.5f,
        20,
        0.2f
    );

    MethodCreationFactory.playSound(
        player,
        SoundEvents.f_12290_,
        0.8f,
        1.2f
    );

    MethodCreationFactory.displayPlayerMessage(player, "Swellshield deactivated.", ChatFormatting.GRAY);
  }

  /**
   * Creates ongoing visual effect showing swelled state
   */
  private void createSwellAuraEffect(Player player) {
    ServerLevel level = MethodCreationFactory.getServerLevel(player);
    if (level == null) return;

    EffectCreationFactory.createParticleRing(
        level,
        player.m_20182_().m_82520_(0, 1.0, 0),
        ParticleTypes.f_123795_,
        1.2f,
        12,
        0.3f
    );

    EffectCreationFactory.createParticleRing(
        level,
        player.m_20182_().m_82520_(0, 0.5, 0),
        ParticleTypes.f_123784_,
        0.8f,
        8,
        0.2f
    );
  }

  private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
    // Unlike the tick counter it is compared against, a missing entry means due now, not
    // scheduling first.
    return currentTick >= NEXT_PARTICLE_SPAWN.getOrDefault(playerId, 0);
  }

  private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
    int interval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
    NEXT_PARTICLE_SPAWN.put(playerId, currentTick + interval);
  }

  private void spawnEnvironmentalParticle(Player player) {
    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
    if (serverLevel == null) return;

    Vec3 playerPos = player.m_20182_();
    // nextInt(2) adds 0 or 1, giving 2 or 3 particles per burst.
    int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

    for (int i = 0; i < particleCount; i++) {
      double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
      double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;

      double x = playerPos.f_82479_ + Math.cos(angle) * distance;
      // Spawn height is eye height plus 3 plus up to 1 more block, within a 3-block radius
      // horizontally.
      double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
      double z = playerPos.f_82481_ + Math.sin(angle) * distance;

      double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
      // Horizontal drift stays within ±0.01 and the fall speed between 0.05 and 0.08 downward.
      double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
      double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

      // With a count of 0 the three offset values are sent as the particle's velocity, not as a
      // spread.
      serverLevel.m_8767_(
          ParticleTypes.f_123795_,
          x, y, z,
          0,
          xVelocity, yVelocity, zVelocity,
          1.0
      );

      // Each particle also plays a sound, at volume 0.1–0.4 and pitch 1.0–2.0.
      float randomVolume = 0.1F + (PARTICLE_RANDOM.nextFloat() * 0.3F);
      float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat();
      MethodCreationFactory.playSound(player, SoundEvents.f_11773_, randomVolume, randomPitch);
    }
  }

  @Override
  public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    // Clean up slowness when effect is removed
    if (entity instanceof Player player) {
      // The penalty is removed whether or not the player is swelled, so it does not outlast the
      // effect.
      removeSlowness(player);
    }
    super.m_6386_(entity, attributeMap, amplifier);
  }

  /**
   * Returning true runs the tick logic every game tick at any duration and amplifier.
   */
  public boolean m_6584_(int duration, int amplifier) {
    return true;
  }
}
