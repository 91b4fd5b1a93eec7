package net.eltario.minecraftfamiliarspack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.minecraftfamiliarspack.familiars.database.rare.FamiliarTropicalFish;

/** Fortune of the Depths: Luck II + ambient particles + fishing effects.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FortuneOfTheDepthsEffect extends MobEffectFactory {
    // Particle effect configuration
    private static final int MIN_SPAWN_INTERVAL = 40;
    /**
     * Spawn gaps are drawn uniformly from MIN to MAX inclusive, so 40 to 80 ticks apart; MAX must
     * not be below MIN or nextInt gets a bound of zero or less and throws.
     */
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_SPAWN_RADIUS = 3.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    /**
     * The particle count per burst is uniform over MIN..MAX inclusive, here 2 or 3; each particle
     * also plays one sound.
     */
    private static final int MAX_PARTICLE_COUNT = 3;

    // State tracking
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * Map keyed by player UUID and shared by every instance of this effect; an entry is only
     * dropped when the effect is removed, so a player who leaves while it is active keeps theirs.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public FortuneOfTheDepthsEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:fortune_of_the_depths";
    }

    @Override
    protected boolean hasLuck() {
        return true;
    }

    @Override
    protected int getLuckAmplifier(int globalAmplifier) {
        // The amplifier is zero-based, so 1 gives Luck II whatever the global amplifier passed in.
        return 1; // Luck II
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Particle scheduling only runs on the server, so the schedule map is never touched from
        // the client thread.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;

        UUID playerId = player.m_142081_();
        // The tick count is per entity, not world time, so schedules stay relative to this
        // player's own age.
        int currentTick = player.f_19797_;

        // Handle watery particle spawning
        if (shouldSpawnParticle(playerId, currentTick)) {
            spawnFortuneParticle(player);
            // Rescheduling from the current tick, not from the old target, means a late spawn
            // never triggers a run of catch-up bursts.
            scheduleNextParticleSpawn(playerId, currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up state when effect is removed
        if (entity instanceof Player player) {
            // Removing the entry makes the next application of the effect start with a fresh delay
            // rather than firing at once on a stale tick.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true every tick is what lets the tick-based schedule and per-tick checks run;
        // the cost per tick is one map lookup.
        return true; // Apply every tick for particle effects
    }

    /** Fishing handler with particles and sounds at the hook */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onFishing(ItemFishedEvent event) {
        Player player = event.getPlayer();
        // The fishing effects only run while this effect is active on the catching player.
        if (!player.m_21023_(FamiliarTropicalFish.FORTUNE_OF_THE_DEPTHS.get()))
            return;
        // This check must pass too; when it returns false the catch gets no extra particles or
        // sounds.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fortuneOfTheDepths"))
            return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null)
            return;

        // Get hook position for effects
        FishingHook hook = event.getHookEntity();
        // Effects are placed at the hook rather than the player, so they show where the catch was
        // made.
        Vec3 hookPos = hook.m_20182_();

        // Spawn water particles at hook location
        EffectCreationFactory.createParticleExplosion(level, hookPos, ParticleTypes.f_123769_, 25);

        // Add fortune swirl effect
        EffectCreationFactory.createHelixParticles(level, hookPos, new Vec3(0, 1, 0),
                ParticleTypes.f_123795_, 2.0F, 0.5F, 2, 10);

        // Create fish splash when catching
        EffectCreationFactory.createParticleExplosion(level, hookPos.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123774_, 10); // bubble particles

        // Add enhanced sound effects
        level.m_6263_(null, hookPos.f_82479_, hookPos.f_82480_, hookPos.f_82481_,
                SoundEvents.f_12278_, SoundSource.PLAYERS, 0.6F, 1.0F); // fish splash
        // Both sounds are played with a null player, so every nearby client hears them, the
        // catcher included.
        level.m_6263_(null, hookPos.f_82479_, hookPos.f_82480_, hookPos.f_82481_,
                SoundEvents.f_11768_, SoundSource.PLAYERS, 0.3F, 1.5F); // item pickup
    }

    /** Check if it's time to spawn a particle */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // The first tick only sets a schedule and draws nothing, so the first burst comes 40 to 80
        // ticks after the effect starts.
        if (nextSpawnTick == null || nextSpawnTick - currentTick > MAX_SPAWN_INTERVAL) {
            // First time, or a schedule left from an older entity - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }

        return currentTick >= nextSpawnTick;
    }

    /** Schedule the next particle spawn with random interval */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Example: MIN 40, MAX 80 gives nextInt(41), a value in 0..40, so the interval is 40..80.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /** Spawn watery fortune particles around the player */
    private void spawnFortuneParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        for (int i = 0; i < particleCount; i++) {
            // Random horizontal position around player
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // Particles start above eye height, 3 to 4 blocks over the eyes, so they drift down
            // through view.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Random slow falling velocity with slight water-like drift
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Downward speed stays between -0.05 and -0.08, with sideways drift under ±0.01.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Slow fall
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn bubble particle for underwater effect
            serverLevel.m_8767_(
                    ParticleTypes.f_123816_, // bubble particle
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play soft underwater sound
            float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F;
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat();
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11940_, // water splash
                    randomVolume,
                    randomPitch
            );
        }
    }


}
