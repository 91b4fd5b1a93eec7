package net.eltario.familiarsminecraftpack.effect.familiar.common;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarZombieVillager;

/**
 * FAMILIAR EFFECT: Unholy Nourishment
 * Used by: FamiliarZombieVillager
 * <p>
 * ABILITY DESCRIPTION:
 * - When consuming rotten flesh: cleanses hunger and poison
 * - Enhanced saturation modifier: 5.2
 * <p>
 * STATE SYSTEM: None - Simple permanent toggle effect with no state management
 * PARTICLES: Utilizes environmental particle system (particle_soul with low chance)
 * All particle management is delegated to EffectCreationFactory methods
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class UnholyNourishmentEffect extends MobEffectFactory {

    // Enhanced effect constants
    private static final int ENHANCED_HUNGER_RESTORATION = 2;
    /**
     * The saturation modifier of 5.2 is passed with the 2 extra food points; the vanilla food logic
     * adds food times modifier times 2 saturation (20.8 here), capped at the new food level.
     */
    private static final float ENHANCED_SATURATION = 5.2f;
    
    private static final int TRANSFORMATION_PARTICLE_COUNT = 8;
    private static final float TRANSFORMATION_PARTICLE_SPREAD = 0.3f;
    private static final float TRANSFORMATION_SOUND_VOLUME = 0.3f;
    private static final float TRANSFORMATION_SOUND_PITCH = 1.1f;

    public UnholyNourishmentEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:unholy_nourishment";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;

        // Don't process environmental particles on client side
        if (MethodCreationFactory.isClientSide(player)) return;

        // Handle environmental particles using standardized system
        int currentTick = player.f_19797_;
        // The shared scheduler decides when the next ambient soul particle spawns for this player.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            // Delegate environmental particle spawning to EffectCreationFactory based on particle set type
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123746_); // particle_soul
            // Rescheduling only after a spawn keeps one pending particle per player at a time.
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // Clean up environmental particle timers for this player
        if (entity instanceof Player player) {
            // Removal clears this player's particle timer.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true; // Run every tick for environmental particle effects
    }

    // ===== Enhanced Food Consumption Healing =====
    @SubscribeEvent
    public static void onRottenFleshConsumption(LivingEntityUseItemEvent.Finish event) {
        // This runs after the item is eaten, so the vanilla hunger effect from rotten flesh has
        // already been applied and can be removed here.
        if (!(event.getEntity() instanceof Player player)) return;

        // Check if player has Unholy Nourishment effect
        if (!player.m_21023_(FamiliarZombieVillager.UNHOLY_NOURISHMENT.get())) return;
        
        ItemStack consumedItem = event.getItem();
        
        // Only process rotten flesh consumption
        if (!consumedItem.m_150930_(Items.f_42583_)) return;

        // Cleanse hunger and poison
        player.m_21195_(MobEffects.f_19612_); // Hunger
        // Poison is removed only when present. Hunger is removed without a check because it is
        // applied just before.
        if (player.m_21023_(MobEffects.f_19614_)) {
            player.m_21195_(MobEffects.f_19614_); // Poison
        }
        
        // Enhanced food/hunger restoration
        player.m_36324_().m_38707_(ENHANCED_HUNGER_RESTORATION, ENHANCED_SATURATION);
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Effects are shown only where a server level exists. The cleanse and food change above
        // happen either way.
        if (level != null) {
            // Transformation particle burst
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 1.0, 0),
                ParticleTypes.f_123811_,
                TRANSFORMATION_PARTICLE_COUNT
            );
            
            // particle_soul trail
            level.m_8767_(
                ParticleTypes.f_123746_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                4, // Count - smaller trail effect
                TRANSFORMATION_PARTICLE_SPREAD, 0.2, TRANSFORMATION_PARTICLE_SPREAD, 0.05 // Slower spread
            );
            
            MethodCreationFactory.playSound(player, SoundEvents.f_12616_, TRANSFORMATION_SOUND_VOLUME, TRANSFORMATION_SOUND_PITCH);
        }
    }
}
