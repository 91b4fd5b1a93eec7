/*
 * Sets the base class's stat hooks: Strength at amplifier 1, and a hit-applied weakness at
 * amplifier 0 for 100. It also adds server-side ambient particles. On each m_6742_ call, a player
 * on the server who passes the destroyersMight preemptive checks gets a particle when the
 * factory's per-UUID schedule says one is due, and m_6386_ clears that schedule.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Destroyers Might - Rare familiar effect
 * 
 * - Always applies Strength II
 * - Weakness I on successful melee hits (5 second duration)
 * 
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack") 
public class DestroyersMightEffect extends MobEffectFactory {
    
    /**
     * Constructor with required parameters from MobEffectFactory
     */
    public DestroyersMightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:destroyers_might";
    }
    
    @Override
    protected boolean hasStrengthBoost() {
        return true; // Always grant strength boost
    }
    
    @Override
    protected int getStrengthAmplifier(int globalAmplifier) {
        // Fixed regardless of globalAmplifier, so every level of the effect gives the same value.
        return 1; // Always Strength II (amplifier 1)
    }
    
    @Override
    protected boolean hasWeaknessOnHit() {
        return true; // Apply weakness on successful melee hits
    }
    
    @Override
    protected int getWeaknessOnHitDuration(int amplifier) {
        // Returns 100 for any amplifier, so higher levels do not lengthen the weakness.
        return 100; // Apply weakness I for a few seconds
    }
    
    @Override
    protected int getWeaknessOnHitAmplifier(int globalAmplifier) {
        return 0; // Always apply Weakness I (amplifier 0)
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // super runs before both guards, so whatever the base class does here still happens for
        // non-players, on the client and when the checks fail; only the particles are gated.
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        // Check ability execution preconditions using preemptive ability system
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "destroyersMight")) {
            return;
        }
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        // Spawn and then schedule, both keyed by the player's UUID, so a particle appears only
        // when one is due and the next wait starts from currentTick.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123808_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Drops the player's particle schedule before super, so the factory keeps nothing for
            // a player whose effect has ended.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
