/*
 * Defines the chicken familiar. register() posts its RegisterFamiliarEvent, GENTLE_GLIDE adds the
 * Gentle Glide effect to the mod's effect register, eggscellentExpansion counts chicken babies a
 * player breeds, and gentleGlide grants the effect as an ability. Each bred chicken adds 1
 * progress with particle and sound feedback. Once the stored progress reaches 8 and the player has
 * no RitualChicken, a server task is queued. That task checks again that the baby is alive and
 * that no RitualChicken exists, then asks RitualCreationUtil to turn the baby into the ritual
 * entity.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.GentleGlideEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")

public class FamiliarChicken
{

    /** ============ FAMILIAR REGISTRATION ============ **/

    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Uses the same id as FAMILIAR_ID below, so progress lookups and the ritual transformation
        // target this familiar.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_chicken"),
                ModEntityTypes.FAMILIAR_CHICKEN_ENTITY,
                "Plumehaven, Keeper of Descent",
                FamiliarRarity.COMMON,
                26.0f,
                26,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_chicken.png")),
                "familiar.minecraftfamiliarspack.FamiliarChicken.description"
        ));
    }

    /** ============ EFFECTS AND ABILITIES ============ **/

    public static final RegistryObject<MobEffect> GENTLE_GLIDE = ModEffects.MOB_EFFECTS.register("gentle_glide",
            () -> new GentleGlideEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x87CEEB, // color
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/gentle_glide.png"),
                    0x87CEEB));

    /** ============ QUEST CONSTANTS ============ **/

    private static final int QUEST_COLOR = 0x32CD32;

    // Breeding quest constants
    private static final int EGGSCELLENT_EXPANSION_TARGET = 8; // Required: 8 baby chickens
    private static final String EGGSCELLENT_EXPANSION_STRING = "Chicken";
    /**
     * Key for progress tracking and for the ritual helper; it is the same text as the handler's
     * method name.
     */
    private static final String QUEST_NAME = "eggscellentExpansion";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_chicken");
    private static final String CUSTOM_MESSAGE = "The wind stirs. {Name} glides in on a whisper.";
    private static final int QUEST_PARTICLE_COUNT = 10;
    /**
     * Volume and pitch for the sound played inside the queued ritual task.
     */
    private static final float QUEST_SOUND_VOLUME = 0.7f;
    private static final float QUEST_SOUND_PITCH = 1.2f;

    /** ============ ABILITY CONSTANTS ============ **/

    private static final String GENTLE_GLIDE_STRING = "Slow Falling";
    private static final int GENTLE_GLIDE_COLOR = 0x87CEEB;
    /**
     * Integer.MAX_VALUE keeps Gentle Glide active indefinitely once applied.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;

    // Descent tuning constants
    public static final double DESCENT_ACCELERATION = 0.15D;
    /**
     * The value is negative because Minecraft's y axis points up, so downward velocity is
     * negative.
     */
    public static final double MAX_DESCENT_SPEED = -1.2D;

    /** ============ QUESTS ============ **/

    /**
     * Quest metadata
     * Quest Name: An Eggscellent Expansion, +8 progress requirement
     * Criteria: Breed chickens.
     * Rewards: Chicken
     */
    @QuestCategory(value = "breedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = EGGSCELLENT_EXPANSION_TARGET, targetString = EGGSCELLENT_EXPANSION_STRING)
    @SubscribeEvent

    public static void eggscellentExpansion(BabyEntitySpawnEvent event)
    {
        // Forge can report no causing player for a baby spawn, so this may be null when it reaches
        // the pre-checks.
        Player player = event.getCausedByPlayer();
        // Unlike the bat quest, the pre-checks here take no event argument.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
        {
            return;
        }

        // Babies of every other species end the handler, so only chicken babies count toward the
        // target.
        if (!(event.getChild() instanceof Chicken chickenBaby))
        {
            return;
        }

        // Adds 1 toward 8. Particles, sound and the ritual path below all depend on this returning
        // true.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, EGGSCELLENT_EXPANSION_TARGET);

        if (progressUpdated)
        {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null level skips only the feedback; the progress check below still runs.
            if (serverLevel != null)
            {
                // Burst of 15 particles, raised 0.5 blocks above the baby, plus 5 more particles
                // on the baby itself.
                EffectCreationFactory.createParticleExplosion(serverLevel, chickenBaby.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123746_, 15);
                EffectCreationFactory.spawnParticlesAtEntity(chickenBaby, ParticleTypes.f_123748_, 5);
                MethodCreationFactory.playSound(player, SoundEvents.f_11752_, 0.5f, 1.0f);
            }

            // Re-reads stored progress instead of trusting the flag. For example, the 8th chicken
            // baby brings progress to 8, and 8 >= 8 opens the ritual path.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
            // While a RitualChicken UUID is recorded for the player, later babies add progress but
            // queue no new transformation.
            if (currentProgress >= EGGSCELLENT_EXPANSION_TARGET && RitualEntityHelper.getRitualEntityUUID(player, "RitualChicken") == null)
            {
                // Holds the baby for use inside the queued lambda.
                Chicken finalChickenBaby = chickenBaby;
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // Without a server level, nothing is queued, and this baby will not be
                // transformed.
                if (level != null)
                {
                    // Delay the transformation so the baby can settle first
                    level.m_142572_().m_6937_(new TickTask(60, () ->
                    {
                        // Checks again because the baby may have died, or the player may have
                        // gained a RitualChicken, after the task was queued.
                        if (finalChickenBaby.m_6084_() && RitualEntityHelper.getRitualEntityUUID(player, "RitualChicken") == null)
                        {
                            EffectCreationFactory.createExpandingWave(level, finalChickenBaby.m_20182_(),ParticleTypes.f_123746_, 0.5f, 2.0f, 5, 0.1f);

                            // Uses QUEST_SOUND_VOLUME 0.7 and QUEST_SOUND_PITCH 1.2, unlike the
                            // 0.5/1.0 feedback sound earlier.
                            MethodCreationFactory.playSound(player, SoundEvents.f_11750_, QUEST_SOUND_VOLUME, QUEST_SOUND_PITCH);
                            // Passes the target again, so the helper can check progress itself
                            // before transforming finalChickenBaby into a "RitualChicken" under
                            // FAMILIAR_ID.
                            RitualCreationUtil.checkProgressAndtransformSpawnedEntity(player, finalChickenBaby, QUEST_NAME, EGGSCELLENT_EXPANSION_TARGET, "RitualChicken", FAMILIAR_ID, ParticleTypes.f_123746_, SoundEvents.f_11752_, CUSTOM_MESSAGE);
                        }
                    }));
                }
            }
        }
    }

    /** ============ ABILITIES ============ **/

    // Particle effect constants
    private static final SimpleParticleType PARTICLE_TYPE = ParticleTypes.f_123810_;
    private static final int PARTICLE_TICK_FREQUENCY = 3;
    private static final int TRAIL_TICK_FREQUENCY = 6;
    private static final double PARTICLE_HORIZONTAL_SPREAD = 0.5;
    private static final double PARTICLE_VERTICAL_SPREAD = 0.5;
    private static final double PARTICLE_VERTICAL_OFFSET = 0.3;
    private static final double TRAIL_VERTICAL_OFFSET = -0.2;
    private static final double TRAIL_MOTION_MULTIPLIER = 0.5;
    private static final double TRAIL_PARTICLE_SPEED = 0.01;
    private static final int PARTICLES_PER_BURST = 1;

    // Sound constants
    private static final float FEATHER_SOUND_VOLUME = 0.2f;
    private static final float FEATHER_SOUND_PITCH = 1.5f;

    /**
     * Ability metadata
     * Ability Name: Gentle Glide
     * Criteria: Grants permanent Slow Falling
     * Color: 0x87CEEB
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:gentle_glide")
    @AbilityFormat(targetString = GENTLE_GLIDE_STRING, color = GENTLE_GLIDE_COLOR)
    public static void gentleGlide(Player player)
    {
        // The ability key "gentleGlide" matches the method name.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "gentleGlide"))
        {
            return;
        }

        // Applies the amplifier of 0 used here; @AbilityCategory does not name an amplifier,
        // unlike the bat's ability.
        EffectCreationFactory.applyPotionEffect(player, GENTLE_GLIDE.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, false, true);
    }
}
