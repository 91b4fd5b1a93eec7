/*
 * Adds a server-side particle and sound display for players to a mob effect, on a random
 * per-player schedule. m_6742_ compares the player's entry in NEXT_PARTICLE_SPAWN with the
 * player's tick counter. When the entry is due, it spawns a burst and books the next one 20 to 80
 * ticks later. A burst places two to four particles above the player within ten blocks
 * horizontally: rising ones when m_5842_ is true, falling ones otherwise. m_6386_ drops the
 * player's entry, so a later application starts a fresh schedule.
 */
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
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class AbyssalBreathEffect extends MobEffectFactory {
    
    private static final int MIN_SPAWN_INTERVAL = 20;
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;
    
    /**
     * Static, so it is shared by every instance and keyed by player UUID. It holds the tick at
     * which that player's next burst is due.
     */
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();
    
    public AbyssalBreathEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:abyssal_breath";
    }
    
    @Override
    protected boolean hasWaterBreathing() {
        return true;
    }
    
    @Override
    protected int getWaterBreathingAmplifier(int globalAmplifier) {
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and the client side get only the super behaviour, since the schedule is kept
        // on the server.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        if (shouldSpawnParticle(playerId, currentTick)) {
            spawnAbyssalParticle(player);
            scheduleNextParticleSpawn(playerId, currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Removing the entry before super runs means the next application starts by scheduling
        // instead of firing.
        if (entity instanceof Player player) {
            NEXT_PARTICLE_SPAWN.remove(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    /**
     * A first call for a player only schedules. A due tick more than 80 ahead can only mean the
     * counter went back since scheduling, for example 5000 against a current 100, so it is
     * rebooked from the current tick. A due tick already passed fires at once, however late.
     */
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        
        if (nextSpawnTick == null || nextSpawnTick - currentTick > MAX_SPAWN_INTERVAL) {
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        
        return currentTick >= nextSpawnTick;
    }
    
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // nextInt(61) gives 0 to 60, so intervals run from 20 to 80 ticks inclusive: at tick 1000
        // the next burst lands between 1020 and 1080.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }
    
    private void spawnAbyssalParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        Vec3 playerPos = player.m_20182_();
        boolean isUnderwater = player.m_5842_();
        
        // A uniform distance along a uniform angle puts more particles near the player than near
        // the ten-block edge.
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            // Height is y plus m_20192_ plus 2 plus a random 0 to 1, so 2 to 3 above that point.
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + (PARTICLE_RANDOM.nextDouble());
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;
            
            // Underwater particles rise at 0.02 to 0.05 and drift sideways under 0.01 either way.
            // The other branch sinks at 0.05 to 0.08.
            if (isUnderwater) {
                double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
                double yVelocity = 0.02 + (PARTICLE_RANDOM.nextDouble() * 0.03);
                double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123795_,
                    x, y, z,
                    0,
                    xVelocity,
                    yVelocity,
                    zVelocity,
                    1.0
                );
            } else {
                double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
                double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);
                double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
                
                serverLevel.m_8767_(
                    ParticleTypes.f_123804_,
                    x, y, z,
                    0,
                    xVelocity,
                    yVelocity,
                    zVelocity,
                    1.0
                );
            }
            
            // One sound per particle, so each burst plays two to four sounds, at volume 0.1 to 0.4
            // and pitch 1.0 to 2.0.
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.3f);
            float randomPitch = 1.0f + (PARTICLE_RANDOM.nextFloat() * 1.0f);
            MethodCreationFactory.playSound(player, SoundEvents.f_144243_, randomVolume, randomPitch);
        }
    }
}
