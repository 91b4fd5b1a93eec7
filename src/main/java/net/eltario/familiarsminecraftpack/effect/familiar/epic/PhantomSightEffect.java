/*
 * Grants night vision and, while the familiar ability check passes, outlines nearby hostile mobs.
 * Once a server level is found, the first qualifying tick plays an activation ring and burst, and
 * the player's UUID is recorded in a static set. The environmental particle schedule advances only
 * off the client. Every 20 ticks, mobs implementing Enemy within 24 blocks get a 60-tick glow and
 * particles, and every 80 ticks an expanding wave is drawn. Removal clears the UUID entry and the
 * particle schedule.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PhantomSightEffect extends MobEffectFactory {
    
    /**
     * Scan radius in blocks and glow length in ticks. With a 60-tick glow reapplied every 20
     * ticks, a hostile that stays in range keeps glowing, and one that leaves keeps glowing for up
     * to 60 ticks.
     */
    private static final double HOSTILE_DETECTION_RADIUS = 24.0;
    private static final int GLOWING_DURATION = 60;
    private static final int HOSTILE_SCAN_INTERVAL = 20;
    
    private static final int ACTIVATION_PARTICLE_COUNT = 20;
    private static final float ACTIVATION_SOUND_VOLUME = 0.8F;
    private static final float ACTIVATION_SOUND_PITCH = 1.2F;
    private static final int SIGHT_RING_PARTICLE_COUNT = 16;
    private static final float SIGHT_RING_RADIUS = 1.5f;
    private static final double SIGHT_RING_Y_OFFSET = 1.0;
    /**
     * Ticks between detection waves; four hostile scans fit into one period.
     */
    private static final int DETECTION_PULSE_INTERVAL = 80;

    public PhantomSightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:phantom_sight";
    }
    
    @Override
    protected boolean hasNightVision() {
        return true;
    }
    
    @Override
    protected int getNightVisionAmplifier(int globalAmplifier) {
        // Fixed at 1, ignoring globalAmplifier.
        return 1;
    }
    
    /**
     * Players who have seen the activation effects during the current application; entries are
     * removed in the removal hook.
     */
    private static final Set<UUID> EFFECT_ACTIVATED_PLAYERS = new HashSet<>();
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) {
            return;
        }

        // A failed ability check skips everything below, including activation, scans and waves.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomSight")) {
            return;
        }

        // Everything after this point sends particles, so a missing server level ends the tick.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }

        UUID playerId = player.m_142081_();
        if (!EFFECT_ACTIVATED_PLAYERS.contains(playerId)) {
            EFFECT_ACTIVATED_PLAYERS.add(playerId);
            createActivationEffects(player, level);
        }

        // Scheduled environmental particles, server side only
        if (!MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123810_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
            }
        }

        // Scan for hostiles every 20 ticks
        if (MethodCreationFactory.shouldProcessTick(player, HOSTILE_SCAN_INTERVAL)) {
            scanAndMarkHostiles(player, level);
        }
        // Periodic detection pulse effect every 80 ticks
        if (MethodCreationFactory.shouldProcessTick(player, DETECTION_PULSE_INTERVAL)) {
            createDetectionPulseEffect(player, level);
        }

    }
    
    private void createActivationEffects(Player player, ServerLevel level) {
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, SIGHT_RING_Y_OFFSET, 0.0), ParticleTypes.f_123810_, SIGHT_RING_RADIUS, SIGHT_RING_PARTICLE_COUNT, 0.3f);
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, SIGHT_RING_Y_OFFSET, 0.0), ParticleTypes.f_123760_, ACTIVATION_PARTICLE_COUNT);
    }
    
    private void scanAndMarkHostiles(Player player, ServerLevel level) {
        // Candidates are every LivingEntity within the radius; only those implementing Enemy are
        // marked, and the player is skipped.
        List<LivingEntity> nearbyEntities = MethodCreationFactory.findNearbyEntities(player, LivingEntity.class, HOSTILE_DETECTION_RADIUS);
        int hostilesMarked = 0;
        
        for (LivingEntity entity : nearbyEntities) {
            if (entity instanceof Enemy && entity != player) {
                // Each scan reapplies the 60-tick glow at amplifier 0.
                EffectCreationFactory.applyGlowingEffect(entity, GLOWING_DURATION, 0);
                // Three particles at mid-height: y plus half of m_20206_, so a value of 1.95 puts
                // them 0.975 above the base.
                level.m_8767_(ParticleTypes.f_123808_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0F, entity.m_20189_(), 3, 0.3, 0.3, 0.3, 0.1);
                hostilesMarked++;
            }
        }
    }
    
    private void createDetectionPulseEffect(Player player, ServerLevel level) {
        // All wave parameters are fixed; only the centre follows the player, one unit up.
        EffectCreationFactory.createExpandingWaveEffect(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123760_, 6.0f, 15, 0.0, 0.2f, 0.05f);
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EFFECT_ACTIVATED_PLAYERS.remove(player.m_142081_());
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
