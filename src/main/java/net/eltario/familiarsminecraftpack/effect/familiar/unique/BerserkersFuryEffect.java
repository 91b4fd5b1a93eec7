/*
 * Adds a scheduled per-player particle on top of the parent MobEffectFactory's handling, with none
 * of the parent's optional boosts turned on. It is also subscribed to the mod's event bus. On each
 * player tick it calms hoglins near any server-side player who has FamiliarZoglin.BERSERKERS_FURY.
 * The tick handler is static and checks for the effect itself, so it does not depend on m_6742_
 * being called. The particle schedule lives in EffectCreationFactory, keyed by the player's
 * m_142081_ value, and m_6386_ clears it.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarZoglin;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class BerserkersFuryEffect extends MobEffectFactory {

    public BerserkersFuryEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:berserkers_fury";
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Call parent implementation for basic functionality
        super.m_6742_(entity, amplifier);

        // Add custom particle effects
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            // One tick read drives both the due-check and the scheduling, so the two calls see the
            // same value.
            int currentTick = player.f_19797_;
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clean up particle tracking
        if (pLivingEntity instanceof Player player) {
            // Runs before super.m_6386_ and without a side test, so the schedule entry is dropped
            // for any player losing the effect.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        
        // Call parent implementation for attributes and effects
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase continues, so the hoglin pass runs at most once per player per tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        // Returns when the level's m_5776_ check is true, so hoglin targets and memories are
        // changed only on the other side.
        if (player.f_19853_.m_5776_()) return;
        
        // Check if player has the effect
        if (!player.m_21023_(FamiliarZoglin.BERSERKERS_FURY.get())) return;
        
        // Only check every 20 ticks (1 second)
        if (player.f_19797_ % 20 != 0) return;
        
        // Use factory to find Hoglins in range
        for (var hoglin : MethodCreationFactory.findNearbyEntities(player, Hoglin.class, 16.0)) {
            // Clear any existing targets and calm aggression
            hoglin.m_6710_(null);
            // Clearing the target alone can leave this brain memory in place. Erasing it as well
            // stops the hoglin from going back to it.
            hoglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            // m_21561_(false) is called only when m_5912_ reports true, so hoglins for which it is
            // false are left untouched.
            if (hoglin.m_5912_()) {
                hoglin.m_21561_(false);
            }
            
            // Spawn calming particles
            if (player.f_19853_ instanceof ServerLevel serverLevel) {
                // The particles are centred one unit above the hoglin's position in the second
                // coordinate, and they are sent only when the level is a ServerLevel.
                serverLevel.m_8767_(ParticleTypes.f_123750_,
                    hoglin.m_20185_(), hoglin.m_20186_() + 1, hoglin.m_20189_(),
                    2, 0.5, 0.5, 0.5, 0.02);
            }
        }
    }
}
