package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.ScorchedSkinEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarHusk {
    /**
     * Posts the familiar's registration on the mod event bus; the ID here must match FAMILIAR_ID
     * below, or quest progress lookups and the ritual will refer to a different familiar.
     */
    public static void register() {
        IEventBus event = FMLJavaModLoadingContext.get().getModEventBus();
        event.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_husk"), // ID
                ModEntityTypes.FAMILIAR_HUSK_ENTITY, // Familiar entity
                "Dustwraith, Herald of the Sand", // Familiar name
                FamiliarRarity.COMMON, // Rarity
                30.0f, // Attribute health
                80, // Familiar Capture Chance
                "Minecraft Pack", // Familiar's Mod Name
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_husk.png")), // List of textures
                "familiar.minecraftfamiliarspack.FamiliarHusk.description" // Description
        ));
    }

    public static final RegistryObject<MobEffect> SCORCHED_SKIN_EFFECT = ModEffects.MOB_EFFECTS.register("scorched_skin", () -> new ScorchedSkinEffect(
            MobEffectCategory.BENEFICIAL,
            0xFF4500,
            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/scorched_skin.png"),
            0xFF4500
    ));

    // ================ QUEST STRINGS =================

    private static final int QUEST_COLOR = 0xD2B48C; // Desert sand tan

    // ================ GRAINS_OF_FALLEN QUEST =================
    private static final int GRAINS_OF_FALLEN_TARGET = 10; // quest target
    /**
     * Shown with the target count in the quest text, e.g. 10 Husks.
     */
    private static final String GRAINS_OF_FALLEN_STRING = "Husks"; // quest indicator string

    // ================ ESSENCE RITUAL QUEST =================
    private static final String QUEST_NAME = "grainsOfTheFallen"; // Unique identifier for the quest
    /**
     * Must equal the ID passed in register(); getQuestProgress reads progress under this familiar,
     * so a mismatch would leave the completion check always reading another record.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_husk"); // Familiar identifier
    /**
     * {Name} is left as a placeholder for RitualCreationUtil to fill in.
     */
    private static final String CUSTOM_MESSAGE = "The sands stir. {Name} emerges as your witness."; // Optional custom message
    private static final int PROGRESS_PARTICLE_COUNT = 15; // Particle count per progress
    @QuestCategory(
            value = "killQuest",
            titleColor = QUEST_COLOR
    ) @QuestProgress(
            targetInt = GRAINS_OF_FALLEN_TARGET,
            currentInt = 0,
            targetString = GRAINS_OF_FALLEN_STRING
    ) @SubscribeEvent
    public static void grainsOfTheFallen(LivingDeathEvent event) {
        // Only deaths whose source resolves to a player count; mob, environmental and unattributed
        // kills return here before any quest state is touched.
        if (!(event.getSource().m_7639_() instanceof Player killer)) return;

        // Only husk kills count
        if (!(event.getEntityLiving() instanceof Husk deadHusk)) return;

        // Prepare quest data
        if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(killer, QUEST_NAME)) {

            // Update the quest progress
            boolean questProgressed = FamiliarDataFactory.zTRACKER_NoCompletion(
                    killer,                // player completing the quest
                    QUEST_NAME,            // quest identifier
                    1,                     // progress amount to add
                    GRAINS_OF_FALLEN_TARGET // optional max target
            );

            // Handle particles and sound for the progress quest
            ServerLevel level = MethodCreationFactory.getServerLevel(killer);
            // Effects only play when the tracker actually added progress; a kill after the target
            // is reached, or one the tracker rejects, stays silent and skips the completion step
            // below.
            if (level != null && questProgressed) {
                // Calculate particle location (center of entity)
                Vec3 particleSpawnPos = deadHusk.m_20182_().m_82520_(0, 0.5, 0);

                // Spawn particles based on constants

                // 1. Rising particles from the husk
                EffectCreationFactory.createParticleExplosion(
                        level,
                        particleSpawnPos,
                        ParticleTypes.f_123783_,
                        PROGRESS_PARTICLE_COUNT
                );

                // 2. Secondary particles at the husk's feet
                EffectCreationFactory.createParticleExplosion(
                        level,
                        deadHusk.m_20182_(),
                        ParticleTypes.f_123759_,
                        8 // Fewer particles for subtle effect
                );

                // Play a subtle progress sound
                MethodCreationFactory.playSound(killer,
                        SoundEvents.f_12331_,
                        0.3f, // Subtle volume
                        0.8f  // Slightly lower pitch for eerie effect
                );
            }

            // Check if quest is complete and handle completion effects
            if (questProgressed) {
                // Get current quest progress to check completion
                int currentProgress = FamiliarDataFactory.getQuestProgress(
                        killer.m_142081_(),
                        FAMILIAR_ID,
                        QUEST_NAME
                );

                // If quest is complete, trigger the familiar ritual at the husk's location
                if (currentProgress >= GRAINS_OF_FALLEN_TARGET && level != null) {
                    // Spawn particles in an expanding wave
                    EffectCreationFactory.createExpandingWave(
                            level,
                            deadHusk.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123783_,
                            0.5f,  // Start radius
                            3.0f,  // End radius
                            8,     // Number of rings
                            0.2f   // Expansion rate
                    );

                    // Create a larger burst at the ritual site
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            deadHusk.m_20182_(),
                            ParticleTypes.f_123759_,
                            20
                    );

                    // Play a mystical sound at the ritual site
                    level.m_6263_(null, deadHusk.m_20185_(), deadHusk.m_20186_(), deadHusk.m_20189_(),
                            SoundEvents.f_12043_, SoundSource.HOSTILE, 1.0F, 0.7F);

                    // Create the ritual husk entity at the death location
                    Husk ritualEntity = EntityType.f_20458_.m_20615_(killer.f_19853_);
                    // Creating the husk can yield null, in which case no ritual runs and the quest
                    // is not completed by this kill even though the target was reached; a later
                    // husk kill retries.
                    if (ritualEntity != null) {
                        // Position the ritual entity at the death location
                        ritualEntity.m_6034_(deadHusk.m_20185_(), deadHusk.m_20186_(), deadHusk.m_20189_());

                        // Add entity to world
                        killer.f_19853_.m_7967_(ritualEntity);

                        // Use RitualCreationUtil to transform the entity and complete the quest
                        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                                killer,
                                ritualEntity,
                                QUEST_NAME,
                                GRAINS_OF_FALLEN_TARGET,
                                "RitualHusk", // tag name for easy identification
                                FAMILIAR_ID,
                                ParticleTypes.f_123783_,
                                SoundEvents.f_12043_,
                                CUSTOM_MESSAGE
                        );
                    }
                }
            }
        }
    }


    // ================ SCORCHED SKIN ABILITY =================
    private static final String SCORCHED_SKIN_STRING = "Fire Resistance I";
    /**
     * Duration is Integer.MAX_VALUE ticks, so the effect lasts until something removes it rather
     * than running out.
     */
    private static final int SCORCHED_SKIN_COLOR = 0xFF9900;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_PARTICLES = false;
    private static final int ACTIVATION_PARTICLE_COUNT = 12;
    private static final float ACTIVATION_SOUND_VOLUME = 0.5f;
    private static final float ACTIVATION_SOUND_PITCH = 1.0f;
    private static final int RING_PARTICLE_COUNT = 8;
    private static final float RING_RADIUS = 0.5f;
    private static final double RING_Y_OFFSET = 1.0;
    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:scorched_skin"
    )
    @AbilityFormat(
            targetString = SCORCHED_SKIN_STRING,
            color = SCORCHED_SKIN_COLOR
    )
    public static void scorchedSkin(Player player) {
        // Check if quest is completed or can proceed with ability
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "scorchedSkin")) {
            // Stops here when the preemptive checks fail, so the effect is only applied once those
            // checks pass.
            return;
        }

        // Apply the fire resistance effect
        EffectCreationFactory.applyPotionEffect(
                player,
                SCORCHED_SKIN_EFFECT.get(),
                EFFECT_DURATION,
                EFFECT_AMPLIFIER,
                SHOW_PARTICLES,
                true // Show icon
        );
    }
}
