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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Feather falling buff that also spawns ambient fleece particles and sounds around the player
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FleeceFallEffect extends MobEffectFactory
{
    // Particle spawn configuration
    private static final int MIN_SPAWN_INTERVAL = 20;
    /**
     * Spawn intervals are in ticks, and both bounds are inclusive. At 20 ticks per second, a burst
     * comes every 1 to 4 seconds.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;

    // Particle spawn tracking
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * This map and generator are static, so one copy serves every instance of this effect class.
     * The map is keyed by player UUID.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public FleeceFallEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor)
    {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName()
    {
        return "minecraftfamiliarspack:fleece_fall";
    }

    @Override
    protected boolean hasFeatherFalling()
    {
        return true;
    }

    @Override
    protected int getFeatherFallingAmplifier(int mobEffectAmplifierFromFamiliar)
    {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier)
    {
        // The parent's per-tick work runs first. This keeps feather falling applied no matter what
        // the particle code below does.
        super.m_6742_(livingEntity, amplifier);

        if (livingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player))
        {
            UUID playerId = player.m_142081_();
            // The entity's own tick counter is used, not the level time. Each player is scheduled
            // on their own clock.
            int currentTick = player.f_19797_;

            // Check if it's time to spawn fleece particles
            if (shouldSpawnParticle(playerId, currentTick))
            {
                spawnFleeceParticle(player);
                // The next burst is timed from the tick it was due, not from the scheduled tick. A
                // late check therefore never causes bursts to pile up.
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity livingEntity, AttributeMap pAttributeMap, int amplifier)
    {
        if (livingEntity instanceof Player player)
        {
            UUID playerId = player.m_142081_();
            // Removing the entry makes the next application start with a fresh delay. Without it,
            // a stale past tick would fire a burst at once.
            NEXT_PARTICLE_SPAWN.remove(playerId); // Clean up when effect removed
        }
        super.m_6386_(livingEntity, pAttributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int remainingDuration, int amplifier)
    {
        // Returning true makes the tick method run on every tick. Spacing between bursts comes
        // from the schedule map, not from this check.
        return true;
    }

    /** Checks if it's time to spawn a fleece particle for this player */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick)
    {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        if (nextSpawnTick == null || nextSpawnTick > currentTick + MAX_SPAWN_INTERVAL)
        {
            // First time this player has this effect, or the entry was scheduled on an earlier
            // entity's clock - schedule first spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first tick only schedules a burst. The first particles appear 20 to 80 ticks
            // after the effect starts.
            return false;
        }

        return currentTick >= nextSpawnTick;
    }

    /** Schedules the next particle spawn time for a player */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick)
    {
        // nextInt(61) gives 0 to 60, so the interval falls between 20 and 80. For example, a draw
        // of 40 at tick 500 schedules tick 560.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /** Spawns a fleece particle effect near the player */
    private void spawnFleeceParticle(Player player)
    {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no server level there is nothing to spawn into. The schedule still advances
        // afterward, so the check is not retried every tick.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Spawn 2-4 particles for a burst effect
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++)
        {
            // Random position around the player (within the spawn radius)
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // The distance is uniform in radius, not in area. Particles therefore cluster closer
            // to the player within the 10-block disc.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;

            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // Show particles above the player's head
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Slow falling motion
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02; // Slight drift
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Gentle downward motion
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02; // Slight drift

            // Spawn the fleece particle
            serverLevel.m_8767_(
                    ParticleTypes.f_123796_,    // Particle type
                    x, y, z,                     // Position within range
                    0,                           // Particle count
                    xVelocity, yVelocity, zVelocity, // Gentle downward drift
                    1.0                          // Particle speed
            );

            // Soft, randomized sound
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.2f; // 0.1f to 0.3f volume (very soft)
            // This pitch range is 1.0 up to, but not including, 1.5, which is narrower than the
            // volume's spread.
            float randomPitch = 1.0f + PARTICLE_RANDOM.nextFloat() * 0.5f;  // 1.0f to 1.5f pitch

            // The sound plays once per particle, so a burst makes 2 to 4 sounds.
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_12341_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
