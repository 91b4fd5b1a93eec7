/*
 * Gives a status effect an armor boost at a fixed level through overrides that MobEffectFactory
 * reads, and on the server adds two independent visuals for players. One is a random-interval
 * burst of drifting particles with sounds, timed by a static map from player UUID to the f_19797_
 * value at which the next burst is due; the other is a particle ring drawn whenever the entity's
 * f_19797_ is a multiple of 60. Both checks run in m_6742_ after the superclass, and m_6386_
 * clears the player's timing entry so re-application starts a new delay.
 */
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class NaturalArmorEffect extends MobEffectFactory {
    /**
     * Inclusive bounds: 40 plus nextInt(41) gives 40 to 80 between bursts.
     */
    private static final int MIN_SPAWN_INTERVAL = 40; // 2 seconds minimum
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds maximum
    private static final double PARTICLE_SPAWN_RADIUS = 3.0; // 3 block radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0; // Start 3 blocks above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 3;
    /**
     * One static map for every player and instance; only players are stored, keyed by UUID.
     */
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    public NaturalArmorEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:natural_armor";
    }

    @Override
    protected boolean hasArmorBoost() {
        return true;
    }

    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        // Returns 2 regardless of globalAmplifier.
        return 2;
    }



    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Neither visual runs for non-players or when isClientSide reports true.
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Particle spawning logic
            UUID playerId = player.m_142081_();
            int currentTick = player.f_19797_;
            
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnShellParticle(player);
                // Rescheduling from the current value means a late call yields one burst, not
                // several.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
            
            // Periodic shell formation every 3 seconds
            if (entity.f_19797_ % 60 == 0) {
                createPeriodicShellEffect(player);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle spawning data
        if (entity instanceof Player player) {
            // Removing the entry makes a re-applied effect wait a full random interval; the ring,
            // keyed on f_19797_, needs no cleanup.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier, so timing is left entirely to the checks
        // in m_6742_.
        return true;
    }
    
    private void createPeriodicShellEffect(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // If no ServerLevel is available the ring is silently skipped.
        if (level != null) {
            // The ring is centred on the player's position shifted by m_82520_(0, 1, 0) and uses
            // the same particle type as the drifting bursts; 1.0f, 8 and 0.3f are passed to
            // createParticleRing unchanged.
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123775_, 1.0f, 8, 0.3f);
        }
    }

    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        // First call for this player stores a due value and returns false, delaying the first
        // burst by 40 to 80.
        if (nextSpawnTick == null) {
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        // >= rather than == so a skipped exact value still triggers the burst.
        return currentTick >= nextSpawnTick;
    }

    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: currentTick 200 and nextInt(41) returning 0 give the shortest wait, a due value
        // of 240.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    private void spawnShellParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A null level skips the burst; m_6742_ still reschedules afterwards.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();
        // nextInt(2) gives 0 or 1, so 2 or 3 particles, each with a sound.
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            // Generate random angle for spawn position in horizontal circle
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            
            // Calculate random position within radius
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            // distance is uniform in [0, 3), so particles bunch toward the player's vertical axis.
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // With y at 64 and m_20192_() returning 1.5, particles start between 68.5 and 69.5.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Slow downward drift with slight horizontal motion
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Downward speed falls in (-0.08, -0.05]; sideways drift stays within ±0.01.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn particle with count 0 so the velocity values are used as motion
            serverLevel.m_8767_(ParticleTypes.f_123775_, x, y, z, 0, 
                              xVelocity, yVelocity, zVelocity, 1.0);
            
            // Play sound when particle spawns
            float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F; // Random volume from 0.1 to 0.4
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat(); // Random pitch from 1.0 to 2.0
            // One sound plays per particle, so each burst gives 2 or 3 sounds.
            MethodCreationFactory.playSound(player, SoundEvents.f_12530_, randomVolume, randomPitch);
        }
    }
}
