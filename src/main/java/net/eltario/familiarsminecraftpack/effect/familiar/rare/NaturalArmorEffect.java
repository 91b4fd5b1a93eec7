/*
 * Requests an armor boost at a fixed amplifier of 2 from the MobEffectFactory base and adds
 * ambient particles. m_6742_ runs the base class first, then, on the server, requires the
 * naturalArmor ability check to pass. After that it spawns a particle whenever the per-UUID
 * schedule says one is due, and reschedules. m_6386_ gives the same UUID to the cleanup call
 * before calling the base class.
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

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class NaturalArmorEffect extends MobEffectFactory {
    
    public NaturalArmorEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:natural_armor";
    }
    
    @Override
    protected boolean hasArmorBoost() {
        return true;
    }
    
    @Override
    protected int getArmorAmplifier(int globalAmplifier) {
        // globalAmplifier is ignored, and the armor amplifier is always 2.
        return 2;
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (entity instanceof Player player) {
            if (MethodCreationFactory.isClientSide(player)) return;
            // If the ability gate fails, nothing is spawned or rescheduled on this call; the base
            // class has already run before this check.
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "naturalArmor")) return;
            
            UUID playerUuid = player.m_142081_();
            int currentTick = player.f_19797_;
            // Spawns only when the schedule says one is due, and rescheduling follows with the
            // same UUID and tick.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUuid, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123775_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUuid, currentTick);
            }
        }
    }
    
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier.
        return true;
    }
}
