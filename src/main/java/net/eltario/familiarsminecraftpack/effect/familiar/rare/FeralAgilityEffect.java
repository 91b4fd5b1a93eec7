/*
 * Grants Speed at amplifier 1 through the base class and hides a sneaking player. On the server,
 * at every fifth f_19797_ value and after the feralAgility preemptive checks pass,
 * handleInvisibilityLogic compares sneaking with INVISIBILITY_APPLIED and acts only on a change.
 * It adds an endless invisibility when sneaking starts and removes it when sneaking stops, each
 * with particles and a sound. m_6386_ drops the player's map entry and particle schedule and
 * removes the long invisibility.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FeralAgilityEffect extends MobEffectFactory {
    
    public FeralAgilityEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    /**
     * A per-player record of whether this class has added invisibility; an absent entry counts as
     * false, so the first sneak always applies it.
     */
    private static final Map<UUID, Boolean> INVISIBILITY_APPLIED = new HashMap<>();
    /**
     * Integer.MAX_VALUE, 2147483647, keeps the invisibility from running out while the player
     * sneaks, and it sits far above the 20,000,000 limit that m_6386_ tests.
     */
    private static final int INVISIBILITY_DURATION = Integer.MAX_VALUE;
    /**
     * Sneaking is sampled when f_19797_ is a multiple of 5, such as 0, 5 or 10, so starting or
     * stopping can take up to four more counts to register.
     */
    private static final int INVISIBILITY_CHECK_INTERVAL = 5;
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:feral_agility";
    }
    
    @Override
    protected boolean hasSpeedBoost() {
        return true;
    }
    
    @Override
    protected int getSpeedAmplifier(int globalAmplifier) {
        return 1; // Always Speed II
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        // Check ability execution preconditions using preemptive ability system
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "feralAgility")) {
            return;
        }
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        if (currentTick % INVISIBILITY_CHECK_INTERVAL == 0) {
            handleInvisibilityLogic(player, playerId);
        }
        
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }
    
    // Grants invisibility while sneaking and removes it once the player stops sneaking
    private void handleInvisibilityLogic(Player player, UUID playerId) {
        boolean isCurrentlySneaking = player.m_6047_();
        Boolean hasInvisibility = INVISIBILITY_APPLIED.get(playerId);
        
        // Acting only on a mismatch between sneaking and the record means holding sneak does not
        // re-add the effect or replay the ring and sound at every check.
        if (isCurrentlySneaking && (hasInvisibility == null || !hasInvisibility)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, INVISIBILITY_DURATION, 0, true, false));
            INVISIBILITY_APPLIED.put(playerId, true);
            
            // The invisibility is added even if no server level is returned; only the ring and
            // sound depend on it.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleRing(level, 
                    player.m_20182_().m_82520_(0, 1, 0), 
                    ParticleTypes.f_123762_, 1.2f, 8, 0.2f);
                MethodCreationFactory.playSound(player, SoundEvents.f_12173_, 0.3f, 1.5f);
            }
        } 
        else if (!isCurrentlySneaking && hasInvisibility != null && hasInvisibility) {
            player.m_21195_(MobEffects.f_19609_);
            // Stored as false rather than removed, which the checks treat the same as an absent
            // entry.
            INVISIBILITY_APPLIED.put(playerId, false);
            
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123759_, 6);
                MethodCreationFactory.playSound(player, SoundEvents.f_12172_, 0.3f, 1.2f);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            UUID playerId = player.m_142081_();
            EffectCreationFactory.cleanupEnvironmentalParticles(playerId);
            // With the entry gone, a later start of the effect begins from the absent-means-false
            // case.
            INVISIBILITY_APPLIED.remove(playerId);
            // Removes invisibility and clears the tracking entry when the effect ends, so a
            // sneaking player does not stay invisible. Only the endless invisibility added here
            // lasts this long; a potion's is left alone.
            MobEffectInstance invisibility = player.m_21124_(MobEffects.f_19609_);
            // The limit is 20 * 1000000 = 20,000,000; the instance added by
            // handleInvisibilityLogic starts at Integer.MAX_VALUE, far above it.
            if (invisibility != null && invisibility.m_19557_() > 20 * 1000000) {
                player.m_21195_(MobEffects.f_19609_);
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
