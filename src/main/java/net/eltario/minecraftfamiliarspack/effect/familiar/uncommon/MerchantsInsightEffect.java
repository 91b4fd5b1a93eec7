/*
 * Marks a player's familiar ability data as active while they have this effect, and shows a small
 * particle burst above them every 100 ticks. The effect tick runs on the server every 20 ticks of
 * remaining duration. It writes the flag on each of those ticks and adds the burst when the
 * player's tick count allows. A login handler writes the same flag straight away if the player
 * still has the villager familiar's effect, so the flag does not wait for the next 20-tick
 * boundary. Both paths use the same data id and key.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.uncommon;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;
import net.eltario.minecraftfamiliarspack.familiars.database.uncommon.FamiliarVillager;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class MerchantsInsightEffect extends BaseEmptyEffect {
    private static final SimpleParticleType PLAYER_PARTICLE = ParticleTypes.f_123748_;
    private static final int PLAYER_PARTICLE_COUNT = 5;
    /**
     * Lifts the burst one block above the player's position, which sits at the feet.
     */
    private static final double PLAYER_Y_OFFSET = 1.0;

    private static final ResourceLocation ABILITIES_DATA_ID = new ResourceLocation("minecraftfamiliarspack", "abilities");

    /**
     * Only the value 1 is ever written under this key, and nothing in this class resets it.
     */
    private static final String MERCHANTS_INSIGHT_ACTIVE_KEY = "merchantsInsight.active";

    public MerchantsInsightEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public boolean m_19486_() {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            // Client copies of the player return here, so particles and stored data come only from
            // the server.
            if (entity.f_19853_.f_46443_) return;

            // The player's own tick counter gates the burst; with ticks every 20 (see below) exactly
            // one effect tick falls in each 20-tick window of 100, i.e. a burst every 100 ticks.
            if (entity.f_19797_ % 100 < 20) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // A missing server level skips only the burst; the flag below is still written.
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, PLAYER_Y_OFFSET, 0), PLAYER_PARTICLE, PLAYER_PARTICLE_COUNT);
                }
            }
            // Runs on every effect tick, so the flag is re-asserted about once a second for as
            // long as the effect lasts.
            QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Remaining duration 200 passes and 199 does not, so the effect ticks once every 20 game
        // ticks.
        return duration % 20 == 0;
    }


    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getPlayer();
        // Re-marks only players whose effect survived the relog; players without it are left as
        // they are.
        if (player.m_21023_(FamiliarVillager.MERCHANTS_INSIGHT.get())) {
            QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, ABILITIES_DATA_ID, MERCHANTS_INSIGHT_ACTIVE_KEY, 1);
        }
    }
}
