/*
 * Runs a two-state water ability on top of MobEffectFactory. The player is either DRY_STATE or
 * WET_STATE, and the parent class gets each state's effect flags and amplifiers from
 * hasEffectInState and getAmplifierInState. m_6742_ first calls super, then, for players that pass
 * the "rejuvenatingTides" checks, tests water contact on passes allowed by shouldProcessTick and
 * calls setState when contact and stored state disagree. onStateChanged plays entry or exit
 * visuals for the DRY-to-WET and WET-to-DRY changes. While wet, it draws an aura when the entity's
 * f_19797_ is a multiple of 40 and drops droplets on a random 40 to 80 tick schedule kept per UUID
 * in a static map shared by all players.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class RejuvenatingTidesEffect extends MobEffectFactory {

    // Water state constants
    private static final int DRY_STATE = 0;
    /**
     * The state value that enables the extra flag 2048 and the fixed amplifier for effect type 11.
     */
    private static final int WET_STATE = 1;
    /**
     * State changes only on passes this check allows, so a wet or dry transition can start up to
     * one interval late.
     */
    private static final int WATER_CHECK_INTERVAL = 20; // Check water every second

    // Raindrop spawning constants
    private static final int MIN_SPAWN_INTERVAL = 40;  // Minimum 2 seconds between spawns
    /**
     * Inclusive upper bound: scheduleNextParticleSpawn uses nextInt(80 − 40 + 1), which gives
     * delays from 40 to 80.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;  // Maximum 4 seconds between spawns
    /**
     * Droplets start anywhere from 0 to 3 blocks out horizontally from the player.
     */
    private static final double PARTICLE_SPAWN_RADIUS = 3.0;
    /**
     * Added on top of the m_20192_ value plus a random 0 to 1, so droplets start 3 to 4 blocks
     * above that height.
     */
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0; // 3 blocks above player
    private static final int MIN_PARTICLE_COUNT = 2;
    /**
     * Inclusive bound: nextInt(3 − 2 + 1) makes each spawn 2 or 3 droplets.
     */
    private static final int MAX_PARTICLE_COUNT = 3;

    // Timing tracking for raindrop spawning
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * One Random shared by every player drives droplet count, positions, motion, sounds and
     * delays.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    // Particle effect settings
    private static final int PARTICLE_INTERVAL = 40;
    private static final int PARTICLE_COUNT = 8;

    public RejuvenatingTidesEffect(MobEffectCategory category, int color, ResourceLocation texture, int textColor) {
        super(category, color, texture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        // The registry name handed to MobEffectFactory for this effect.
        return "minecraftfamiliarspack:rejuvenating_tides";
    }

    @Override
    protected int getDefaultState() {
        // New players start dry until a water check finds contact.
        return DRY_STATE;
    }

    @Override
    protected boolean hasEffectInState(int state, int effectType) {
        // Dry allows only flag 4096, and wet allows 4096 and 2048. Any other state value returns
        // false, so no flag applies.
        switch (state) {
            case DRY_STATE:
                return effectType == 4096; // Single effect flag when dry
            case WET_STATE:
                return effectType == 4096 || effectType == 2048; // Additional effect flag when wet
            default:
                return false;
        }
    }

    @Override
    protected int getAmplifierInState(int state, int effectType, int baseAmplifier) {
        // Use base amplifier by default
        if (state == WET_STATE && effectType == 11) {
            // Effect type 11 gets a fixed 1 only while wet. When dry it falls through to the later
            // checks and ends with baseAmplifier.
            return 1; // Fixed amplifier while wet
        }
        if (effectType == 12) { // Fixed tier 1
            // Type 12 returns 0 in both states. The wet check is for type 11 only, so the two
            // never overlap.
            return 0;
        }
        // Every other type, and type 11 when dry, keeps the amplifier it was given.
        return baseAmplifier;
    }

    @Override
    protected void onStateChanged(Player player, int oldState, int newState) {
        // With no ServerLevel neither transition can draw particles, so the hook does nothing.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Only the two cross-state changes do anything. A change to the same state, or to an
        // unknown state, plays nothing.
        if (oldState == DRY_STATE && newState == WET_STATE) {
            // Entered water - enhanced healing
            activateWaterHealingEffects(player, level);
        } else if (oldState == WET_STATE && newState == DRY_STATE) {
            // Left water
            deactivateWaterHealingEffects(player, level);
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // super runs before the player and ability checks, so the parent's handling happens even
        // for non-players and for players who fail the checks.
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "rejuvenatingTides")) {
            return;
        }

        // Periodic water check to change states (every 1 second instead of every tick)
        if (MethodCreationFactory.shouldProcessTick(player, WATER_CHECK_INTERVAL)) {
            // Counts as wet if either the MethodCreationFactory helper or m_20069_ reports true.
            boolean isInWater = MethodCreationFactory.isPlayerUnderwater(player) || player.m_20069_();
            int currentState = getCurrentState(player);

            // setState is called only when contact and stored state disagree, so repeated checks
            // in the same medium do not call it again.
            if (isInWater && currentState == DRY_STATE) {
                setState(player, WET_STATE, 0L);
            } else if (!isInWater && currentState == WET_STATE) {
                setState(player, DRY_STATE, 0L);
            }
        }

        // Enhanced effects when wet
        if (getCurrentState(player) == WET_STATE) {
            // Occasional healing particles (every 2 seconds)
            if (entity.f_19797_ % 40 == 0) {
                // Depends on the entity's f_19797_ value, not on shouldProcessTick, so it fires
                // when that count is a multiple of 40 while the stored state is wet.
                createWaterAuraEffect(player);
            }

            // Visual water droplets every 2-4 seconds
            if (shouldSpawnParticle(player.m_142081_(), entity.f_19797_)) {
                // Spawning comes before scheduling, and the next time is measured from the current
                // tick. For example, at tick 1000 with a delay of 57, the next spawn is at 1057.
                spawnEnvironmentalParticle(player);
                scheduleNextParticleSpawn(player.m_142081_(), entity.f_19797_);
            }
        }
    }

    /**
     * Played on the DRY-to-WET change: a ring, a burst of particles 1.5 above the player's
     * position, and a sound.
     */
    private void activateWaterHealingEffects(Player player, ServerLevel level) {
        // Water healing wave
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123795_, 1.5f, 16, 0.3f);

        // Initial regeneration burst
        level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(),
                player.m_20186_() + 1.5, player.m_20189_(), 5, 0.5, 0.3, 0.5, 0.02);

        // Sound effect
        MethodCreationFactory.playSound(player, SoundEvents.f_11774_, 0.5f, 1.2f);
    }

    /**
     * Played on the WET-to-DRY change, with a quieter sound than on entry.
     */
    private void deactivateWaterHealingEffects(Player player, ServerLevel level) {
        // Dry down effect
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123769_, 10);

        // Sound effect
        MethodCreationFactory.playSound(player, SoundEvents.f_11773_, 0.3f, 1.0f);
    }

    private void createWaterAuraEffect(Player player) {
        // Fetches its own level because m_6742_ does not pass one in.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Orbiting water particles
        EffectCreationFactory.createOrbitalParticles(level, player,
                ParticleTypes.f_123795_, 8, 1.2f, 0.5f, 0.02f);

        // Occasional healing sparkles
        level.m_8767_(ParticleTypes.f_123750_, player.m_20185_(),
                player.m_20186_() + 1.5, player.m_20189_(), 2, 0.3, 0.3, 0.3, 0.02);

        // Gentle water droplets
        level.m_8767_(ParticleTypes.f_123803_, player.m_20185_(),
                player.m_20186_() + 2.0, player.m_20189_(), 4, 0.5, 0.2, 0.5, 0.02);
    }

    // Raindrop spawning logic methods
    private boolean shouldSpawnParticle(UUID playerUUID, int currentTick) {
        int nextSpawn = NEXT_PARTICLE_SPAWN.getOrDefault(playerUUID, 0);
        // Due once the current tick reaches the stored time. Without an entry the default 0 makes
        // the first wet check spawn at once.
        return currentTick >= nextSpawn;
    }

    private void scheduleNextParticleSpawn(UUID playerUUID, int currentTick) {
        // For example, nextInt(41) returning 17 gives 40 + 17 = 57 ticks.
        int delay = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerUUID, currentTick + delay);
    }

    private void spawnEnvironmentalParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Calculate spawn position above player
        Vec3 playerPos = player.m_20182_();

        // Spawn 2-3 particles
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++) {
            // Random point within radius above player, with some vertical variation
            double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
            // The distance is uniform in radius rather than in area, so droplets gather toward the
            // center of the 3-block circle.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Add slight fall motion with variation
            double velocityX = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Always downward, from −0.05 to −0.08.
            double velocityY = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Varied fall speed
            double velocityZ = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn falling particle using sendParticles method
            serverLevel.m_8767_(ParticleTypes.f_123795_, x, y, z, 0, velocityX, velocityY, velocityZ, 1.0);

            // Sound variation - water droplet sound per particle
            float adjustedVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.3f;
            // Pitch falls between 1.0 and 2.0, so each drip in one spawn sounds different.
            float adjustedPitch = 1.0f + PARTICLE_RANDOM.nextFloat() * 1.0f;

            // Play water drip sound to player using MethodCreationFactory
            MethodCreationFactory.playSound(player, SoundEvents.f_11773_, adjustedVolume, adjustedPitch);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Effect runs every tick for continuous water checks
    }
}
