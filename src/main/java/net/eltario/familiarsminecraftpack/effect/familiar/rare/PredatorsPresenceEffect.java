/*
 * Makes creepers near a player who holds this effect back away from players and stops them from
 * exploding, with particle and sound feedback. m_6742_ runs only on the server for players that
 * pass FamiliarDataFactory's "predatorsPresence" checks. It plays activation effects once per
 * activation, then on two separate intervals attaches avoid goals to creepers within
 * PREDATOR_RADIUS (16) that have none yet, and resets every nearby creeper's swell state. The
 * static set and the two maps are shared by all holders; CREEPER_AVOID_GOALS and TRACKED_CREEPERS
 * are always written and pruned together. m_6386_ detaches goals near the leaving player and
 * clears all tracking once no holder remains.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Tracking below is static, so it is shared across every player and every instance of this effect
 * and lives as long as the class is loaded, not per holder.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PredatorsPresenceEffect extends MobEffectFactory {
    
    // Constants
    private static final double PREDATOR_RADIUS = 16.0;
    /**
     * Both intervals go to MethodCreationFactory.shouldProcessTick: 20 gates the goal pass and 5
     * gates the swell reset, so the reset is checked on the smaller interval.
     */
    private static final int PRESENCE_CHECK_INTERVAL = 20;
    private static final int EXPLOSION_PREVENTION_INTERVAL = 5;
    private static final int VISUAL_INTERVAL = 60;
    private static final float CREEPER_AVOID_DISTANCE = 8.0f;
    private static final double CREEPER_AVOID_SPEED = 1.5;
    private static final double CREEPER_AVOID_FAST_SPEED = 2.0;
    
    public PredatorsPresenceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:predators_presence";
    }
    
    // Tracking
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();
    /**
     * Keyed by creeper UUID, so each creeper gets at most one avoid goal however many players hold
     * the effect. Entries are removed when a creeper is found near a player whose effect ends,
     * when the creeper is no longer alive, or when no player holds the effect any more.
     */
    private static final Map<UUID, AvoidEntityGoal<Player>> CREEPER_AVOID_GOALS = new HashMap<>();
    /**
     * Holds the creeper objects behind CREEPER_AVOID_GOALS so their goals can still be detached,
     * and dead ones pruned, after they move outside any player's search box.
     */
    private static final Map<UUID, Creeper> TRACKED_CREEPERS = new HashMap<>();
    /**
     * Stays null when the lookup in the static block throws; preventCreeperExplosion then skips
     * the reflective write.
     */
    private static Field creeperSwellField = null;
    
    static {
        try {
            // getDeclaredField finds the field even when it is not public, and setAccessible is
            // what lets setInt write it later.
            creeperSwellField = Creeper.class.getDeclaredField("swell");
            creeperSwellField.setAccessible(true);
        } catch (Exception e) {
            // Field unavailable; the swell counter is then not reset
        }
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Client-side calls and non-player holders return before touching the shared static state.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;
        // If the familiar checks reject this player, no activation effects, goals, swell resets or
        // particles happen on this call.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "predatorsPresence")) return;
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        // Handle activation
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            // The UUID is added before the effects play, so the activation wave plays once until
            // m_6386_ removes the UUID; gaining the effect again later plays it again.
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }
        
        // Add avoid goals to creepers
        if (MethodCreationFactory.shouldProcessTick(player, PRESENCE_CHECK_INTERVAL)) {
            addAvoidGoalsToNearbyCreepers(player, level);
        }
        
        // Prevent creeper explosions - more frequent checks
        if (MethodCreationFactory.shouldProcessTick(player, EXPLOSION_PREVENTION_INTERVAL)) {
            // Runs for every creeper in range, including ones that got their goal on an earlier
            // pass, so one that started swelling in between is reset again.
            preventCreeperExplosions(player, level);
        }
        
        // Visual effects
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
            // The next spawn time is kept per player UUID, the same key m_6386_ passes to
            // cleanupEnvironmentalParticles.
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }
    
    private void addAvoidGoalsToNearbyCreepers(Player player, ServerLevel level) {
        // Pruning first frees the UUIDs of creepers that fail m_6084_, so the containsKey test
        // below skips only creepers whose tracked goal is still current.
        pruneTrackedCreepers();
        // The box comes from the player's block position and PREDATOR_RADIUS (16);
        // preventCreeperExplosions builds the same box, and cleanupAllCreeperGoals one from twice
        // the radius (32).
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);
        
        // The goal is built for the Player class, not for this player, so once attached it is not
        // tied to whichever holder found the creeper.
        for (Creeper creeper : nearbyCreepers) {
            UUID creeperUUID = creeper.m_142081_();
            
            // Add avoid goal if not already added
            if (!CREEPER_AVOID_GOALS.containsKey(creeperUUID)) {
                // AvoidEntityGoal(PathfinderMob, Class<T>, float avoidDistance, double walkSpeedModifier, double sprintSpeedModifier)
                AvoidEntityGoal<Player> avoidGoal = new AvoidEntityGoal<>(
                    creeper, 
                    Player.class, 
                    CREEPER_AVOID_DISTANCE,
                    CREEPER_AVOID_SPEED,
                    CREEPER_AVOID_FAST_SPEED
                );
                
                // Add goal with high priority to interrupt current behavior
                creeper.f_21345_.m_25352_(1, avoidGoal);
                CREEPER_AVOID_GOALS.put(creeperUUID, avoidGoal);
                // A newly tracked creeper also has its player target dropped and its swell reset
                // right here, instead of waiting for the next EXPLOSION_PREVENTION_INTERVAL pass.
                TRACKED_CREEPERS.put(creeperUUID, creeper);
                
                // Force creeper to stop current behavior and calm down immediately
                if (creeper.m_5448_() instanceof Player) {
                    creeper.m_6710_(null); // Clear current target
                    
                    // Create visual effect when creeper is calmed
                    EffectCreationFactory.createParticleExplosion(level, creeper.m_20182_().m_82520_(0, 0.5, 0), 
                                          ParticleTypes.f_123759_, 3);
                }
                
                // Prevent any ongoing explosion process
                preventCreeperExplosion(creeper);
            }
        }
    }
    
    private static void pruneTrackedCreepers() {
        // Only the map entries are removed; nothing is detached from the creeper object itself.
        TRACKED_CREEPERS.entrySet().removeIf(entry -> {
            if (entry.getValue().m_6084_()) return false;
            CREEPER_AVOID_GOALS.remove(entry.getKey());
            return true;
        });
    }
    
    private void preventCreeperExplosions(Player player, ServerLevel level) {
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS);
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);
        
        for (Creeper creeper : nearbyCreepers) {
            preventCreeperExplosion(creeper);
        }
    }
    
    /**
     * Each step overwrites state: m_32283_ with -1, 0 into the swell field when available, and a
     * player target set to null, so repeated calls give the same result.
     */
    private void preventCreeperExplosion(Creeper creeper) {
        // Prevent explosions through multiple methods
        creeper.m_32283_(-1);
        
        // If there's access to the swell field, reset it
        if (creeperSwellField != null) {
            try {
                creeperSwellField.setInt(creeper, 0);
            } catch (Exception e) {
                // Silent failure
            }
        }
        
        // If creeper targets a player, clear target to prevent explosions
        if (creeper.m_5448_() instanceof Player) {
            creeper.m_6710_(null);
        }
    }
    
    private void createActivationEffects(Player player, ServerLevel level) {
        // (float)PREDATOR_RADIUS / 2 gives 8.0f, half the search radius.
        EffectCreationFactory.createExpandingWave(level, player.m_20182_(), ParticleTypes.f_123762_, 0.5f, 
                          (float)PREDATOR_RADIUS / 2, 20, 0.2f);
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0), 
                         ParticleTypes.f_123755_, 1.5f, 12, 0.3f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12619_, 0.6f, 0.8f);
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {

        if (entity instanceof Player player) {
            UUID playerId = player.m_142081_();
            
            // Clean up tracking
            EffectCreationFactory.cleanupEnvironmentalParticles(playerId);
            // This removal must come before cleanupAllCreeperGoals: its empty-set check decides
            // whether all tracking is cleared, and with this UUID still listed the last holder
            // would never trigger it.
            EFFECT_ACTIVATED_PLAYERS.remove(playerId);
            
            // Remove all our avoid goals from creepers
            cleanupAllCreeperGoals(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    private void cleanupAllCreeperGoals(Player player) {
        // Without a ServerLevel nothing is detached, though the player has already left
        // EFFECT_ACTIVATED_PLAYERS.
        if (!(player.f_19853_ instanceof ServerLevel level)) return;
        
        // Find all creepers in a large radius and remove our goals
        AABB searchArea = new AABB(player.m_142538_()).m_82400_(PREDATOR_RADIUS * 2);
        List<Creeper> nearbyCreepers = level.m_45976_(Creeper.class, searchArea);
        
        // Example: two holders stand near one creeper and one loses the effect; the creeper's goal
        // and entries go here, and the other holder's next presence check finds the UUID missing
        // and attaches a fresh goal.
        for (Creeper creeper : nearbyCreepers) {
            UUID creeperUUID = creeper.m_142081_();
            AvoidEntityGoal<Player> avoidGoal = CREEPER_AVOID_GOALS.get(creeperUUID);
            
            if (avoidGoal != null) {
                creeper.f_21345_.m_25363_(avoidGoal);
                CREEPER_AVOID_GOALS.remove(creeperUUID);
                TRACKED_CREEPERS.remove(creeperUUID);
                
                // Reset swell direction
                creeper.m_32283_(-1);
            }
        }
        
        // Creepers beyond the 32-block box are reached only here, through the stored references,
        // once no player holds the effect; until then they keep their goals and entries unless
        // pruned.
        if (EFFECT_ACTIVATED_PLAYERS.isEmpty()) {
            for (Map.Entry<UUID, Creeper> entry : TRACKED_CREEPERS.entrySet()) {
                AvoidEntityGoal<Player> avoidGoal = CREEPER_AVOID_GOALS.get(entry.getKey());
                // Goals are detached before the maps are cleared, so no tracked creeper keeps one;
                // unlike the loop above, m_32283_ is not called on this path.
                if (avoidGoal != null) entry.getValue().f_21345_.m_25363_(avoidGoal);
            }
            TRACKED_CREEPERS.clear();
            CREEPER_AVOID_GOALS.clear();
        }
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
