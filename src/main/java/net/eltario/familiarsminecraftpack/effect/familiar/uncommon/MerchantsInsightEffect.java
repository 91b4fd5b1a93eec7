/*
 * Keeps an integer flag, "merchantsInsight.active" under ABILITIES_DATA_ID, in familiar persistent
 * data. m_6742_ writes 1 on the server on every call, and also handles the particle schedule.
 * m_6386_ writes 0 on the server when the effect ends. onPlayerLoggedIn writes 1 at login for a
 * player who has FamiliarVillager.MERCHANTS_INSIGHT.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.uncommon.FamiliarVillager;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;

/**
 * Registers the static onPlayerLoggedIn on the Forge event bus for this mod id.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class MerchantsInsightEffect extends MobEffectFactory {
    public MerchantsInsightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * Whatever reads the flag must use this same data ID and key.
     */
    private static final ResourceLocation ABILITIES_DATA_ID = new ResourceLocation("familiarsminecraftpack", "abilities");
    private static final String MERCHANTS_INSIGHT_ACTIVE_KEY = "merchantsInsight.active";
    
    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:merchants_insight";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        // Non-players and the client side return before the particle schedule or the flag are
        // touched.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        
        // Particles are throttled by the shared per-player schedule, not by this class.
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
        
        // The flag is written on every server tick while the effect lasts, and it is cleared
        // when the effect is removed.
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);
    }    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // The particle schedule is cleared on either side, but the flag is written to 0 only on
        // the server.
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            if (!MethodCreationFactory.isClientSide(player)) {
                QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 0);
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
    
    /**
     * Sets the flag at login, without waiting for m_6742_, when the player has the effect. A
     * player without it keeps whatever value is stored.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getPlayer();
        if (player.m_21023_(FamiliarVillager.MERCHANTS_INSIGHT.get())) {
            QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);
        }
    }
}
