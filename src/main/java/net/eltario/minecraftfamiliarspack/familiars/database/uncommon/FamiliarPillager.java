/*
 * Tracks a player's pillager kills as a quest and, once the count reaches its target, spawns a
 * ritual pillager that a helper turns into this familiar on the next server tick. It also
 * registers the familiar's definition and a beneficial potion effect granted by its ability. The
 * kill handler runs on the Forge event bus, while register and pillagersEnvoy are static entry
 * points called from elsewhere. Quest and ability state is kept by FamiliarDataFactory under the
 * keys used here.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.PillagersEnvoyEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")

public class FamiliarPillager {

    /**
     * Posts the familiar definition on the mod event bus, so it must run during mod setup. The id
     * here must match FAMILIAR_ID, which the ritual uses to pick this familiar.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_pillager"),
                ModEntityTypes.FAMILIAR_PILLAGER_ENTITY,
                "Reaver, the Marauding Shade",
                FamiliarRarity.UNCOMMON,
                30.0f,
                80,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_pillager.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarPillager.description"

        ));
    }

    /**
     * The supplier delays building the effect until Forge registration runs; get() is only valid
     * afterwards. The colour literal matches PILLAGERS_ENVOY_COLOR.
     */
    public static final RegistryObject<MobEffect> PILLAGERS_ENVOY = ModEffects.MOB_EFFECTS.register("pillagers_envoy",
            () -> new PillagersEnvoyEffect(MobEffectCategory.BENEFICIAL, 11674146, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/pillagers_envoy.png"), 11674146));


    private static final String MARAUDERS_PACT_STRING = "Pillagers Defeated";
    private static final int QUEST_COLOR = 0x8B0000;
    private static final int MARAUDERS_PACT_TARGET = 8;
    private static final String QUEST_NAME = "maraudersPact";
    /**
     * Same id as the one posted in register, passed to the ritual helper.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_pillager");
    private static final String CUSTOM_MESSAGE = "{Name} recognizes your dominance over the raiders!";
    private static final int PILLAGERS_ENVOY_INT = 32;
    private static final int PILLAGERS_ENVOY_COLOR = 11674146;

    /**
     * These annotations hold quest metadata; targetInt and targetString reuse the constants the
     * handler counts against.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MARAUDERS_PACT_TARGET, currentInt = 0, targetString = MARAUDERS_PACT_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void maraudersPact(LivingDeathEvent event) {
        // Counts only deaths whose causing entity is a player.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Pillager killedPillager)) return;
        // Stops when the shared quest checks fail for this player and quest key.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds one kill toward the target of 8; effects play only when the tracker reports true.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, MARAUDERS_PACT_TARGET);
        if (progressUpdated) {
            // The level lookup can return null, in which case effects are skipped but the progress
            // check below still runs.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Burst sits one block above the corpse and the ring 0.2 above, so the two do not
                // overlap.
                EffectCreationFactory.createParticleExplosion(level, killedPillager.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123797_, 15);
                EffectCreationFactory.createParticleRing(level, killedPillager.m_20182_().m_82520_(0, 0.2D, 0), ParticleTypes.f_123762_, 1f, 10, 0.2D);
                level.m_6263_(null, killedPillager.m_20185_(), killedPillager.m_20186_(), killedPillager.m_20189_(), SoundEvents.f_12309_, SoundSource.HOSTILE, 0.3F, 1.0F);

            }
        }

        // Progress is read after this kill was added, so with a target of 8 the eighth counted
        // kill gives 8 and starts the ritual.
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (progress >= MARAUDERS_PACT_TARGET) {
            // If the entity cannot be created the ritual is dropped for this kill.
            Pillager ritualPillager = (Pillager) EntityType.f_20513_.m_20615_(player.f_19853_);
            if (ritualPillager == null) return;

            // Placed where the killed pillager stood, then added to the world before the tick task
            // refers to it.
            ritualPillager.m_6034_(killedPillager.m_20185_(), killedPillager.m_20186_(), killedPillager.m_20189_());
            player.f_19853_.m_7967_(ritualPillager);

            // Run the transformation on the next server tick, after the ritual pillager has been added
            player.f_19853_.m_142572_().m_6937_(new TickTask(1,
                    () -> RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player,
                            ritualPillager,
                            QUEST_NAME,
                            MARAUDERS_PACT_TARGET,
                            "RitualPillager",
                            FAMILIAR_ID,
                            ParticleTypes.f_123809_,
                            SoundEvents.f_12308_,
                            CUSTOM_MESSAGE
                    )));
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:pillagers_envoy")
    @AbilityFormat(targetInt = PILLAGERS_ENVOY_INT, color = PILLAGERS_ENVOY_COLOR)
    public static void pillagersEnvoy(Player player) {
        // Leaves without applying anything when the shared ability checks fail.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "pillagersEnvoy")) return;

        // Uses the largest int as duration and amplifier 0, the effect's first level.
        EffectCreationFactory.applyPotionEffect(player, PILLAGERS_ENVOY.get(), Integer.MAX_VALUE, 0, false, true);
    }

}
