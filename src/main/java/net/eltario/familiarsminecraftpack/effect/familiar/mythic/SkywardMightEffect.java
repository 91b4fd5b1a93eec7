package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarChickenJockey;

/**
 * Doubles the damage a player deals while not grounded, as long as that player has the
 * SKYWARD_MIGHT effect. A static Forge LivingDamageEvent handler does this, and the class-level
 * subscriber annotation registers it. The handler only tests whether the effect is present through
 * FamiliarChickenJockey.SKYWARD_MIGHT, so the doubling is the same at any amplifier. The effect
 * instance also runs the server-side ambient particle cycle in m_6742_ and clears it in m_6386_.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SkywardMightEffect extends MobEffectFactory {
    public SkywardMightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:skyward_might";
    }

    // Doubles damage dealt by players with this effect while airborne
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Only a source whose m_7639_() is a Player passes. Any other source, including a null
        // one, fails the instanceof and leaves the amount unchanged.
        if (event.getSource().m_7639_() instanceof Player player) {
            if (player.m_21023_(FamiliarChickenJockey.SKYWARD_MIGHT.get())) {
                if (!MethodCreationFactory.isEntityGrounded(player)) {
                    // The amount multiplied here is whatever earlier listeners left, so listener
                    // order changes the result. Example: a 5.0 hit dealt while airborne becomes
                    // 10.0, and the same hit on the ground stays 5.0.
                    event.setAmount(event.getAmount() * 2.0f);
                }
            }
        }
    }
    
    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        super.m_6742_(pLivingEntity, pAmplifier);
        
        // Only server-side players reach the particle scheduling.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            // Spawning and rescheduling share the key from m_142081_() and the current tick count.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123808_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clears the particle schedule before the parent's removal logic. Non-players were never
        // scheduled.
        if (pLivingEntity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }
    
    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
