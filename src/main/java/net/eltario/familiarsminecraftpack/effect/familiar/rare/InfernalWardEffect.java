/*
 * Configures a mob effect through MobEffectFactory hooks: fire resistance and fire-on-hit, both at
 * amplifier 1. It also adds one enchantment at level FIRE_ASPECT_LEVEL to sword and axe items, in
 * the main hand only. Every amplifier hook returns a fixed value and ignores the global amplifier.
 * m_6742_ adds ambient particles on the server using a schedule keyed by the player's UUID, and
 * m_6386_ passes that UUID to the cleanup call before the base class runs.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class InfernalWardEffect extends MobEffectFactory {
    
    private static final int FIRE_ASPECT_LEVEL = 1;
    
    public InfernalWardEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:infernal_ward";
    }
    
    @Override
    protected boolean hasFireResistance() {
        return true;
    }
    
    @Override
    protected int getFireResistanceAmplifier(int globalAmplifier) {
        return 1;
    }
    
    @Override
    protected boolean hasFireOnHit() {
        return true;
    }
    
    @Override
    protected int getFireOnHitAmplifier(int globalAmplifier) {
        return 1;
    }
    
    @Override
    protected boolean hasEnchantments() {
        return true;
    }
    
    @Override
    protected Map<Enchantment, Integer> getSwordEnchantments() {
        // Each call builds a new one-entry map, and the axe method below builds an identical one.
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44981_, FIRE_ASPECT_LEVEL);
        return enchants;
    }
    
    @Override
    protected Map<Enchantment, Integer> getAxeEnchantments() {
        Map<Enchantment, Integer> enchants = new HashMap<>();
        enchants.put(Enchantments.f_44981_, FIRE_ASPECT_LEVEL);
        return enchants;
    }
    
    @Override
    protected boolean shouldEnchantMainHand() {
        // Only the main-hand item is offered for enhancement; the off hand is skipped.
        return true;
    }
    
    @Override
    protected boolean shouldEnchantOffHand() {
        return false;
    }
    
    @Override
    protected boolean shouldEnhanceItem(ItemStack item) {
        // The base class check runs first and can reject any item before the name test.
        if (!super.shouldEnhanceItem(item)) {
            return false;
        }
        
        // Matching uses a substring of the lowercased m_41720_() string. Any name containing
        // "axe", such as one with "pickaxe", also passes, while an item with neither substring is
        // rejected.
        String name = item.m_41720_().toString().toLowerCase();
        return name.contains("sword") || name.contains("axe");
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (entity instanceof Player player) {
            // Particles run on the server only, with no ability check before them; the schedule
            // alone decides when one spawns.
            if (MethodCreationFactory.isClientSide(player)) return;
            
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123744_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // This is the same UUID that keys the particle schedule in m_6742_.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
