/*
 * Gives a player holding this effect a fear aura over nearby creepers. Each tick m_6742_ passes a
 * windup gate and then shows activation effects once per player, tracked in the static
 * EFFECT_ACTIVATED_PLAYERS set. It runs a creeper pass every PRESENCE_CHECK_INTERVAL and an
 * ambient particle pass every VISUAL_INTERVAL. The creeper pass steers each creeper away from the
 * player, clears the player as its target and lowers its swell value. State that must last between
 * checks, a stay counter and a prevent flag, is kept in each creeper's persistent data, and
 * m_6386_ clears both that data and the player entry.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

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

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PredatorsPresenceEffect extends BaseEmptyEffect {
    
    /**
     * Serves both as the half-width of the cubic search box and as the fear cutoff distance. The
     * box corners reach past 16 blocks, so a creeper found there can still score zero fear and get
     * no flee path.
     */
    private static final double PREDATOR_RADIUS = 16.0;   
    private static final double CREEPER_FLEE_DISTANCE = 2.0; 
    /**
     * Compared with the stay counter, which grows by PRESENCE_CHECK_INTERVAL per check. A creeper
     * must therefore be within CREEPER_FLEE_DISTANCE for ten consecutive checks (10 × 10 = 100) to
     * be flagged.
     */
    private static final int CREEPER_SWELL_THRESHOLD = 100;
    private static final int PRESENCE_CHECK_INTERVAL = 10; 
    private static final int VISUAL_INTERVAL = 60; 
    private static final double FLEE_SPEED_MULTIPLIER = 2.0; 
    private static final double FLEE_DISTANCE_MULTIPLIER = 2.0;

    private static final ResourceLocation FAMILIAR_ID =
        new ResourceLocation("familiarsminecraftpack", "familiar_ocelot");
    
    // NBT keys stored in the creepers' persistent data
    private static final String CREEPER_STAY_TIME_KEY = "CreeperStayTime";
    /**
     * Both keys are removed again in cleanupNearbyCreepers, but only for creepers inside the
     * search box at that moment.
     */
    private static final String PREVENT_EXPLOSION_KEY = "PreventExplosion";
    
    // Players whose activation effects have already been shown
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();
    
    public PredatorsPresenceEffect(MobEffectCategory category, int color, int textColor) {
        super(category, color, 
              new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/predators_presence.png"), 
              textColor);
    }

    public boolean m_19486_() {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // A non-player holder gets no behaviour, since every later step needs the player.
        if (!(entity instanceof Player player)) return;

        // Windup check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence")) {
            // Nothing runs while this gate fails, not even the activation effects, so they first
            // appear on the first tick after windup.
            return; // Still in windup phase
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // A null result means no server level is available, so nothing is spawned or changed.
        if (level == null) return;

        UUID playerId = player.m_142081_();
        
        // Handle activation (first tick effect is applied)
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            // The set is static, so every instance of this effect shares it. A player stays in it
            // until m_6386_ removes them and never sees the activation effects twice in between.
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }

        // Check for nearby creepers and apply predator fear (every 10 ticks)
        if (MethodCreationFactory.shouldProcessTick(player, PRESENCE_CHECK_INTERVAL)) {
            processCreeperFear(player, level, amplifier);
        }
        
        if (MethodCreationFactory.shouldProcessTick(player, VISUAL_INTERVAL)) {
            createPredatorAuraEffects(player, level);
        }
    }

    private void processCreeperFear(Player player, ServerLevel level, int amplifier) {
        // Built from the player's block position and inflated by PREDATOR_RADIUS on each axis,
        // which gives a cube 32 blocks wide.
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);

        for (Creeper creeper : nearbyCreepers) {
            processSingleCreeper(player, creeper, level, amplifier);
        }
    }

    private void processSingleCreeper(Player player, Creeper creeper, ServerLevel level, int amplifier) {
        double distanceToPlayer = player.m_20270_(creeper);
        
        // Calculate fear intensity based on distance and amplifier
        double fearIntensity = Math.max(0, (PREDATOR_RADIUS - distanceToPlayer) / PREDATOR_RADIUS);
        // Example: at distance 8, (16 − 8) / 16 = 0.5, and amplifier 1 doubles this to 1.0. At
        // distance 16 or more the max clamps it to 0.
        fearIntensity *= (amplifier + 1); // Higher amplifier = more fear
        
        // Force creeper to flee
        if (distanceToPlayer < PREDATOR_RADIUS) {
            // Only creepers strictly inside the radius get a flee path.
            forceCreeperToFlee(player, creeper, fearIntensity);
        }
        
        // Handle very close creepers (predator instinct)
        if (distanceToPlayer < CREEPER_FLEE_DISTANCE) {
            handleCloseProximity(player, creeper, level);
        } else {
            // Any check at CREEPER_FLEE_DISTANCE or farther zeroes the counter, so the close
            // checks must be consecutive. This reset also runs for far-off creepers.
            resetCreeperStayTime(creeper);
        }
        
        // Prevent creeper from attacking player
        if (creeper.m_5448_() == player) {
            // Only a creeper whose current target is this very player is cleared. Creepers
            // targeting others are left as they are.
            creeper.m_6710_(null);
            EffectCreationFactory.createParticleExplosion(level, 
                creeper.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123759_, 3);
        }
        
        // Instinct prevent explosion based on fear intensity
        preventCreeperExplosion(creeper, fearIntensity);
    }

    private void forceCreeperToFlee(Player player, Creeper creeper, double fearIntensity) {
        Vec3 playerPos = player.m_20182_();
        Vec3 creeperPos = creeper.m_20182_();
        Vec3 fleeDirection = creeperPos.m_82546_(playerPos).m_82541_();
        
        // Calculate flee target position
        double fleeDistance = FLEE_DISTANCE_MULTIPLIER * fearIntensity;
        // Target = creeper position + unit direction × (2 × fearIntensity). Example: amplifier 2
        // with the creeper almost on the player gives intensity 3, a 6-block flee and speed factor
        // 6.
        Vec3 fleeTarget = creeperPos.m_82549_(fleeDirection.m_82490_(fleeDistance));
        
        // Set creeper's pathfinding to flee
        creeper.m_21573_().m_26519_(
            fleeTarget.f_82479_, 
            fleeTarget.f_82480_, 
            fleeTarget.f_82481_, 
            FLEE_SPEED_MULTIPLIER * fearIntensity
        );
    }

    private void handleCloseProximity(Player player, Creeper creeper, ServerLevel level) {
        // Increment stay time
        int stayTime = creeper.getPersistentData().m_128451_(CREEPER_STAY_TIME_KEY);
        // Counts in steps of PRESENCE_CHECK_INTERVAL, so the value is on the same scale as
        // CREEPER_SWELL_THRESHOLD.
        stayTime += PRESENCE_CHECK_INTERVAL;
        creeper.getPersistentData().m_128405_(CREEPER_STAY_TIME_KEY, stayTime);
        
        // Creeper stayed close long enough - mark it to have its explosion prevented
        if (stayTime >= CREEPER_SWELL_THRESHOLD) {
            creeper.m_32283_(1); // Start swelling to show fear
            // With the flag set, preventCreeperExplosion acts on this creeper at any fear level.
            // Nothing shown clears the flag except cleanupNearbyCreepers.
            creeper.getPersistentData().m_128379_(PREVENT_EXPLOSION_KEY, true);
            
            EffectCreationFactory.createParticleExplosion(level,
                creeper.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123762_, 8);
            
            level.m_5594_(null, creeper.m_142538_(), SoundEvents.f_11837_, SoundSource.HOSTILE, 0.5f, 0.6f);
        }
    }

    private void resetCreeperStayTime(Creeper creeper) {
        creeper.getPersistentData().m_128405_(CREEPER_STAY_TIME_KEY, 0);
        
        // If creeper was swelling, instinct says go back to normal
        if (creeper.m_32310_() > 0) {
            // Only a positive value is reset to -1. Zero or negative values are left untouched.
            creeper.m_32283_(-1); // Reset to normal
        }
    }

    private void preventCreeperExplosion(Creeper creeper, double fearIntensity) {
        // Strong fear prevents explosion (predator instinct overrides)
        boolean shouldPrevent = fearIntensity > 0.3 || creeper.getPersistentData().m_128471_(PREVENT_EXPLOSION_KEY);
        
        // With amplifier 0, fearIntensity passes 0.3 only below 16 × 0.7 = 11.2 blocks; with
        // amplifier 1, below 13.6 blocks. The step lowers a positive m_32310_ value by one per
        // check, never below -1.
        if (shouldPrevent && creeper.m_32310_() > 0) {
            // Instinct says don't explode - lower the swell direction
            creeper.m_32283_(Math.max(-1, creeper.m_32310_() - 1));
            // Once lowered, the creeper stays flagged, so later checks keep lowering it even
            // outside the 0.3 range.
            creeper.getPersistentData().m_128379_(PREVENT_EXPLOSION_KEY, true);
        }
    }

    private void createActivationEffects(Player player, ServerLevel level) {
        // Intimidating activation effects
        EffectCreationFactory.createExpandingWave(level, player.m_20182_(),
            ParticleTypes.f_123762_, 0.5f, (float)PREDATOR_RADIUS * 0.5f, 20, 0.2f);
        
        // Create predator territory marker
        EffectCreationFactory.createParticleRing(level, 
            player.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123755_, 1.5f, 12, 0.3f);
        
        MethodCreationFactory.playSound(player, SoundEvents.f_12619_, 0.6f, 0.8f);
    }

    private void createPredatorAuraEffects(Player player, ServerLevel level) {
        // Subtle aura particles
        for (int i = 0; i < 3; i++) {
            // Each of the three particles gets a random angle and a radius between 1 and 3 around
            // the player's position.
            double angle = Math.random() * Math.PI * 2;
            double radius = 1.0 + Math.random() * 2.0;
            
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            
            level.m_8767_(ParticleTypes.f_123762_, x, player.m_20186_() + 0.1, z, 
                1, 0.1, 0.05, 0.1, 0.01);
        }
        
        // Periodic warning rings
        if (Math.random() < 0.2) {
            // A random roll below 0.2 means roughly one aura pass in five also draws a ring.
            EffectCreationFactory.createParticleRing(level,
                player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123759_, 2.0f, 8, 0.1f);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up tracked players and creeper data
        if (entity instanceof Player player) {
            // Dropping the entry lets a later application of the effect show the activation
            // effects again.
            EFFECT_ACTIVATED_PLAYERS.remove(player.m_142081_());
            cleanupNearbyCreepers(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    private void cleanupNearbyCreepers(Player player) {
        // Runs only on a server level; otherwise creeper data is left as is.
        if (player.f_19853_ instanceof ServerLevel level) {
            AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
            List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);
            
            for (Creeper creeper : nearbyCreepers) {
                creeper.getPersistentData().m_128473_(CREEPER_STAY_TIME_KEY);
                creeper.getPersistentData().m_128473_(PREVENT_EXPLOSION_KEY);
                // Sets -1 on every creeper in the box, whether or not this effect ever changed it.
                creeper.m_32283_(-1); // Reset fuse
            }
        }
    }

    /**
     * Always true, so m_6742_ runs on every offered tick and paces its own work through
     * shouldProcessTick.
     */
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
