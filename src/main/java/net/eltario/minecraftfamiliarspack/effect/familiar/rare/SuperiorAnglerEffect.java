package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Superior Angler Effect
 *
 * Provides the following enchantment to held fishing rods:
 * - Lure V
 *
 * Visual Effect: Falling particles spawn above and around the player
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class SuperiorAnglerEffect extends MobEffectFactory {

  // Particle timing configuration
  private static final int MIN_SPAWN_INTERVAL = 40;
  /**
   * Spawn gaps are drawn uniformly from 40 to 80 ticks inclusive, roughly two to four seconds at
   * 20 ticks per second.
   */
  private static final int MAX_SPAWN_INTERVAL = 80;
  private static final double PARTICLE_SPAWN_RADIUS = 3.0;
  private static final double PARTICLE_SPAWN_HEIGHT = 3.0;
  private static final int MIN_PARTICLE_COUNT = 2;
  private static final int MAX_PARTICLE_COUNT = 3;
  
  // Tracks the next tick on which each player can spawn ambient emitter particles while Superior Angler is active
  private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<UUID, Integer>();
  /**
   * One shared Random serves every player; draws only shape visuals, so their order across players
   * has no effect on gameplay.
   */
  private static final Random PARTICLE_RANDOM = new Random();
  
  // Enchantment configuration
  private static final int LURE_BONUS = 3;
  /**
   * Lure is fixed at level 5 here; LURE_BONUS is not read by any code in this class.
   */
  private static final int MAX_LURE_LEVEL = 5;

  public SuperiorAnglerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }

  /**
   * Must match the id this effect is registered under, or lookups by name will not find it.
   */
  protected String getEffectRegistryName() {
    return "minecraftfamiliarspack:superior_angler";
  }

  protected boolean hasEnchantments() {
    return true;
  }

  /**
   * Returns a new map on every call, so callers can change it without touching later results.
   */
  protected Map<Enchantment, Integer> getFishingRodEnchantments() {
    Map<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
    // Lure V
    enchantments.put(Enchantments.f_44954_, MAX_LURE_LEVEL);
    return enchantments;
  }

  /**
   * Handle particle effect spawning when Superior Angler is active
   * Creates falling particle animations
   */
  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    // The superclass tick runs first so its per-tick work happens whether or not particles are
    // due.
    super.m_6742_(entity, amplifier);
    
    // Handle Superior Angler particle effect for players
    if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
      UUID playerId = player.m_142081_();
      // Uses the player's own tick counter, so schedules stay valid only while that counter keeps
      // increasing for the same entity.
      int currentTick = player.f_19797_;
      
      // Check if it's time to spawn particles
      if (shouldSpawnParticle(playerId, currentTick)) {
        spawnAnglerParticle(player);
        scheduleNextParticleSpawn(playerId, currentTick);
      }
    }
  }

  /**
   * Determines whether the provided player can emit Superior Angler particles on this tick
   * Schedules the first spawn if none is scheduled yet
   */
  private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
    // A player with no entry gets a schedule but no particles, so the first burst comes 40 to 80
    // ticks after the effect starts.
    Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
    if (nextSpawnTick == null) {
      scheduleNextParticleSpawn(playerId, currentTick);
      return false;
    }
    
    return currentTick >= nextSpawnTick;
  }

  /**
   * Schedules the next spawn time for Superior Angler particles
   * Randomizes intervals to create natural-looking effects
   */
  private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
    // nextInt bound is 80 - 40 + 1 = 41, giving 0..40, so the interval is 40..80 inclusive.
    int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
    NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
  }

  @Override
  public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    // Clean up particle spawn tracking when effect is removed
    if (entity instanceof Player player) {
      // Drops the player's schedule so the map does not grow with players who lost the effect, and
      // a new effect starts with a fresh delay.
      NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
    }
    
    super.m_6386_(entity, attributeMap, amplifier);
  }

  /**
   * Returning true on every tick is what lets the tick-based schedule above be checked each tick.
   */
  public boolean m_6584_(int duration, int amplifier) {
    return true; // Tick every game tick
  }

  /**
   * Spawns falling particles around the player
   */
  private void spawnAnglerParticle(Player player) {
    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
    // Without a server level there is nothing to send particles to, so the burst is skipped,
    // though the caller still schedules the next one.
    if (serverLevel == null) {
      return;
    }
    
    Vec3 playerPos = player.m_20182_();
    
    // Spawn 2-3 particles in a random pattern around the player
    int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
    
    for (int i = 0; i < particleCount; i++) {
      // Calculate random position above the player's head
      double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
      // Uniform distance toward the radius puts more particles near the centre, from 0 up to 3
      // blocks out.
      double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
      
      double x = playerPos.f_82479_ + (Math.cos(angle) * distance);
      // Particles start 3 to 4 blocks above eye height, e.g. feet at y=64 with eyes 1.62 up gives
      // y between 68.62 and 69.62.
      double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + (PARTICLE_RANDOM.nextDouble() * 1.0);
      double z = playerPos.f_82481_ + (Math.sin(angle) * distance);
      
      // Small random velocity for natural drift
      double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
      // Downward speed ranges from -0.05 to -0.08, so every particle falls.
      double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Fall downward with slight variation
      double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
      
      // Particle with falling motion
      serverLevel.m_8767_(
          ParticleTypes.f_123816_,
          x, y, z,
          0, // Count 0: offsets act as velocity
          xVelocity, yVelocity, zVelocity,
          1.0 // Speed multiplier
      );
      
      // Play sound with randomized volume and pitch for variety
      float randomVolume = 0.1F + (PARTICLE_RANDOM.nextFloat() * 0.3F);
      // Pitch ranges from 1.0 to 2.0 and volume from 0.1 to 0.4; a sound plays once for each
      // particle, two or three per burst.
      float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat();
      MethodCreationFactory.playSound(player, SoundEvents.f_11767_, randomVolume, randomPitch);
    }
  }
}
