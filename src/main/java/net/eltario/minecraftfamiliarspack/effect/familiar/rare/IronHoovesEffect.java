/*
 * Gives a status effect a fixed armor boost and a knockback-on-hit flag through overrides that
 * MobEffectFactory reads, and on the server adds cosmetic bursts of drifting particles with sounds
 * at random intervals. Each call of m_6742_ runs the superclass first, then checks
 * NEXT_PARTICLE_SPAWN, a static map from player UUID to the f_19797_ value at which the next burst
 * is due. A burst is followed by rescheduling, and m_6386_ drops the player's entry so a later
 * application starts with a fresh delay.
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
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class IronHoovesEffect extends MobEffectFactory {
    /**
     * Both bounds are inclusive: scheduleNextParticleSpawn adds 40 plus 0 to 40, so bursts are 40
     * to 80 f_19797_ units apart.
     */
    private static final int MIN_SPAWN_INTERVAL = 40; // 2 seconds minimum
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds maximum
    private static final double PARTICLE_SPAWN_RADIUS = 3.0; // 3 block radius around player
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0; // Start 3 blocks above player's eyes
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 3;
    /**
     * Static, so one map serves every player and every instance of this class; only players are
     * ever added.
     */
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    public IronHoovesEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:iron_hooves";
    }

    @Override
    protected boolean hasArmorBoost() {
        return true;
    }

    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        // Returns 1 whatever globalAmplifier holds, so the armor level does not follow the
        // effect's amplifier.
        return 1;
    }

    @Override
    protected boolean hasKnockbackOnHit() {
        return true;
    }

    @Override
    protected int getKnockbackOnHitAmplifier(int globalAmplifier) {
        // Fixed at 0, likewise independent of globalAmplifier.
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Only players get particles and sounds, and only when isClientSide reports false; other
        // entities get just the superclass behaviour.
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Particle spawning logic
            UUID playerId = player.m_142081_();
            int currentTick = player.f_19797_;
            
            if (shouldSpawnParticle(playerId, currentTick)) {
                spawnIronParticle(player);
                // Rescheduling from the current value, not the missed due value, prevents catch-up
                // bursts; it also runs when spawnIronParticle returned early for lack of a
                // ServerLevel.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle spawning data
        if (entity instanceof Player player) {
            // Without this removal, a re-applied effect would reuse a stale due value; now it is
            // treated as a first sighting.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Apply every tick
    }

    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        // On a first sighting a due value is stored and false returned, so the first burst comes
        // 40 to 80 later rather than at once.
        if (nextSpawnTick == null) {
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        return currentTick >= nextSpawnTick;
    }

    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: currentTick 100 and nextInt(41) returning 15 give an interval of 55 and a due
        // value of 155.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    private void spawnIronParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();
        // nextInt(2) yields 0 or 1, so a burst has 2 or 3 particles, each with its own sound.
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            // Generate random angle for spawn position in horizontal circle
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            
            // Calculate random position within radius
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            // distance is uniform in [0, 3), so points cluster toward the player instead of
            // spreading evenly over the disc's area.
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // With y at 64 and m_20192_() returning 1.5, the particle starts between 68.5 and
            // 69.5.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Slow downward drift with slight horizontal motion
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Downward speed lies in (-0.08, -0.05]; the horizontal parts stay within ±0.01.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn particle with count 0 so the velocity values are used as motion
            serverLevel.m_8767_(ParticleTypes.f_123797_, x, y, z, 0,
                              xVelocity, yVelocity, zVelocity, 1.0);
            
            // Play sound when particle spawns
            float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F; // Random volume from 0.1 to 0.4
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat(); // Random pitch from 1.0 to 2.0
            MethodCreationFactory.playSound(player, SoundEvents.f_11667_, randomVolume, randomPitch);
        }
    }
}
