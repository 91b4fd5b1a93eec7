/*
 * Pushes creepers away from a player who holds this effect and works against their explosions.
 * m_6742_ skips non-players and players who fail FamiliarDataFactory's checks. It plays a burst
 * once per player UUID, then on passes that MethodCreationFactory.shouldProcessTick allows it
 * scans creepers around the player (PRESENCE_CHECK_INTERVAL) and draws aura particles
 * (VISUAL_INTERVAL). Each creeper keeps its own state in its persistent data under
 * CREEPER_STAY_TIME_KEY and PREVENT_EXPLOSION_KEY. The activated-player set is static and shared
 * by every instance. m_6386_ drops the player's UUID and clears nearby creeper data, so the burst
 * can play again on the next application.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

// Epic effect that creates predator fear aura, makes creepers flee from player
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class PredatorsPresenceEffect extends BaseEmptyEffect {

    // Detection and behavior settings
    private static final double PREDATOR_RADIUS = 16.0; // 16 block detection radius
    /**
     * Used as the close-range limit: below it handleCloseProximity adds stay time, and at or
     * beyond it the stay time is reset on every scan.
     */
    private static final double CREEPER_FLEE_DISTANCE = 2.0; // 2 block close proximity distance
    /**
     * Stay time grows by PRESENCE_CHECK_INTERVAL (10) per close scan, so the swell branch is first
     * reached on the tenth close scan in a row (10 × 10 = 100).
     */
    private static final int CREEPER_SWELL_THRESHOLD = 100; // Stay 5 seconds before swelling
    /**
     * Also serves as the stay-time increment, so changing it changes both how often scans run and
     * how many scans reach CREEPER_SWELL_THRESHOLD.
     */
    private static final int PRESENCE_CHECK_INTERVAL = 10;
    private static final int VISUAL_INTERVAL = 60;
    /**
     * Multiplied by fearIntensity to give the move speed. For example, intensity 0.75 gives a
     * speed of 1.5.
     */
    private static final double FLEE_SPEED_MULTIPLIER = 2.0;
    /**
     * Multiplied by fearIntensity to give how far past the creeper the flee target lies. For
     * example, intensity 0.75 gives 1.5 blocks.
     */
    private static final double FLEE_DISTANCE_MULTIPLIER = 2.0;

    // Familiar identification
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_ocelot");

    // Creeper tracking constants
    private static final String CREEPER_STAY_TIME_KEY = "CreeperStayTime";
    /**
     * Set true when a creeper crosses the stay threshold or when preventCreeperExplosion lowers
     * its swell. Once set it keeps prevention on whatever the fear level; only
     * cleanupNearbyCreepers removes it.
     */
    private static final String PREVENT_EXPLOSION_KEY = "PreventExplosion";

    // Player UUID set for effect tracking
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();

    public PredatorsPresenceEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/predators_presence.png"), textColor);
    }

    @Override
    public boolean m_19486_() {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Non-player entities get no scan, no visuals and no activation tracking.
        if (!(entity instanceof Player player)) return;

        // Check cooldown and activation state
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence")) {
            // A failed "predatorsPresence" check skips the whole pass, including the activation
            // burst.
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Stopping on a null level lets every helper below assume a ServerLevel.
        if (level == null) return;

        // Get player UUID for global tracking
        UUID playerId = player.m_142081_();

        // Track activation
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            // The UUID is added before the burst plays and stays in the set until m_6386_, so the
            // burst fires once per application, not once per pass.
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }

        // Periodic checks using MethodCreationFactory
        if (MethodCreationFactory.shouldProcessTick(player, PRESENCE_CHECK_INTERVAL)) {
            // The amplifier is passed through so that higher levels scale fearIntensity in
            // processSingleCreeper.
            processCreeperFear(player, level, amplifier);
        }

        // Visual effects using MethodCreationFactory
        if (MethodCreationFactory.shouldProcessTick(player, VISUAL_INTERVAL)) {
            createPredatorAuraEffects(player, level);
        }
    }

    // Process creeper fear behavior within detection radius
    private void processCreeperFear(Player player, ServerLevel level, int amplifier) {
        // Get all creepers nearby
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
        // The search box is built from the player's block position and PREDATOR_RADIUS.
        // processSingleCreeper still checks the real distance, so a creeper returned at or beyond
        // the radius gets zero fear and no flee order.
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);

        for (Creeper creeper : nearbyCreepers) {
            processSingleCreeper(player, creeper, level, amplifier);
        }
    }

    // Process behavior for a single creeper
    private void processSingleCreeper(Player player, Creeper creeper, ServerLevel level, int amplifier) {
        // Distance to the player decides every branch below: flee under PREDATOR_RADIUS, and
        // stay-time counting under CREEPER_FLEE_DISTANCE.
        double distanceToPlayer = player.m_20270_(creeper);
        // Fear falls off linearly from 1 beside the player to 0 at the radius, and Math.max clamps
        // farther creepers to 0. For example, at 4 blocks it is (16 − 4) / 16 = 0.75.
        double fearIntensity = Math.max(0, (PREDATOR_RADIUS - distanceToPlayer) / PREDATOR_RADIUS);
        // Scaled by amplifier + 1. For example, 0.75 at amplifier 1 becomes 1.5, which can take
        // the value above 1.
        fearIntensity *= (amplifier + 1);

        // Force creeper away if within radius
        if (distanceToPlayer < PREDATOR_RADIUS) {
            // The flee order is reissued on every scan while the creeper is in range, so it keeps
            // overriding the creeper's own path.
            forceCreeperToFlee(player, creeper, fearIntensity);
        }

        // Handle close proximity explosion prevention
        if (distanceToPlayer < CREEPER_FLEE_DISTANCE) {
            // Close creepers build up stay time. Any scan that finds the creeper farther away
            // resets it, so only an unbroken run of close scans reaches the threshold.
            handleCloseProximity(player, creeper, level);
        } else {
            resetCreeperStayTime(creeper);
        }

        // Force retarget if creeper targets player
        if (creeper.m_5448_() == player) {
            // When the creeper's m_5448_ value is this player, m_6710_ gets null and a particle
            // puff marks the change. This repeats on every scan, so a creeper that takes the
            // player as its m_5448_ value again is cleared again.
            creeper.m_6710_(null);
            EffectCreationFactory.createParticleExplosion(level,
                    creeper.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123759_, 3);
        }

        // Prevent explosions based on fear
        preventCreeperExplosion(creeper, fearIntensity);
    }

    // Force creeper to move away from player
    private void forceCreeperToFlee(Player player, Creeper creeper, double fearIntensity) {
        // The direction runs from player to creeper, so the target lies on the far side of the
        // creeper.
        Vec3 playerPos = player.m_20182_();
        Vec3 creeperPos = creeper.m_20182_();

        // Calculate flee direction
        Vec3 fleeDirection = creeperPos.m_82546_(playerPos).m_82541_();

        // Calculate target position
        double fleeDistance = FLEE_DISTANCE_MULTIPLIER * fearIntensity;
        // The target is only 2 × fearIntensity blocks ahead. For example, at intensity 0.75 it is
        // 1.5 blocks, so the creeper retreats in short steps that are renewed each scan.
        Vec3 fleeTarget = creeperPos.m_82549_(fleeDirection.m_82490_(fleeDistance));

        // Override creeper movement
        creeper.m_21573_().m_26519_(
                fleeTarget.f_82479_, fleeTarget.f_82480_, fleeTarget.f_82481_,
                FLEE_SPEED_MULTIPLIER * fearIntensity
        );
    }

    // Handle creepers staying too close
    private void handleCloseProximity(Player player, Creeper creeper, ServerLevel level) {
        // Stay time lives in the creeper's own persistent data, so it survives between scans and
        // is kept separately for each creeper.
        int stayTime = creeper.getPersistentData().m_128451_(CREEPER_STAY_TIME_KEY);
        stayTime += PRESENCE_CHECK_INTERVAL;
        creeper.getPersistentData().m_128405_(CREEPER_STAY_TIME_KEY, stayTime);

        // Check swelling threshold
        if (stayTime >= CREEPER_SWELL_THRESHOLD) {
            // Make creeper swell and mark it for explosion prevention
            creeper.m_32283_(1);
            // stayTime is not reset while the creeper stays close, so after the threshold this
            // branch (swell call, flag, particles, sound) repeats on every later close scan.
            creeper.getPersistentData().m_128379_(PREVENT_EXPLOSION_KEY, true);

            // Effects
            EffectCreationFactory.createParticleExplosion(level,
                    creeper.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123762_, 8);

            // Play sound
            level.m_5594_(null, creeper.m_142538_(),
                    SoundEvents.f_11837_, SoundSource.HOSTILE,
                    0.5f, 0.6f);
        }
    }

    // Reset creeper stay timer
    private void resetCreeperStayTime(Creeper creeper) {
        // Resetting on every far scan means a creeper that steps out for a single scan must start
        // the 100-point count again.
        creeper.getPersistentData().m_128405_(CREEPER_STAY_TIME_KEY, 0);

        // Remove swell if moved away
        if (creeper.m_32310_() > 0) {
            // Only touched when m_32310_ is positive, so creepers already at zero or below are
            // left alone.
            creeper.m_32283_(-1);
        }
    }

    // Prevent creeper explosion based on fear intensity
    private void preventCreeperExplosion(Creeper creeper, double fearIntensity) {
        // At amplifier 0, fear passes 0.3 when distance is under 16 × 0.7 = 11.2 blocks. At
        // amplifier 1, 2 × (16 − d) / 16 > 0.3 gives d < 13.6. A stored flag also triggers
        // prevention at any distance the scan reaches.
        boolean shouldPrevent = fearIntensity > 0.3 ||
                creeper.getPersistentData().m_128471_(PREVENT_EXPLOSION_KEY);

        // Needs a positive m_32310_ value, so nothing happens to creepers that are not swelling.
        if (shouldPrevent && creeper.m_32310_() > 0) {
            // Reduce swell
            creeper.m_32283_(Math.max(-1, creeper.m_32310_() - 1));
            // Writing the flag here makes prevention stick: later scans prevent even when
            // fearIntensity is 0.3 or less.
            creeper.getPersistentData().m_128379_(PREVENT_EXPLOSION_KEY, true);
        }
    }

    // Create activation effects
    private void createActivationEffects(Player player, ServerLevel level) {
        // Predator presence wave
        EffectCreationFactory.createExpandingWave(level, player.m_20182_(),
                ParticleTypes.f_123762_, 0.5f, 8.0f, 20, 0.2f);

        // Death ring
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123755_, 1.5f, 12, 0.3f);

        // Play sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12619_, 0.6f, 0.8f);
    }

    // Create continuous predator aura effects
    private void createPredatorAuraEffects(Player player, ServerLevel level) {
        // Dark aura particles
        for (int i = 0; i < 3; i++) {
            // A random angle and a radius of 1 to 3 blocks place each of the 3 particles in a ring
            // around the player, not on the player.
            double angle = Math.random() * Math.PI * 2;
            double radius = 1.0 + Math.random() * 2.0;

            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;

            level.m_8767_(ParticleTypes.f_123762_, x, player.m_20186_() + 0.1, z,
                    1, 0.1, 0.05, 0.1, 0.01);
        }

        // Occasional warning ring
        if (Math.random() < 0.2) {
            // A 20 percent chance on each visual pass, so the ring appears on about one pass in
            // five.
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123759_, 2.0f, 8, 0.1f);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            UUID playerId = player.m_142081_();
            // Removing the UUID lets the activation burst play again the next time the effect is
            // applied.
            EFFECT_ACTIVATED_PLAYERS.remove(playerId);

            // Clean up swollen creepers
            cleanupNearbyCreepers(player);
        }
        // The parent's m_6386_ runs after the creeper cleanup, and it runs for non-player entities
        // too.
        super.m_6386_(entity, attributeMap, amplifier);
    }

    // Clean up creeper persistent data when effect ends
    private void cleanupNearbyCreepers(Player player) {
        // Cleanup runs only on a ServerLevel. On any other level the creeper keys stay as they
        // are.
        if (!(player.f_19853_ instanceof ServerLevel level)) return;

        // Uses the same box as the scan, so creepers that have moved outside it keep their
        // stay-time and prevention keys.
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);

        for (Creeper creeper : nearbyCreepers) {
            creeper.getPersistentData().m_128473_(CREEPER_STAY_TIME_KEY);
            creeper.getPersistentData().m_128473_(PREVENT_EXPLOSION_KEY);
            // Applied to every creeper in the box, including ones this effect never marked.
            creeper.m_32283_(-1); // Reset swell
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for any duration and amplifier.
        return true;
    }
}
