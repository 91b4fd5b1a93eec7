package net.eltario.familiarsminecraftpack.effect.familiar.epic;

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
 * Woodland Warrior Effect - Epic Tier Familiar
 * Enchants the main-hand item while the effect is active.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class WoodlandWarriorEffect extends MobEffectFactory {

    public WoodlandWarriorEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:woodland_warrior";
    }

    // Enchanting capability with axe enchantments
    @Override
    protected boolean hasEnchantments() {
        return true;
    }

    @Override
    protected boolean shouldEnchantMainHand() {
        return true; // Woodland Warrior enchants main hand
    }

    @Override
    protected Map<Enchantment, Integer> getAxeEnchantments() {
        // Enchantments applied to the main hand
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        // Levels are set directly as 5 and 2 and do not depend on the effect amplifier.
        enchantments.put(Enchantments.f_44977_, 5);
        enchantments.put(Enchantments.f_44980_, 2);
        return enchantments;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // The ability check returns early before the particles when the woodlandWarrior ability is
        // not active; enchanting comes from the superclass tick, which runs before this check.
        if (entity instanceof Player player) {
            // PREEMPTIVE ABILITY CHECK: Only process if the woodlandWarrior ability is active
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "woodlandWarrior")) {
                return; // Early exit - no familiar means no processing
            }
            
            // Add subtle woodland particles
            if (!MethodCreationFactory.isClientSide(player)) {
                UUID playerUUID = player.m_142081_();
                int currentTick = player.f_19797_;
                
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123797_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
                }
            }
        }
    }

    /**
     * Removing the effect clears this player's particle schedule before the superclass cleanup
     * runs.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up when effect is removed
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Apply effect every tick to maintain it
        return true;
    }
}
