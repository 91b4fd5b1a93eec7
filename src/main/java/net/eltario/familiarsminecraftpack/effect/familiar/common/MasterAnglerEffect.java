/*
 * Adds a fishing-rod enchantment through MobEffectFactory hooks and a server-side particle display
 * for players. hasEnchantments turns the hook on, and getFishingRodEnchantments supplies one
 * enchantment at level 3. After the base behaviour, m_6742_ checks a per-player
 * EffectCreationFactory schedule identified by m_142081_(), spawns f_123803_ particles and
 * reschedules. m_6386_ clears that schedule before the base removal runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class MasterAnglerEffect extends MobEffectFactory {

    public MasterAnglerEffect(MobEffectCategory category, int color, ResourceLocation icon, int iconColor) {
        super(category, color, icon, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:master_angler";
    }

    @Override
    protected boolean hasEnchantments() {
        return true;
    }

    @Override
    protected Map<Enchantment, Integer> getFishingRodEnchantments() {
        // Each call builds a new single-entry map at level 3, so a caller that changes it does not
        // affect later calls. The level is fixed and ignores the effect amplifier.
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44954_, 3);
        return enchantments;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and the client side stop here, after the base behaviour has already run.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // Spawn particles occasionally
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123803_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up particle tracking data when effect is removed
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }



    /**
     * Returns true for any duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    


}
