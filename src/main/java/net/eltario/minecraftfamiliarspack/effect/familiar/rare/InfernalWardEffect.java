/*
 * Supplies a fire-themed status effect. Its overridden hooks turn on fire resistance and
 * fire-on-hit, and supply a level-1 Fire Aspect map for main-hand swords and axes. On each server
 * tick for a player it checks a per-player schedule kept in a static map keyed by UUID. When the
 * player's tick count reaches the scheduled tick, it scatters flame particles and crackle sounds
 * around the player and schedules the next burst 20 to 80 ticks later. The first tick only creates
 * a schedule, and removing the effect drops the player's entry so a later application starts
 * fresh.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/** Infernal Ward: Fire resistance + fire on hit + Fire Aspect on swords and axes + ambient flame particles.
 */
public class InfernalWardEffect extends MobEffectFactory {
    private static final int FIRE_ASPECT_LEVEL = 1;

    // Particle effect configuration
    private static final int MIN_SPAWN_INTERVAL = 20; // 1 second
    private static final int MAX_SPAWN_INTERVAL = 80; // 4 seconds
    /**
     * The distance is drawn uniformly in [0, 10), so particles cluster nearer the player than a
     * uniform spread over the disc would.
     */
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;

    // State tracking
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();

    public InfernalWardEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:infernal_ward";
    }

    @Override
    protected boolean hasFireResistance() {
        return true;
    }

    @Override
    protected int getFireResistanceAmplifier(int globalAmplifier) {
        return 1; // Fire Resistance II
    }

    @Override
    protected boolean hasFireOnHit() {
        return true; // Your attacks set targets on fire
    }

    @Override
    protected int getFireOnHitAmplifier(int globalAmplifier) {
        return 1;
    }

    @Override
    protected boolean hasEnchantments() {
        return true;
    }

    @Override
    protected Map<Enchantment, Integer> getSwordEnchantments() {
        // A new map is built on each call, so a caller can change it without affecting the axe
        // map.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44981_, FIRE_ASPECT_LEVEL); // Fire Aspect
        return enchants;
    }

    @Override
    protected Map<Enchantment, Integer> getAxeEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44981_, FIRE_ASPECT_LEVEL); // Fire Aspect
        return enchants;
    }

    @Override
    protected boolean shouldEnchantMainHand() {
        return true;
    }

    @Override
    protected boolean shouldEnchantOffHand() {
        return false;
    }

    @Override
    protected boolean shouldEnhanceItem(ItemStack item) {
        // The base check runs first; the rest is a substring test on the item's string form, so
        // any item whose name contains "axe", pickaxes included, qualifies.
        if (!super.shouldEnhanceItem(item)) return false;
        String name = item.m_41720_().toString().toLowerCase();
        return name.contains("sword") || name.contains("axe");
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Non-players and client-side copies get only the base behaviour; the scheduling and
        // spawning run on the server.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;

        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;

        // Handle flame particle spawning
        if (shouldSpawnParticle(playerId, currentTick)) {
            spawnFlameParticle(player);
            scheduleNextParticleSpawn(playerId, currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up state when effect is removed
        if (entity instanceof Player player) {
            // Without this, applying the effect again would reuse the old due tick; removing the
            // entry gives the next application a fresh delay.
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returning true for every duration and amplifier runs the tick method each tick, which
        // the schedule needs in order to notice a due tick.
        return true; // Apply every tick for particle effects
    }

    /** Check if it's time to spawn a particle */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);

        // On the first sighting it only stores a due tick and returns false, so nothing spawns on
        // the tick the effect begins.
        if (nextSpawnTick == null) {
            // First time - schedule initial spawn
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }

        return currentTick >= nextSpawnTick;
    }

    /** Schedule the next particle spawn with random interval */
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // nextInt(61) yields 0 to 60, so the delay is 20 to 80 ticks inclusive; for example, a
        // draw of 15 at tick 100 schedules tick 135.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }

    /** Spawn randomly drifting flame particles around the player */
    private void spawnFlameParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        // If no server level is available the burst is skipped, but the caller still reschedules,
        // so the next try comes 20 to 80 ticks later.
        if (serverLevel == null) return;

        Vec3 playerPos = player.m_20182_();

        // Determine how many particles to spawn
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);

        // The loop runs 2 to 4 times; each pass sends one particle with a count of 0, which makes
        // the three offset arguments that particle's motion scaled by the final 1.0.
        for (int i = 0; i < particleCount; i++) {
            // Random horizontal position around player
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // The height is feet plus eye height plus 2 plus [0, 1); for a standing eye height of
            // 1.62, that is about 3.6 to 4.6 blocks above the feet.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble();
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;

            // Random slow falling velocity
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // The sideways drift falls in [-0.01, 0.01) and the vertical speed in (-0.08, -0.05],
            // so each flame sinks slowly.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03; // Slow fall
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;

            // Spawn soul flame particle
            serverLevel.m_8767_(
                    ParticleTypes.f_123744_, // soul fire flame particle
                    x, y, z,
                    0,
                    xVelocity, yVelocity, zVelocity,
                    1.0
            );

            // Play fire sound
            float randomVolume = 0.1F + PARTICLE_RANDOM.nextFloat() * 0.3F;
            float randomPitch = 1.0F + PARTICLE_RANDOM.nextFloat();
            // Volume (0.1 to 0.4) and pitch (1.0 to 2.0) are drawn fresh for each particle, so one
            // burst plays 2 to 4 crackles.
            MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11936_, // campfire crackle
                    randomVolume,
                    randomPitch
            );
        }
    }
}
