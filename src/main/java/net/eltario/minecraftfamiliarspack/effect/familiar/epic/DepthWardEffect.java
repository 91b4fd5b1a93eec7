/*
 * Marks nearby hostiles for an underwater player. Every tick is handed to the tick method, and a
 * player who passes the zInitializePreemptiveAbilityChecks gate for depthWard and is underwater
 * scans for Monster entities at the pace set by shouldProcessTick. Each monster found gets Glowing
 * plus two particle effects. The detection sound and the ward particles, sound and wave play once
 * per scan, not once per monster, and only when something was found.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class DepthWardEffect extends BaseEmptyEffect {
    
    private static final int DETECTION_INTERVAL = 100;
    private static final double DETECTION_RADIUS = 16.0;
    private static final int GLOWING_DURATION = 100;
    private static final int PARTICLE_COUNT = 12;
    private static final float DETECTION_SOUND_VOLUME = 0.2f;
    private static final float DETECTION_SOUND_PITCH = 0.4f;
    private static final float WARD_SOUND_VOLUME = 0.4f;
    private static final float WARD_SOUND_PITCH = 1.1f;
    
    public DepthWardEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!(entity instanceof Player player)) return;
        
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "depthWard")) return;
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        if (MethodCreationFactory.isPlayerUnderwater(player)) {
            // The interval check runs only while the player is underwater; it thins the every-tick
            // calls to DETECTION_INTERVAL spacing.
            if (MethodCreationFactory.shouldProcessTick(player, DETECTION_INTERVAL)) {
                detectAndMarkHostileMobs(player, level);
            }
        }
    }
    
    private void detectAndMarkHostileMobs(Player player, ServerLevel level) {
        // The player's block-position box grown by 16 on every side is a cube, so monsters near
        // its corners are caught even when they lie more than 16 blocks away.
        AABB detectionArea = new AABB(player.m_142538_()).m_82400_(DETECTION_RADIUS);
        
        // Only entities that are Monster subclasses are returned.
        List<Monster> nearbyHostiles = level.m_45976_(Monster.class, detectionArea);
        
        // An empty scan plays nothing; otherwise the sound plays once before the loop and the ward
        // effects run once after it.
        if (!nearbyHostiles.isEmpty()) {
            MethodCreationFactory.playSound(player, SoundEvents.f_144063_, DETECTION_SOUND_VOLUME, DETECTION_SOUND_PITCH);
            
            for (Monster hostile : nearbyHostiles) {
                applyGlowingToHostile(hostile, level);
                createDetectionEffects(hostile, level);
            }
            
            createWardActivationEffects(player, level);
        }
    }
    
    private void applyGlowingToHostile(Monster hostile, ServerLevel level) {
        MobEffectInstance currentGlow = hostile.m_21124_(MobEffects.f_19619_);
        
        // Refreshes only when the monster has no Glowing or fewer than 10 ticks of it; for
        // example, 50 ticks left is kept, while 5 left is replaced by a fresh 100-tick instance.
        if (currentGlow == null || currentGlow.m_19557_() < 10) {
            // Amplifier 0, not ambient, particles hidden, icon shown.
            hostile.m_7292_(new MobEffectInstance(
                MobEffects.f_19619_,
                GLOWING_DURATION,
                0,
                false,
                false,
                true 
            ));
        }
    }
    
    private void createDetectionEffects(Monster hostile, ServerLevel level) {
        EffectCreationFactory.createParticleExplosion(
            level,
            hostile.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123746_,
            8
        );
        
        EffectCreationFactory.createParticleRing(
            level,
            hostile.m_20182_().m_82520_(0, 0.5, 0),
            ParticleTypes.f_123808_, 
            1.5f,
            12,
            0.2
        );
    }
    
    private void createWardActivationEffects(Player player, ServerLevel level) {
        EffectCreationFactory.createOrbitalParticles(
            level,
            player,
            ParticleTypes.f_123775_,
            6,
            2.0f,
            1.0f,
            0.03f
        );
        
        MethodCreationFactory.playSound(player, SoundEvents.f_11767_, WARD_SOUND_VOLUME, WARD_SOUND_PITCH);
        
        EffectCreationFactory.createExpandingWave(
            level,
            player.m_20182_(),
            ParticleTypes.f_123795_, 
            1.0f,
            16.0f,
            8,
            0.1f
        );
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Lets the tick method run every tick; the 100-tick spacing comes from shouldProcessTick.
        return true;
    }
}
