/*
 * Adds server-side visuals for players to a mob effect: random bursts of falling particles with
 * sounds, plus a small glow beside the hand holding a fishing rod. Bursts follow a per-player
 * schedule in NEXT_PARTICLE_SPAWN, 20 to 80 ticks apart. Every tenth tick of the player's counter
 * records whether either hand holds a FishingRodItem, and on multiples of 20 a held rod also draws
 * the glow. Both per-player maps are static and are cleared for a player by m_6386_.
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
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class AnglersFortuneEffect extends MobEffectFactory {
    
    private static final int MIN_SPAWN_INTERVAL = 20;
    private static final int MAX_SPAWN_INTERVAL = 80;
    private static final double PARTICLE_SPAWN_RADIUS = 10.0;
    private static final double PARTICLE_SPAWN_HEIGHT = 2.0;
    private static final int MIN_PARTICLE_COUNT = 2;
    private static final int MAX_PARTICLE_COUNT = 4;
    
    private static final Map<UUID, Integer> NEXT_PARTICLE_SPAWN = new HashMap<>();
    /**
     * Rewritten every tenth tick with the latest rod check.
     */
    private static final Map<UUID, Boolean> PLAYER_HOLDING_ROD = new HashMap<>();
    private static final Random PARTICLE_RANDOM = new Random();
    
    public AnglersFortuneEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "minecraftfamiliarspack:anglers_fortune";
    }
    
    @Override
    protected boolean hasLuck() {
        return true;
    }
    
    @Override
    protected int getLuckAmplifier(int globalAmplifier) {
        return 0;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        // Since 20 is a multiple of 10, the glow fires on every other rod check: ticks 20, 40 and
        // 60, but not 10, 30 or 50.
        if (currentTick % 10 == 0) {
            boolean holdingRod = isHoldingFishingRod(player);
            PLAYER_HOLDING_ROD.put(playerId, holdingRod);
            
            if (holdingRod && currentTick % 20 == 0) {
                spawnRodGlowParticles(player);
            }
        }
        
        // The fortune burst does not depend on the rod and runs either way.
        if (shouldSpawnParticle(playerId, currentTick)) {
            spawnFortuneParticle(player);
            scheduleNextParticleSpawn(playerId, currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            UUID playerId = player.m_142081_();
            // Both entries are cleared before super runs, so a reapplied effect starts without a
            // schedule.
            NEXT_PARTICLE_SPAWN.remove(playerId);
            PLAYER_HOLDING_ROD.remove(playerId);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    private boolean isHoldingFishingRod(Player player) {
        ItemStack mainHand = player.m_21205_();
        ItemStack offHand = player.m_21206_();
        
        return mainHand.m_41720_() instanceof FishingRodItem || 
               offHand.m_41720_() instanceof FishingRodItem;
    }
    
    private void spawnRodGlowParticles(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        boolean mainHand = player.m_21205_().m_41720_() instanceof FishingRodItem;
        // The glow only runs while some hand holds a rod, so a failed main-hand check here means
        // the rod is in the off hand, which gets -0.4.
        float handOffset = mainHand ? 0.4f : -0.4f;
        
        // The offset is applied along (z, -x) of the m_20154_ vector, at right angles to it
        // horizontally: for (0, 0, 1) with the rod in the main hand this gives x + 0.4 and z
        // unchanged. Three particles spread 0.05 per axis at speed 0.01, 0.8 above m_20186_.
        level.m_8767_(
            ParticleTypes.f_123776_,
            player.m_20185_() + handOffset * player.m_20154_().f_82481_,
            player.m_20186_() + 0.8,
            player.m_20189_() - handOffset * player.m_20154_().f_82479_,
            3,
            0.05, 0.05, 0.05,
            0.01
        );
    }
    
    private boolean shouldSpawnParticle(UUID playerId, int currentTick) {
        Integer nextSpawnTick = NEXT_PARTICLE_SPAWN.get(playerId);
        
        // The first tick, or one after the tick counter restarted, only schedules, so the first
        // burst comes 20 to 80 ticks in.
        if (nextSpawnTick == null || nextSpawnTick > currentTick + MAX_SPAWN_INTERVAL) {
            scheduleNextParticleSpawn(playerId, currentTick);
            return false;
        }
        
        // A tick at or past the due tick fires, however late. At tick 1050 with 1045 due, the
        // burst runs and the next is booked from 1050.
        return currentTick >= nextSpawnTick;
    }
    
    private void scheduleNextParticleSpawn(UUID playerId, int currentTick) {
        // 20 plus 0 to 60 gives 20 to 80 ticks inclusive.
        int randomInterval = MIN_SPAWN_INTERVAL + PARTICLE_RANDOM.nextInt(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL + 1);
        NEXT_PARTICLE_SPAWN.put(playerId, currentTick + randomInterval);
    }
    
    private void spawnFortuneParticle(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        Vec3 playerPos = player.m_20182_();
        
        // Each of the two to four particles gets a uniform angle and a uniform distance under 10,
        // which clusters them toward the player, at y plus m_20192_ plus 2 to 3.
        int particleCount = MIN_PARTICLE_COUNT + PARTICLE_RANDOM.nextInt(MAX_PARTICLE_COUNT - MIN_PARTICLE_COUNT + 1);
        
        for (int i = 0; i < particleCount; i++) {
            double angle = PARTICLE_RANDOM.nextDouble() * 2 * Math.PI;
            double distance = PARTICLE_RANDOM.nextDouble() * PARTICLE_SPAWN_RADIUS;
            
            double x = playerPos.f_82479_ + Math.cos(angle) * distance;
            double y = playerPos.f_82480_ + player.m_20192_() + PARTICLE_SPAWN_HEIGHT + (PARTICLE_RANDOM.nextDouble());
            double z = playerPos.f_82481_ + Math.sin(angle) * distance;
            
            double xVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            // Every fortune particle falls at 0.05 to 0.08 and drifts sideways under 0.01 either
            // way.
            double yVelocity = -0.05 - (PARTICLE_RANDOM.nextDouble() * 0.03);
            double zVelocity = (PARTICLE_RANDOM.nextDouble() - 0.5) * 0.02;
            
            serverLevel.m_8767_(
                ParticleTypes.f_175826_,
                x, y, z,
                0,
                xVelocity,
                yVelocity,
                zVelocity,
                1.0
            );
            
            // Each particle also plays a sound at volume 0.1 to 0.4 and pitch 1.0 to 2.0, so a
            // burst sounds two to four times.
            float randomVolume = 0.1f + (PARTICLE_RANDOM.nextFloat() * 0.3f);
            float randomPitch = 1.0f + (PARTICLE_RANDOM.nextFloat() * 1.0f);
            MethodCreationFactory.playSound(player, SoundEvents.f_144243_, randomVolume, randomPitch);
        }
    }
}
