package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Salmon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.AnglersFortuneEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

/**
 * Defines the salmon familiar: its quest counts fishing catches that contain a salmon, then spawns
 * a ritual salmon at the bobber.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSalmon {

    /**
     * Posts the registration event on the mod event bus, so this must be called during
     * registration.
     */
    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_salmon"),
                ModEntityTypes.FAMILIAR_SALMON_ENTITY,
                "Glissade, Swift of the Stream",
                FamiliarRarity.COMMON,
                14.0f,
                12,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_salmon.png")),
                "familiar.minecraftfamiliarspack.FamiliarSalmon.description"
        ));
    }

    //Effects
    public static final RegistryObject<MobEffect> ANGLERS_FORTUNE_EFFECT = ModEffects.MOB_EFFECTS.register("anglers_fortune",
            () -> new AnglersFortuneEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x00BFFF, // Water Blue - The potion's tint color
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/anglers_fortune.png"), // ICON LINK
                    49151      // The glow color of the inventory icon
            )
    );


    // ============================================
    // QUEST CONFIGURATION CONSTANTS
    // ============================================
    private static final String SALMON_HARVESTER_STRING = "Salmon";                                                                                         // The quest display name
    /**
     * These values are read by annotations, so they must stay compile-time constants.
     */
    private static final int QUEST_COLOR = 0x1E90FF;                                                                                                        // Lovely Blue - Quest title color
    private static final int SALMON_HARVESTER_TARGET = 5;                                                                                                   // Catch 5 Salmon to complete
    /**
     * This id is shared by the annotations, the data factory and the ritual helper; changing it in
     * one place splits the quest state.
     */
    private static final String QUEST_NAME = "salmonHarvester";                                                                                             // Quest ID (methods must use same name or you gonna have a bad time)
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_salmon");             // Familiar ID for ritual
    private static final String CUSTOM_MESSAGE = "The stream falls silent... {Name} answers in rhythm.";                                                   // Ritual completion message

    // ============================================
    //  EFFECT CONFIGURATION
    // ============================================
    private static final int PROGRESS_PARTICLE_COUNT = 12;  // Particles per fish caught
    private static final float PROGRESS_SOUND_VOLUME = 0.5f; // Sound volume
    private static final float PROGRESS_SOUND_PITCH = 1.2f;  // Sound pitch

    // Completion effects (stronger)
    private static final int COMPLETION_PARTICLE_COUNT = 20; // More particles on completion
    /**
     * Used both for the expanding wave and for the number of stacked rings in the loop.
     */
    private static final int WATER_RING_COUNT = 3;          // Concentric water rings
    private static final float WATER_RING_RADIUS_START = 0.5f; // Starting radius
    /**
     * The expanding wave grows from 0.5 to this radius.
     */
    private static final float WATER_RING_RADIUS_END = 2.0f;
    // ============================================
    // ABILITY CONFIGURATION CONSTANTS
    // ============================================
    private static final String ANGLERS_FORTUNE_STRING = "Luck I";           // The ability display name
    private static final int ANGLERS_FORTUNE_COLOR = 0x00BFFF;               // Deep Sky Blue - Water theme
    /**
     * The ability passes Integer.MAX_VALUE and 0 as literals, not these constants.
     */
    private static final int LUCK_DURATION = Integer.MAX_VALUE;              // Long-lasting buff
    private static final int LUCK_AMPLIFIER = 0;                             // Luck I (amplifier 0 = level 1)

    /**
     * Of the ability values in this group, only SHOW_PARTICLES is read.
     */
    private static final boolean SHOW_PARTICLES = false;
    private static final int BUBBLE_COLUMN_COUNT = 10;
    private static final int FISHING_PARTICLE_COUNT = 10;
    private static final float SOUND_VOLUME = 0.6f;
    private static final float SOUND_PITCH = 1.1f;



    /**
     * Fires for every catch, so the item check decides whether it counts.
     */
    @QuestCategory(value = "fishQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SALMON_HARVESTER_TARGET, currentInt = 0, targetString = SALMON_HARVESTER_STRING)
    @SubscribeEvent
    public static void salmonHarvester(ItemFishedEvent event) {
        // The quest checks run before the drop check, so they run on every catch.
        Player player = event.getPlayer();

        // Preemptive checks, ensures quest data is initialized and familiar is summoned
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Check if salmon was caught
        boolean caughtSalmon = event.getDrops().stream()
                .anyMatch(stack -> stack.m_150930_(Items.f_42527_));
        // A catch holding several items counts once if any of them is a salmon.
        if (!caughtSalmon) return;

        // Get fishing bobber position
        FishingHook bobber = event.getHookEntity();
        // Every use of the bobber below assumes the event supplies a hook entity.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

        // Update progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, SALMON_HARVESTER_TARGET);

        // Play feedback effects on progress
        if (progressUpdated && serverLevel != null) {
            // The bubbles at the bobber are paired with a second burst 0.2 lower.
            EffectCreationFactory.createParticleExplosion(serverLevel, bobber.m_20182_(), ParticleTypes.f_123769_, PROGRESS_PARTICLE_COUNT);
            EffectCreationFactory.createParticleExplosion(serverLevel, bobber.m_20182_().m_82520_(0, -0.2, 0), ParticleTypes.f_123774_, 8);
            MethodCreationFactory.playSound(player, SoundEvents.f_12329_, PROGRESS_SOUND_VOLUME, PROGRESS_SOUND_PITCH);
        }
        // Get current quest progress
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        // Only trigger ritual if we reached target and no ritual exists
        if (currentProgress >= SALMON_HARVESTER_TARGET &&
                RitualEntityHelper.getRitualEntityUUID(player, "RitualSalmon") == null) {

            // Effects are skipped without a server level, but the ritual salmon is still spawned,
            // unlike the pig.
            if (serverLevel != null) {
                // Create elaborate water effect
                EffectCreationFactory.createExpandingWave(serverLevel, bobber.m_20182_(),
                        ParticleTypes.f_123769_, WATER_RING_RADIUS_START, WATER_RING_RADIUS_END,
                        WATER_RING_COUNT, 0.1f);

                // Completion particle burst
                EffectCreationFactory.createParticleExplosion(serverLevel, bobber.m_20182_(),
                        ParticleTypes.f_123769_, COMPLETION_PARTICLE_COUNT);

                // Create stacked water particle rings
                for (int i = 0; i < WATER_RING_COUNT; i++) {
                    // Stacked rings: i = 0, 1, 2 gives heights 0, 0.15, 0.30 above the bobber and
                    // radii 0.3, 0.4, 0.5.
                    float yOffset = i * 0.15f;
                    EffectCreationFactory.createParticleRing(serverLevel,
                            bobber.m_20182_().m_82520_(0, yOffset, 0),
                            ParticleTypes.f_123774_, 0.3f + (i * 0.1f),
                            8, 0.0);
                }
            }

            // Create ritual salmon at bobber position
            Salmon ritualSalmon = EntityType.f_20519_.m_20615_(player.f_19853_);
            // Spawn and tracking are skipped together if the entity can't be created.
            if (ritualSalmon != null) {
                // Spawned 0.1 above the bobber.
                ritualSalmon.m_6034_(bobber.m_20185_(), bobber.m_20186_() + 0.1, bobber.m_20189_());
                // The entity must be in the world before the ritual helper tracks and transforms
                // it.
                player.f_19853_.m_7967_(ritualSalmon);

                // Track the created entity and transform it
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                        player,                 // Player who owns the ritual
                        ritualSalmon,           // The created entity to track and transform
                        QUEST_NAME,        // Quest ID for state management
                        SALMON_HARVESTER_TARGET, // Target for completion
                        "RitualSalmon",       // Key for ritual tracking
                        FAMILIAR_ID,        // Familiar for completion particles
                        ParticleTypes.f_123769_, // Particles for completion message
                        SoundEvents.f_12329_, // Completion sound
                        CUSTOM_MESSAGE         // Custom message ("The stream falls silent... {Name} answers in rhythm.")
                );
            }

        }
    }


    //Ability
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:anglers_fortune")
    @AbilityFormat(targetString = ANGLERS_FORTUNE_STRING, color = ANGLERS_FORTUNE_COLOR)
    public static void anglersfortune(Player player) {
        // Preemptive checks, ensures ability data is initialized, familiar is summoned and is not on cooldown
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "anglersfortune")) return;

        // Apply luck effect, no particles but shows the icon
        EffectCreationFactory.applyPotionEffect(player, ANGLERS_FORTUNE_EFFECT.get(),
                Integer.MAX_VALUE,
                0,
                SHOW_PARTICLES,
                true
        );
    }
}
