/*
 * Defines an uncommon familiar. Building one SnowGolem unlocks it, and its ability is a lasting
 * potion effect. register posts the familiar's details on the mod event bus. buildASnowman reacts
 * to block right-clicks and waits one tick. It then looks near the clicked face for a SnowGolem
 * whose f_19797_ is below 5. It records progress and, once the target of 1 is reached, hands that
 * golem to RitualCreationUtil. snowballBarrage applies SNOWBALL_BARRAGE, which can only be fetched
 * after ModEffects.MOB_EFFECTS has been registered.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.SnowballBarrageEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSnowGolem {

    // UTILITY
    public static void register() {
        // FMLJavaModLoadingContext.get() returns the context of the mod currently loading, so call
        // register while this mod is being loaded.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This id literal repeats FAMILIAR_ID, which the ritual passes later, so keep the two
        // strings in sync.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_snow_golem"),
                ModEntityTypes.FAMILIAR_SNOW_GOLEM_ENTITY,
                "Flurry, the Winter Emissary",
                FamiliarRarity.UNCOMMON,
                46f,
                80,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_snow_golem.png")),
                "familiar.minecraftfamiliarspack.FamiliarSnowGolem.description"
        ));
    }

    // EFFECTS
    public static final RegistryObject<MobEffect> SNOWBALL_BARRAGE = ModEffects.MOB_EFFECTS.register("snowball_barrage",
            () -> new SnowballBarrageEffect(MobEffectCategory.BENEFICIAL,
                    11393254,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/snowball_barrage.png"),
                    11393254)
    );

    // STATIC VARIABLES
    private static final String BUILD_A_SNOWMAN_STRING = "Construct a Snow Golem";
    /**
     * This colour and the other constants named in the annotations must stay compile-time
     * constants, or the annotations on buildASnowman will not compile.
     */
    private static final int QUEST_COLOR = 0x99CCFF; // Light Blue color (Hex to RGB)
    /**
     * A target of 1 means the first qualifying golem both fills the quest and triggers the
     * transformation.
     */
    private static final int BUILD_A_SNOWMAN_TARGET = 1;
    private static final String QUEST_NAME = "buildASnowman";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_snow_golem");
    private static final String CUSTOM_MESSAGE = "{Name} is locked and snow-ded!";
    /**
     * Passed to findEntitiesAroundPos as the search radius around placePos, so a golem farther
     * away is not counted.
     */
    private static final double GOLEM_DETECTION_RADIUS = 2.0;

    /**
     * With 5, a golem whose f_19797_ is 0 to 4 when the delayed check runs is kept. One at 5 or
     * more, such as an older golem standing nearby, is ignored.
     */
    private static final int GOLEM_MAX_AGE_TICKS = 5; // Check for newly created Snow Golems (age less than 5 ticks)

    private static final String SNOWBALL_BARRAGE_STRING = "unleashes a flurry of snowballs";
    private static final int SNOWBALL_BARRAGE_COLOR = 0xADD8E6;
    private static final int TICK_INTERVAL = 5;
    private static final double FAMILIAR_SEARCH_RADIUS = 8.0;
    private static final double TARGET_SEARCH_RADIUS_HORIZONTAL = 16.0;
    private static final double TARGET_SEARCH_RADIUS_VERTICAL = 8.0;
    private static final float SNOWBALL_VELOCITY = 1.6F;
    private static final float SNOWBALL_INACCURACY = 1.0F;
    private static final float SOUND_VOLUME = 0.5F;
    private static final float SOUND_BASE_PITCH = 0.8F;
    private static final float SOUND_PITCH_VARIANCE = 0.4F;
    private static final double TRAJECTORY_HEIGHT_ADJUSTMENT = 0.2;

    @QuestCategory(value = "buildQuest",
            titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BUILD_A_SNOWMAN_TARGET,
            currentInt = 0,
            targetString = BUILD_A_SNOWMAN_STRING,
            String_IntxInt = true)
    @SubscribeEvent
    public static void buildASnowman(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();

        // Early exit if player data is not initialized properly
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Ensure player is holding a block that can build snow golems
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // A stack matching either of the two Items passes. Any other held stack ends the handler
        // before a task is queued, so ordinary clicks schedule nothing.
        if (!heldItem.m_150930_(Items.f_42047_) && !heldItem.m_150930_(Items.f_42055_)) {
            return;
        }

        // RightClickBlock fires before the click is processed, so no block has been placed and no
        // golem spawned yet. The lambda runs later, after this handler has returned, and reads
        // event and player at that time.
        player.f_19853_.m_142572_().m_6937_(new net.minecraft.server.TickTask(1, () -> { // Schedule to check after 1 tick
            BlockPos placePos = event.getPos().m_142300_(event.getFace());
            List<SnowGolem> newGolems = MethodCreationFactory.findEntitiesAroundPos(player.f_19853_, placePos, SnowGolem.class, GOLEM_DETECTION_RADIUS)
                    .stream()
                    .filter(golem -> golem.f_19797_ < GOLEM_MAX_AGE_TICKS)  // Ensure only newly spawned Snow Golems are considered
                    .collect(Collectors.toList());

            // An empty list means the click produced no young golem near placePos, and nothing is
            // recorded.
            if (!newGolems.isEmpty()) {
                // Update quest progress
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BUILD_A_SNOWMAN_TARGET);
                // When several young golems are found, only the first in the list gets the
                // particles and is offered for transformation.
                SnowGolem newGolem = newGolems.get(0);

                // Create particle effects for Snow Golem creation
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                // Particles and sound need a ServerLevel, but the quest logic below still runs
                // when getServerLevel returns null.
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, newGolem.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_175821_, 15);
                    MethodCreationFactory.playSound(player, SoundEvents.f_12482_, 0.6F, 1.0F);
                }

                // Check quest progress and transform created entity into a familiar
                int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                // Both conditions must hold. A false progressUpdated skips the ritual even if
                // stored progress already meets the target. With target 1, a first golem that the
                // tracker records gives progress 1 and starts the transformation.
                if (progressUpdated && progress >= BUILD_A_SNOWMAN_TARGET) {
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player,
                            newGolem,
                            QUEST_NAME,
                            BUILD_A_SNOWMAN_TARGET,
                            "RitualSnowGolem",
                            FAMILIAR_ID,
                            ParticleTypes.f_175821_,
                            SoundEvents.f_12476_,
                            CUSTOM_MESSAGE
                    );
                }
            }
        }));
    }

    @AbilityCategory(value = "potion",
            potionEffect = "minecraftfamiliarspack:snowball_barrage")
    @AbilityFormat(targetString = SNOWBALL_BARRAGE_STRING,
            color = SNOWBALL_BARRAGE_COLOR)
    public static void snowballBarrage(Player player) {
        // Early exit if player data is not initialized properly
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "snowballBarrage")) {
            return;
        }

        // Apply snowball barrage effect to the player
        EffectCreationFactory.applyPotionEffect(player, SNOWBALL_BARRAGE.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
