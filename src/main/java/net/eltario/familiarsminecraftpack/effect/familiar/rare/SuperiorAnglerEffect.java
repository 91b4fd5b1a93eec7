/*
 * Puts a fixed enchantment level on fishing rods through MobEffectFactory's enchantment hooks and
 * shows ambient particles around holders. m_6742_ runs the superclass first, then, on the server
 * and only after FamiliarDataFactory's "superiorAngler" checks pass, spawns and reschedules
 * particles keyed by the player's UUID; m_6386_ clears that schedule before the superclass runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Superior Angler Effect - If a player has this effect, fishing rods get Lure at MAX_LURE_LEVEL and ambient particles spawn around the player.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SuperiorAnglerEffect extends MobEffectFactory {
    
    private static final int LURE_BONUS = 3;  // +3 levels of lure enchantment
    /**
     * Used as the map value in getFishingRodEnchantments, so the rod entry is 5 whatever the
     * amplifier.
     */
    private static final int MAX_LURE_LEVEL = 5;
    
    public SuperiorAnglerEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:superior_angler";
    }
    
    // Effect configuration - using helper methods
    @Override
    protected boolean hasEnchantments() {
        // Fixed true, independent of amplifier; the enchantment map itself comes from
        // getFishingRodEnchantments.
        return true;
    }

    @Override
    protected Map<Enchantment, Integer> getFishingRodEnchantments() {
        // A new map with one entry is built on each call, so every call returns a separate map.
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44954_, MAX_LURE_LEVEL);
        return enchantments;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) return;
        
        // Only process if preemptive checks pass
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "superiorAngler")) {
            return;
        }
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        
        // Ambient particles around the player
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123816_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }

    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle tracking
        if (entity instanceof Player player) {
            // Uses the same UUID key as the particle schedule in m_6742_.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Effect ticks every tick
    }

}
