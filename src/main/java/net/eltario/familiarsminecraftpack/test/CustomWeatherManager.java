package net.eltario.familiarsminecraftpack.test;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;

/**
 * Manages CUSTOM WEATHER particles for players.
 * This is SEPARATE from the main weather system.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class CustomWeatherManager {
    
    // Track active weather per world
    private static final Map<UUID, WeatherState> ACTIVE_WEATHER = new HashMap<>();
    
    /**
     * Mutable state for one world; the tick handler decrements remainingTicks in place, so callers
     * holding this object see it change.
     */
    public static class WeatherState {
        public CustomWeatherType type;
        public int remainingTicks;
        public int spawnRadius;
        
        public WeatherState(CustomWeatherType type, int durationTicks, int spawnRadius) {
            this.type = type;
            this.remainingTicks = durationTicks;
            this.spawnRadius = spawnRadius;
        }
    }
    
    /**
     * Start custom weather in a world
     * @param level The level to apply weather to
     * @param type The type of weather to spawn
     * @param durationTicks How long the weather lasts
     * @param spawnRadius Radius around players to spawn particles
     */
    public static void startWeather(Level level, CustomWeatherType type, int durationTicks, int spawnRadius) {
        // Runs on the server only, so the client never gets its own entry in the map.
        if (level.f_46443_) return; // Server-side only
        
        UUID levelId = getLevelUUID(level);
        // Replaces any weather already running in this world instead of stacking it.
        ACTIVE_WEATHER.put(levelId, new WeatherState(type, durationTicks, spawnRadius));
        
        // Clear vanilla weather
        if (level instanceof ServerLevel serverLevel) {
            // Clears vanilla rain and thunder once at start; the tick handler repeats this every
            // tick while custom weather lasts.
            serverLevel.m_8606_(0, 0, false, false);
        }
    }
    
    /**
     * Stop custom weather
     */
    public static void stopWeather(Level level) {
        if (level.f_46443_) return;
        UUID levelId = getLevelUUID(level);
        ACTIVE_WEATHER.remove(levelId);
    }
    
    /**
     * Get active weather state
     */
    public static WeatherState getActiveWeather(Level level) {
        // Works on either side, but the client gets null, since only the server adds entries.
        UUID levelId = getLevelUUID(level);
        return ACTIVE_WEATHER.get(levelId);
    }
    
    /**
     * Check if custom weather is active
     */
    public static boolean hasActiveWeather(Level level) {
        return getActiveWeather(level) != null;
    }
    
    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        // Handles only the END phase, so each world counts down once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.world.m_5776_()) return; // SERVER-SIDE only
        
        if (event.world instanceof ServerLevel serverLevel) {
            UUID levelId = getLevelUUID(event.world);
            WeatherState state = ACTIVE_WEATHER.get(levelId);
            
            // The countdown happens before particles spawn, so the last tick still spawns before
            // removal. A duration of 0 or less still lasts one tick.
            if (state != null) {
                // Update remaining time
                state.remainingTicks--;
                
                // Keep vanilla weather clear
                serverLevel.m_8606_(0, 0, false, false);
                
                // Spawn weather particles around players on server
                spawnWeatherParticles(serverLevel, state);
                
                // Check if weather should end
                if (state.remainingTicks <= 0) {
                    // Removing from the map during the tick is allowed here, since no iteration
                    // over the map is in progress.
                    ACTIVE_WEATHER.remove(levelId);
                }
            }
        }
    }
    
    /**
     * Spawn weather particles around all players as CUSTOM ANIMATION PARTICLES
     */
    private static void spawnWeatherParticles(ServerLevel level, WeatherState state) {
        // Spawn every other tick
        if (level.m_46467_() % 2 != 0) return;
        
        // Builds one group per player. With spawns on every other tick, each player gets 3
        // particles every 2 ticks.
        level.m_6907_().forEach(player -> {
            Vec3 playerPos = player.m_20182_();
            
            // Spawn particles within radius around player
            int spawnRadius = state.spawnRadius;
            
            // Create ONE particle group for this player this spawn cycle
            // Use player's position as the origin so all particles spawn relative to player
            Vec3 groupOrigin = playerPos;
            // The group origin is the player position, so every member offset below is relative to
            // the player.
            CustomParticleGroup group = new CustomParticleGroup(
                state.type.getParticle(),
                groupOrigin
            );
            // Set group lifetime to the total particle lifetime
            group.setLifetime(state.type.getTotalLifetime());
            
            System.out.println("[CustomWeather] Creating group for player at " + playerPos);
            
            for (int i = 0; i < 3; i++) { // 3 particles per player per spawn cycle
                // Random offset from player
                double offsetX = (level.f_46441_.nextDouble() - 0.5) * 2 * spawnRadius;
                double offsetZ = (level.f_46441_.nextDouble() - 0.5) * 2 * spawnRadius;
                // nextInt(10) gives 0 to 9, so particles start 10 to 19 blocks above the player.
                double offsetY = 10 + level.f_46441_.nextInt(10); // 10-19 blocks above player
                
                Vec3 relativePosition = new Vec3(offsetX, offsetY, offsetZ);
                
                CustomParticleGroup.CustomParticleGroupMember member = group.addParticleWithProperties(
                    relativePosition
                );
                
                // Calculate velocity to fall controllably
                double targetY = 1.6; // Where particles stop (player eye level)
                // For example, offsetY 15 gives 13.4 blocks of fall; over TIME_FALLING's 100 fall
                // ticks that is -0.134 blocks per tick.
                double fallDistance = offsetY - targetY; // Distance to fall
                // A fall tick count of 0 (NONE) makes this division give infinite speed, since
                // double division by zero does not throw.
                int fallTicks = state.type.getFallTicks();
                
                // Set velocity for controlled fall
                // Negate because Y- is downward
                double requiredVelocity = -(fallDistance / fallTicks); // Controllable fall speed
                
                // Horizontal velocity for air drift
                double velocityX = (level.f_46441_.nextDouble() - 0.5) * 0.02; // Slower air drift
                // The set drift physics may change this speed after spawn, so the stop height is
                // approximate.
                double velocityY = requiredVelocity;
                double velocityZ = (level.f_46441_.nextDouble() - 0.5) * 0.02; // Slower air drift
                
                Vec3 initialVelocity = new Vec3(velocityX, velocityY, velocityZ);
                member.setVelocity(initialVelocity);
                
                // Set durations
                int fallDuration = state.type.getFallTicks();
                int freezeDuration = state.type.getFreezeTicks();
                int fadeDuration = state.type.getFadeTicks();
                // The three phases run in order, and their sum equals getTotalLifetime, which sets
                // the member and group lifetime.
                member.setPhaseDurations(fallDuration, freezeDuration, fadeDuration);
                
                // Only gravity and minimal drift
                member.setDriftPhysics(-0.003, 0.01, 0.01);
                
                // Large particle size for visibility
                member.setSize(3.0f);
                
                // White color
                member.setColor(0xFFFFFF);
                
                // Match group lifetime to particle lifetime
                member.setLifetime(state.type.getTotalLifetime());
                
                // Enable fadeout
                member.setFadeOut(state.type.getFadeTicks());
            }
            
            System.out.println("[CustomWeather] Group has " + group.getParticles().size() + " particles");
            
            // Send the entire group in ONE packet
            // Use chunk position instead of player position so nearby players receive it
            BlockPos chunkPos = new BlockPos(playerPos);
            // Sends to every client tracking the chunk at the player's block, so nearby players
            // see the same group too.
            ModNetworking.INSTANCE.send(
                PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(chunkPos)),
                new ParticleGroupPacket(group)
            );
            
            System.out.println("[CustomWeather] Sent packet for group with " + group.getParticles().size() + " particles");
        });
    }
    
    /**
     * Clean up when world unloads
     */
    @SubscribeEvent
    public static void onWorldUnload(WorldEvent.Unload event) {
        if (event.getWorld().m_5776_()) return;
        
        // The cast assumes the unloading world is a Level, which holds for server-side worlds.
        UUID levelId = getLevelUUID((Level)event.getWorld());
        ACTIVE_WEATHER.remove(levelId);
    }
    
    /**
     * Get a consistent UUID for a level
     */
    private static UUID getLevelUUID(Level level) {
        // A name-based UUID of the dimension key, so the same dimension always maps to the same
        // entry, even after a reload.
        return UUID.nameUUIDFromBytes(level.m_46472_().m_135782_().toString().getBytes());
    }
}
