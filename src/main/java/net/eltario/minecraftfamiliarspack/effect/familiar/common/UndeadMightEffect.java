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
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.common.FamiliarZombie;

/**
 * Strength from the parent plus ambient undead particles. A static attack handler also marks the
 * targets hit by players who carry the effect.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class UndeadMightEffect extends MobEffectFactory {

    // Particle spawn configuration (every second = 20 ticks)
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second min
    /**
     * 20 + nextInt(61) gives 20 to 80 ticks between bursts.
     */
    private static final int MAX_SPAWN_INTERVAL = 80; // 4.0 seconds max

    // Density configuration
    private static final double PARTICLE_SPAWN_RADIUS = 10.0; // Spawn particles within 10 blocks radius
    /**
     * Particles start 2 to 3 blocks above eye height.
     */
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0; // Extend 2 blocks upward from player eye height
    private static final int MIN_PARTICLE_COUNT = 2; // Min particles per spawn event
    /**
     * 2 + nextInt(3) gives 2 to 4 particles per burst.
     */
    private static final int MAX_PARTICLE_COUNT = 4; // Max particles per spawn event

    // Track when each player should next spawn a particle
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * The static HashMap and Random are shared, so the map only holds up on the single server tick
     * thread.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public UndeadMightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:undead_might";
    }

    /**
     * Enables strength boost when this effect is active.
     */
    @Override
    protected boolean hasStrengthBoost() {
        return true;
    }

    /**
     * Strength amplifier - 0 = Strength I.
     */
    @Override
    protected int getStrengthAmplifier(int globalAmplifier) {
        // Fixed value; globalAmplifier is ignored.
        return 0; // Strength I
    }

    /**
     * Per-tick effect application - spawn undead particles at random intervals.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent to apply strength boost
        super.m_6742_(entity, amplifier);

        // Handle particle spawning for players
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // Keyed by UUID and cleared only when the effect is removed.
            UUID playerId = player.m_142081_();
            // Entity age; a new instance starts low and waits for the stored target.
            int currentTick = player.f_19797_; // Get player age in ticks

            // Check if enough time has passed since last spawn
            if (shouldSpawnParticle(playerId, currentTick)) {
                // Spawn random undead particle
                spawnUndeadParticle(player);

                // Schedule next spawn
                scheduleNextParticleSpawn(playerId, currentTick);
            }
        }
    }

    /**
     * When effect is removed, clean up tracking data to prevent memory leak.
     */
    @Override
    public void m_6386_(LivingEntity entity, net.minecraft.world.entity.ai.attributes.AttributeMap attributeMap, int amplifier) {
        // Remove player from particle tracking when effect expires
        if (entity instanceof Player player) {
            // Removing a missing key does nothing.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        // Call parent
        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * Ticks on every tick so particle spawning can run.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always true since we want per-tick updates for particle spawning
        return true;
    }

    /**
     * On each attack by the player, particles will display on the target.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Fires only when the source's entity is a player who currently has UNDEAD_MIGHT and the
        // target is on the server side, so the cast below runs only off the client. Projectile
        // sources count too, if their entity resolves to the player.
        if (event.getSource().m_7639_() instanceof Player player &&
            player.m_21023_(FamiliarZombie.UNDEAD_MIGHT.get()) &&
            !event.getEntity().f_19853_.f_46443_) {
            // Uses the attacker's level, not the target's, for spawning.
            ServerLevel level = (ServerLevel) player.f_19853_;

            // Count 3 with 0.1 spread and speed 0.05, centred at half the target's height. Attacks
            // that are cancelled later still show particles.
            level.m_8767_(ParticleTypes.f_123746_,
                event.getEntity().m_20185_(),
                event.getEntity().m_20186_() + event.getEntity().m_20206_() * 0.5,
                event.getEntity().m_20189_(),
                3,
                0.1, 0.1, 0.1,
                0.05);
        }
    }

    /**
     * Check if enough time has passed to spawn a new particle.
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // A missing entry means the effect has just begun.
        if (nextSpawnTick == null) {
            // First time - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            // The first burst comes only after the first scheduled wait.
            return false;
        }

        // Using >= catches targets that were skipped past.
        return currentTick >= nextSpawnTick;
    }

    /**
     * Schedule when the next particle should spawn (random interval between 1-4 seconds).
     */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: nextInt returns 0, so the interval is 20 ticks, and at age 40 the next burst is
        // due at 60.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /**
     * Spawn 2-4 undead particles in the surrounding area within density zone around the player.
     */
    private void spawnUndeadParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            // The caller still reschedules after a skipped burst.
            return;
        }

        // Uses the same particle type as the attack marker in onLivingAttack.
        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn in this burst (2-4)
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        // Spawn multiple particles in the surrounding density zone
        for (int i = 0; i < particleCount; i++) {
            // Generate random position within the spawn radius (horizontal plane)
            double angle = PARTICLE_RANDOM.nextDouble() * 2.0 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Randomize velocity slightly for more natural movement
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Between -0.08 and -0.05, so particles drift down.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03); // Slight downward drift with randomness
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Server spawns particle that all clients will see
            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play sound effect with random volume and pitch
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.2F;
            // Pitch range is 0.8 to 1.2; volume range is 0.1 to 0.3.
            float randomPitch = 0.8F + PARTICLE_RANDOM.nextFloat() * 0.4F;

            // Plays once per particle, so 2 to 4 times per burst.
            MethodCreationFactory.playSound(
                    player,
                    net.minecraft.sounds.SoundEvents.f_12598_,
                    randomVolume,
                    randomPitch
            );
        }
    }
}
