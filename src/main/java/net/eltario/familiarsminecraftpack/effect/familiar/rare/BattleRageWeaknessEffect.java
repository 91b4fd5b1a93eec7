/*
 * A mob effect that, on players, adds a fixed additive -4.0 modifier to one attribute, keeps it in
 * place while the effect lasts, and spawns drifting particles with soft sounds on a random
 * schedule. It takes both away when the effect ends. m_6385_ applies the modifier and plays a
 * one-time burst, sound and chat message. m_6742_ acts only on every 20th tick of the player's own
 * counter, restoring a missing modifier and spawning particles when they are due. The schedule
 * lives in a static map keyed by player UUID and shared by all instances; m_6386_ removes the
 * player's entry along with the modifier.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class BattleRageWeaknessEffect extends MobEffectFactory {
    
    // ========== CONFIGURABLE WEAKNESS VALUES ==========
    private static final double WEAKNESS_AMOUNT = -4.0;
    
    // ========== PARTICLE SETTINGS ==========
    private static final int MIN_SPAWN_INTERVAL = 40;
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_SPAWN_RADIUS = 3.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 3.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 3;
    private static final int ACTIVATION_PARTICLE_COUNT = 8;
    // ====================================
    
    private static final UUID WEAKNESS_UUID = UUID.fromString("22653B89-116E-49DC-9B6B-9F9222B6B95A");
    
    /**
     * Holds the tick at or after which each player's next particle spawn is due. Entries are
     * written by scheduleNextParticleSpawn and removed when the effect ends, and a player with no
     * entry reads as due at tick 0.
     */
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * One shared generator supplies particle timing, count, placement, motion and sound variation.
     */
    private static final Random PARTICLE_RANDOM = new Random();

    public BattleRageWeaknessEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:battle_rage";
    }

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The base work runs first, and for non-player entities it is the only work done.
        super.m_6385_(entity, attributeMap, amplifier);
        
        if (entity instanceof Player player) {
            applyWeakness(player);
            
            // Activation effects
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Without a server level the modifier is still applied, but no burst, sound or message
            // is produced.
            if (level != null) {
                createActivationEffects(player, level);
            }
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (entity instanceof Player player) {
            // Only runs once per second
            if (entity.f_19797_ % 20 == 0) {
                // Re-adds the modifier if something removed it. Because this check runs only every
                // 20 ticks, a removed penalty can stay absent for up to 19 ticks.
                if (!hasWeaknessModifier(player)) {
                    applyWeakness(player);
                }
                
                // Example: after a spawn at tick 100 the target is between 140 and 180. Checks
                // happen only at multiples of 20, so the next spawn lands at 140, 160 or 180.
                if (shouldSpawnParticle(player.m_142081_(), player.f_19797_)) {
                    spawnWeaknessParticles(player);
                    scheduleNextParticleSpawn(player.m_142081_(), player.f_19797_);
                }
            }
        }
    }

    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }

    /**
     * Builds a fresh modifier under the fixed WEAKNESS_UUID on each call, and does nothing if the
     * player lacks the attribute.
     */
    private void applyWeakness(Player player) {
        AttributeModifier weaknessModifier = new AttributeModifier(WEAKNESS_UUID, "Battle Rage Weakness", 
                WEAKNESS_AMOUNT, AttributeModifier.Operation.ADDITION);
        
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            // Removing by the fixed id before adding means repeated calls leave one modifier
            // rather than stacking -4.0 per call.
            attackAttr.m_22120_(WEAKNESS_UUID);
            attackAttr.m_22118_(weaknessModifier);
        }
    }
    
    private void removeWeakness(Player player) {
        AttributeInstance attackAttr = player.m_21051_(Attributes.f_22281_);
        if (attackAttr != null) {
            attackAttr.m_22120_(WEAKNESS_UUID);
        }
    }
    
    private boolean hasWeaknessModifier(Player player) {
        var instance = player.m_21051_(Attributes.f_22281_);
        // Returns false when the player lacks the attribute. m_6742_ then calls applyWeakness,
        // which does nothing in that case.
        return instance != null && instance.m_22111_(WEAKNESS_UUID) != null;
    }
    
    private void createActivationEffects(Player player, ServerLevel level) {
        // Simple activation burst
        EffectCreationFactory.createParticleExplosion(level, 
                player.m_20182_().m_82520_(0, 1, 0), 
                ParticleTypes.f_123762_, ACTIVATION_PARTICLE_COUNT);
        
        MethodCreationFactory.playSound(player, SoundEvents.f_12610_, 1.0f, 0.8f);
        MethodCreationFactory.displayPlayerMessage(player, "Battle rage ready... take damage to activate!", 
                ChatFormatting.YELLOW);
    }
    
    private static boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        // A player with no entry defaults to 0, so the first check spawns for any non-negative
        // tick. Example: if a stored target of 500 remains while the tick is 20, 480 exceeds 80
        // and the spawn happens anyway.
        int nextSpawn = NEXT_PARTICLE_SPAWN.getOrDefault(playerId, 0);
        // A target beyond the longest interval was set on an older entity's tick count.
        return currentTick >= nextSpawn || nextSpawn - currentTick > MAX_SPAWN_INTERVAL;
    }
    
    private static void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // Random interval between the configured bounds (inclusive)
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        // With bounds of 40 and 80, nextInt(41) returns 0 to 40, so the stored target is 40 to 80
        // ticks past the current tick.
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }
    
    private static void spawnWeaknessParticles(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // With no server level there are no particles or sounds, yet the caller still advances the
        // schedule.
        if (serverLevel == null) return;
        
        // Get player position
        Vec3 playerPos = player.m_20182_();
        
        // Random particle count
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        // Spawn particles at configured height above player
        for (int i = 0; i < particleCount; i++) {
            // Random position within configured radius
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            // Angle and distance are drawn independently and uniformly, so points fall within 3
            // blocks horizontally but cluster toward the center.
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // The 3.0 height sits on top of the player's y plus m_20192_(), with up to 1.0 more
            // added at random.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + PARTICLE_RANDOM.nextDouble() * 1.0; // At configured height plus variation
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;
            
            // Gentle downward velocity
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Horizontal drift stays within ±0.01, and the vertical value runs from -0.05 down to
            // just above -0.08.
            double yVelocity = -0.05 - PARTICLE_RANDOM.nextDouble() * 0.03;
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            
            // Spawn the weakness particle
            serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z, 0, xVelocity, yVelocity, zVelocity, 1.0);
            
            // Very soft sound on each particle
            float randomVolume = 0.1f + PARTICLE_RANDOM.nextFloat() * 0.3f; // 0.1 to 0.4 volume
            float randomPitch = 0.8f + PARTICLE_RANDOM.nextFloat() * 0.4f; // 0.8 to 1.2 pitch
            // Each particle gets its own sound, and the count is 2 or 3, so every spawn plays two
            // or three sounds.
            MethodCreationFactory.playSound(player, SoundEvents.f_12598_, randomVolume, randomPitch);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clearing the map entry keeps the static schedule from growing with past players. It
            // also means a later application spawns particles at its first check.
            removeWeakness(player);
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
