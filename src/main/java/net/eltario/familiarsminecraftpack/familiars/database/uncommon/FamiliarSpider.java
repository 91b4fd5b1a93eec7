/*
 * Registers the spider familiar and its endless Wall Crawler potion ability, and runs the
 * night-time kill quest that unlocks it. The death listener counts spiders killed by a player at
 * night toward a target of five. Once stored progress reaches five, it spawns a fresh spider at
 * the kill position. It then passes that spider straight to RitualCreationUtil in the same call,
 * with no tick delay. The wallCrawler ability is declared for two familiars through a container
 * annotation: slot 1 here, and slot 2 for the cave spider familiar.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.WallCrawlerEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinitionContainer;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_spider", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSpider {
    /**
     * Posts the registration event on the mod bus, with a single texture in the list.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SPIDER_ENTITY,
                "Silkspinner, Weaver of Shadows",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarSpider.description"
        ));
    }
    /**
     * Menu drawing scale and vertical offset sent with registration.
     */
    private static final float MENU_SCALE = 28.0F;
    private static final int MENU_Y_OFFSET = 26;
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_spider");
    private static final int ABILITY_COLOR = 0x8B4513;
    /**
     * Created by the ModEffects deferred register; wallCrawler reads it through
     * WALL_CRAWLER.get(), so registration must have happened first.
     */
    public static final RegistryObject<MobEffect> WALL_CRAWLER =
            ModEffects.MOB_EFFECTS.register("wall_crawler",
                    () -> new WallCrawlerEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/wall_crawler.png"),
                            ABILITY_COLOR));
    private static final String QUEST_NAME = "nightStalkers";
    private static final int NIGHT_STALKERS_TARGET = 5;
    private static final int QUEST_COLOR = 0x8B4513;
    private static final int PARTICLE_COUNT = 8;
    private static final String CUSTOM_MESSAGE = "The web accepts you. {Name} descends in silence.";
    private static final int EFFECT_AMPLIFIER = 0;
    /**
     * Public vertical speeds, positive for up and negative for down; none of them is read in this
     * class.
     */
    public static final double JUMP_CLIMB_SPEED = 0.3;
    public static final double SHIFT_CLIMB_SPEED = 0.0;
    public static final double DEFAULT_DESCENT_SPEED = -0.3;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = NIGHT_STALKERS_TARGET)
    @SubscribeEvent
    public static void nightStalkers(LivingDeathEvent event) {
        // Deaths not credited to a player end here, before the quest checks.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // The quest checks run for every player-credited death, even when the victim is not a
        // spider, because the victim test comes after them.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only spiders killed at night count
        if (event.getEntity() instanceof Spider killedSpider && !player.f_19853_.m_46461_()) {
            // Adds 1 toward 5. Particles play only when the tracker reports an update.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME,
                    1, NIGHT_STALKERS_TARGET);
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                            killedSpider.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123771_, PARTICLE_COUNT);
                }
            }

            // Read after the increment, so the kill taking progress from 4 to 5 spawns the ritual
            // spider on that same death.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (currentProgress >= NIGHT_STALKERS_TARGET) {
                // A null result skips both the spawn and the transform; the progress already
                // counted stays.
                Spider ritualSpider = EntityType.f_20479_.m_20615_(player.f_19853_);
                if (ritualSpider != null) {
                    ritualSpider.m_6034_(killedSpider.m_20185_(), killedSpider.m_20186_(), killedSpider.m_20189_());
                    player.f_19853_.m_7967_(ritualSpider);

                    // Called right after the spider is added to the level, with no one-tick delay,
                    // so it acts on the spider in the same tick it was added.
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

    /**
     * The container lets one method serve as slot 1 for this familiar and as slot 2 for the cave
     * spider familiar named in the second definition.
     */
    @FamiliarsDefinitionContainer({
            @FamiliarsDefinition(abilitySlot = 1),
            @FamiliarsDefinition(
                    familiarID = "familiarsminecraftpack:familiar_cave_spider",
                    abilitySlot = 2
            )
    })
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:wall_crawler")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void wallCrawler(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "wallCrawler")) return;
        // A duration of Integer.MAX_VALUE with amplifier 0 gives the base-level effect for the
        // largest tick count an int allows.
        EffectCreationFactory.applyPotionEffect(player, WALL_CRAWLER.get(),
                Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
