/*
 * Defines the bat familiar. register() posts its RegisterFamiliarEvent, SHADEBOUND_EYES adds the
 * Shadebound Eyes effect to the mod's effect register, echoesInTheDark advances the
 * "echoesInTheDark" quest on player ticks, and shadeboundEyes grants the effect as an ability. The
 * quest handler passes through a fixed chain of gates: quest pre-checks, a 20-tick interval,
 * darkness, and at least one bat in range. Only then does it add 1 progress. When progress
 * changes, the closest bat without the RitualEntity tag glows and bursts particles, and
 * RitualCreationUtil is asked to complete the ritual. The annotations read the same constants the
 * code uses, so displayed targets and colours stay in step with the logic.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.ShadeboundEyesEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")

public class FamiliarBat
{

    /** ============ FAMILIAR REGISTRATION ============ **/

    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Uses the same id as FAMILIAR_ID below, so quest progress and ritual transformation refer
        // to this registered familiar.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_bat"),
                ModEntityTypes.FAMILIAR_BAT_ENTITY,
                "Umbra, Vision of the Veil",
                FamiliarRarity.COMMON,
                20.0f,
                24,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bat.png")),
                "familiar.minecraftfamiliarspack.FamiliarBat.description"
        ));
    }

    /** ============ EFFECTS AND ABILITIES ============ **/

    public static final RegistryObject<MobEffect> SHADEBOUND_EYES = ModEffects.MOB_EFFECTS.register("shadebound_eyes",
            () -> new ShadeboundEyesEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x9370DB,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/shadebound_eyes.png"),
                    0x9370DB));

    /** ============ QUEST CONSTANTS ============ **/

    private static final String ECHOES_IN_DARK_STRING = "In Low Light Near Bats";
    private static final int QUEST_COLOR = 0xFF55FF;

    // Quest progression constants
    private static final int DARKNESS_THRESHOLD = 4; // Light level threshold for darkness
    /**
     * Radius handed to findNearbyEntities around the player.
     */
    private static final double BAT_DETECTION_RADIUS = 10.0; // Detection radius for bats
    /**
     * Each passing check adds exactly 1, so completing the quest takes at least 30 checks that
     * pass every gate.
     */
    private static final int ECHOES_IN_DARK_TARGET = 30; // Total progress needed for quest completion
    /**
     * Key for progress tracking and for the pre-checks; it is the same text as the handler's
     * method name.
     */
    private static final String QUEST_NAME = "echoesInTheDark";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_bat");
    /**
     * Completion message passed to the ritual helper together with FAMILIAR_ID.
     */
    private static final String CUSTOM_MESSAGE = "A flutter in the dark. {Name} now watches the world with you, silent and unseen.";
    private static final int BAT_GLOWING_DURATION = 10; // Glowing duration
    private static final int BAT_GLOWING_AMPLIFIER = 0; // Glowing effect amplifier (level 1)

    // Particle effect constants
    private static final int BAT_PARTICLE_COUNT = 5;

    /** ============ ABILITY CONSTANTS ============ **/

    private static final String NIGHT_VISION_STRING = "Night Vision";
    /**
     * Shared by the ability annotation for display only; the effect's own colour is set separately
     * in SHADEBOUND_EYES.
     */
    private static final int NIGHT_VISION_COLOR = 0x9370DB;
    private static final int EFFECT_AMPLIFIER = 0;

    /** ============ QUESTS ============ **/

    /**
     * Quest metadata
     * Quest Name: Echoes in the Dark, +30 progress requirement
     * Criteria: Stay in low light near bats.
     * Rewards: Bat
     */
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = ECHOES_IN_DARK_TARGET, targetString = ECHOES_IN_DARK_STRING)
    @SubscribeEvent

    public static void echoesInTheDark(TickEvent.PlayerTickEvent event)
    {
        Player player = event.player;

        // Unlike the chicken quest, this check also receives the tick event; a false result ends
        // the tick before any world queries.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event))
        {
            return;
        }

        // Cheap gate placed before the light and entity lookups, so those run at most once per
        // 20-tick interval rather than every tick.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20))
        {
            return;
        }

        // Threshold 4 is passed to isDarkEnough; the quest stalls in brighter spots.
        if (!MethodCreationFactory.isDarkEnough(player, DARKNESS_THRESHOLD))
        {
            return;
        }

        // Any bat counts here, including one tagged RitualEntity; the tag filter only applies when
        // choosing the bat to highlight below.
        List<net.minecraft.world.entity.ambient.Bat> nearbyBats = MethodCreationFactory.findNearbyEntities(player, net.minecraft.world.entity.ambient.Bat.class, BAT_DETECTION_RADIUS);
        if (nearbyBats.isEmpty())
        {
            return;
        }

        // Adds 1 toward the target of 30. The returned flag gates all feedback and the ritual
        // check, so when it is false the tick ends silently.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, ECHOES_IN_DARK_TARGET);

        // Get closest bat that isn't a ritual entity
        net.minecraft.world.entity.ambient.Bat closestBat = MethodCreationFactory.findClosestEntity(
                player,
                nearbyBats,
                bat -> !bat.getPersistentData().m_128441_("RitualEntity")
        );

        // closestBat is null when every nearby bat carries the RitualEntity tag. In that case
        // progress has still been added, but no glow appears and the ritual check is skipped for
        // this tick.
        if (progressUpdated && closestBat != null)
        {
            // Apply visual effects
            EffectCreationFactory.applyGlowingEffect(closestBat, BAT_GLOWING_DURATION, BAT_GLOWING_AMPLIFIER);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null level skips only the particles; the glow is already applied and the ritual
            // check after this block still runs.
            if (serverLevel != null)
            {
                // Bursts BAT_PARTICLE_COUNT (5) particles at the highlighted bat's position.
                EffectCreationFactory.createParticleExplosion(serverLevel, closestBat.m_20182_(), ParticleTypes.f_123746_, BAT_PARTICLE_COUNT);
            }

            // Check if quest completed and transform closest bat
            RitualCreationUtil.checkProgressAndTransformClosestEntity(player, QUEST_NAME, ECHOES_IN_DARK_TARGET, nearbyBats, bat -> !bat.getPersistentData().m_128441_("RitualEntity"), "RitualBat", FAMILIAR_ID, ParticleTypes.f_123746_, SoundEvents.f_11731_, CUSTOM_MESSAGE);
        }
    }

    /** ============ ABILITIES ============ **/

    /**
     * Ability metadata
     * Ability: Shadebound Eyes
     * Criteria: Grants permanent Night Vision
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:shadebound_eyes", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = NIGHT_VISION_STRING, color = NIGHT_VISION_COLOR)
    public static void shadeboundEyes(Player player)
    {
        // The ability key "shadeboundEyes" matches the method name, as "echoesInTheDark" does for
        // the quest.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shadeboundEyes"))
        {
            return;
        }

        // A duration of Integer.MAX_VALUE makes the effect last indefinitely unless something
        // removes it.
        EffectCreationFactory.applyPotionEffect(player, SHADEBOUND_EYES.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
