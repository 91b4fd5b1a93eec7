package net.eltario.minecraftfamiliarspack.effect.familiar.common;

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
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Master Angler effect - sets fishing rod enchantment levels
 * Includes periodic particle effects around the player
 */
public class MasterAnglerEffect extends MobEffectFactory {

    // Particle timer configuration - individual per player
    private static final int MIN_SPAWN_INTERVAL = 20;    // Minimum 1 second
    /**
     * Ticks at 20 per second: 20..80 inclusive means a wait of 1 to 4 seconds.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;    // Maximum 4 seconds
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;  // Spawn radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;   // Height above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;     // Min particles per burst
    private static final int MAX_PARTICLE_COUNT = 4;     // Max particles per burst

    // Individual player timers - each player gets their own next spawn time
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * Static map and Random shared by all players with this effect; the map is keyed by player
     * UUID.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public MasterAnglerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);

    }

    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:master_angler";
    }

    protected boolean hasEnchantments() {
        return true;
    }

    /**
     * A new map is built on each call, so callers may change it freely; it holds one enchantment
     * set to level 5.
     */
    protected Map<Enchantment, Integer> getFishingRodEnchantments() {
        Map<Enchantment, Integer> enchantments = new HashMap<>();

        // Set fishing rod enchantments to specific levels
        enchantments.put(Enchantments.f_44954_, 5);

        return enchantments;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Handle particles for players - individual per player
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            UUID playerId = player.m_142081_();
            // Per-entity tick count; each player's timer is independent.
            int currentTick = player.f_19797_; // Use player's existing tick counter

            // Check if this player should spawn particles this tick
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnAnglerParticle(player);
                // Reschedule only after a spawn, so an existing target stays until reached.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up the timer when effect is removed to prevent memory leaks
        if (entity instanceof Player player) {
            // The entry is dropped on removal so the map does not keep an entry for a player who
            // no longer has the effect.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }

    public boolean m_6584_(int duration, int amplifier) {
        // Always true so the timer is checked each tick.
        return true; // Tick every game tick
    }

    /**
     * Checks if a specific player should spawn particles this tick based on their individual timer
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // If player doesn't have a timer yet, set one and return false
        if (nextSpawnTick == null) {
            // The first call only schedules, so no burst fires on the tick the effect is applied.
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }

        // Check if it's time to spawn particles for this player
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedules the next particle spawn for a specific player with random interval
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Random interval between MIN_SPAWN_INTERVAL and MAX_SPAWN_INTERVAL ticks
        int randomInterval = MIN_SPAWN_INTERVAL +
                PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);

        // Example: tick 200 and a draw of 0 store 220, the soonest a burst can fire.
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawns fishing-themed particle effects around the player
     */
    private void spawnAnglerParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // No server level means no burst, and the caller still reschedules.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Random number of particles in this burst
        int particleCount = MIN_PARTICLE_COUNT +
                PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++) {
            // Calculate random position around radius at specific height
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // Uniform distance in 0..10 blocks; more particles fall near the player.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT +
                    PARTICLE_RANDOM.nextDouble(); // 2-3 blocks above eyes
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Very slow drift velocity
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Always falling at 0.05-0.08 per tick.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn angler particle
            serverLevel.m_8767_(ParticleTypes.f_123803_,
                    x, y, z,
                    0, // count (0 for custom velocity)
                    xVelocity, yVelocity, zVelocity,
                    1.0); // speed multiplier

            // Play sound with random variation
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.3f); // 0.1-0.4 volume
            // Volume 0.1-0.4 and pitch 1.0-2.0, with one sound per particle.
            float randomPitch = 1.0f + (PARTICLE_RANDOM.nextFloat() * 1.0f); // 1.0-2.0 pitch

            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12649_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
