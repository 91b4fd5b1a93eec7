/*
 * Defines an uncommon familiar unlocked through spider kills, granting the WALL_CRAWLER effect as
 * its ability. nightStalkers listens to LivingDeathEvent. It counts a kill when the death's source
 * resolves to a Player, the dead entity is a Spider, and player.f_19853_.m_46461_() is false. Once
 * the highest recorded progress reaches 8, it spawns a new Spider where the old one died and hands
 * it to RitualCreationUtil. register posts the familiar's details on the mod event bus during
 * loading, and wallCrawler applies the effect when called directly with a player.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Spider;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.WallCrawlerEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSpider {

    // UTILITY
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The id literal repeats FAMILIAR_ID, which the ritual uses, so keep both strings in sync.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_spider"),
                ModEntityTypes.FAMILIAR_SPIDER_ENTITY,
                "Silkspinner, Weaver of Shadows",
                FamiliarRarity.UNCOMMON,
                28f,
                26,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_spider.png")),
                "familiar.minecraftfamiliarspack.FamiliarSpider.description"
        ));
    }

    // EFFECTS
    public static final RegistryObject<MobEffect> WALL_CRAWLER = ModEffects.MOB_EFFECTS.register("wall_crawler",
            () -> new WallCrawlerEffect(MobEffectCategory.BENEFICIAL,
                    0x8B4513,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/wall_crawler.png"),
                    0x8B4513)
    );

    // STATIC VARIABLES
    private static final String NIGHT_STALKERS_STRING = "At Night";
    private static final int QUEST_COLOR = 0x8B4513; // Brown color (Hex to RGB)
    /**
     * Eight counted kills are needed. The value goes to the tracker and to the progress
     * comparison, and the annotation needs it as a compile-time constant.
     */
    private static final int NIGHT_STALKERS_TARGET = 8;

    private static final String QUEST_NAME = "nightStalkers";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_spider");
    private static final String CUSTOM_MESSAGE = "The web accepts you. {Name} descends in silence.";

    private static final String SPIDER_PERSON_STRING = "Look UP to climb. Look DOWN to descend. Hold SHIFT to stick";
    private static final int SPIDER_PERSON_COLOR = 0x8B4513;

    // Public climbing speeds
    public static final double JUMP_CLIMB_SPEED = .3;
    public static final double SHIFT_CLIMB_SPEED = 0;
    public static final double DEFAULT_DESCENT_SPEED = -.3;

    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = NIGHT_STALKERS_TARGET, currentInt = 0, targetString = NIGHT_STALKERS_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void nightStalkers(LivingDeathEvent event) {
        // Only deaths whose source resolves to a Player go on. The quest checks run before the
        // entity type test, so they run for every player-caused death, spider or not.
        if (event.getSource().m_7639_() instanceof Player player) {
            // Early exit if quest checks fail
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }
            if (event.getEntity() instanceof Spider killedSpider) {
                // Kills count only while m_46461_() on the player's level returns false. At any
                // other time a spider kill changes nothing.
                if (!player.f_19853_.m_46461_()) {
                    boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, NIGHT_STALKERS_TARGET);

                    // Create particle explosion for feedback
                    if (progressUpdated) {
                        // Reached only when zTRACKER_NoCompletion returned true. The burst sits
                        // 0.5 above the dead spider's position.
                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        if (serverLevel != null) {
                            EffectCreationFactory.createParticleExplosion(serverLevel, killedSpider.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123771_, 12);
                        }
                    }

                    // The ritual decision reads the highest stored progress rather than
                    // progressUpdated. For example, the eighth counted kill reads 8 and proceeds.
                    int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                    if (currentProgress >= NIGHT_STALKERS_TARGET) {
                        // The killed spider is dying, so a new Spider is created from
                        // EntityType.f_20479_. A null result skips the ritual.
                        Spider ritualSpider = EntityType.f_20479_.m_20615_(player.f_19853_);
                        if (ritualSpider != null) {
                            // The new spider is placed at the killed spider's exact coordinates
                            // and added to the level before the transformation call receives it.
                            ritualSpider.m_6034_(killedSpider.m_20185_(), killedSpider.m_20186_(), killedSpider.m_20189_());
                            player.f_19853_.m_7967_(ritualSpider);

                            RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                                    player,
                                    ritualSpider,
                                    QUEST_NAME,
                                    NIGHT_STALKERS_TARGET,
                                    "RitualSpider",
                                    FAMILIAR_ID,
                                    ParticleTypes.f_123787_,
                                    SoundEvents.f_12432_,
                                    CUSTOM_MESSAGE
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * This is not an event handler. The potionEffect id must match the wall_crawler name
     * registered above, and WALL_CRAWLER.get() needs that registration to have run. The effect is
     * applied with Integer.MAX_VALUE as the duration and 0 as the amplifier.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:wall_crawler")
    @AbilityFormat(targetString = SPIDER_PERSON_STRING, color = SPIDER_PERSON_COLOR)
    public static void wallCrawler(Player player) {
        // Early exit if player data is not initialized properly
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "wallCrawler")) {
            return;
        }

        // Apply wall crawler effect to the player
        EffectCreationFactory.applyPotionEffect(player, WALL_CRAWLER.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
