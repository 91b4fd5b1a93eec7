package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.IronResistanceEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

/**
 * Subscribes this class to Forge events so the ironHeart interaction handler is called; register()
 * separately announces the familiar.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarIronGolem {
    /**
     * The ID posted here must match FAMILIAR_ID, which the quest progress lookup and ritual use.
     */
    public static void register() {
        IEventBus event = FMLJavaModLoadingContext.get().getModEventBus();
        event.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_iron_golem"), // ID
                ModEntityTypes.FAMILIAR_IRON_GOLEM_ENTITY, // Familiar entity
                "Ironheart, Sentinel of the Forge", // Familiar name
                FamiliarRarity.COMMON, // Rarity
                30.0f, // Attribute health
                74, // Familiar Capture Chance
                "Minecraft Pack", // Familiar's Mod Name
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_iron_golem.png")), // List of textures
                "familiar.minecraftfamiliarspack.FamiliarIronGolem.description" // Description
        ));
    }

    public static final RegistryObject<MobEffect> IRON_RESISTANCE_EFFECT = ModEffects.MOB_EFFECTS.register("iron_resistance", () -> new IronResistanceEffect(
            MobEffectCategory.BENEFICIAL,
            0x8B8B8B, // Iron gray color
            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/iron_resistance.png"),
            0x8B8B8B
    ));

    // ================ QUEST VARIABLES =================
    private static final String QUEST_STRING = "flower";
    private static final int QUEST_COLOR = 0x8B8B8B; // Iron gray color
    /**
     * Same key is used for tracking, the highest-progress lookup and the ritual, so all three must
     * agree.
     */
    private static final String QUEST_ID = "ironHeart";
    private static final int QUEST_TARGET = 5;

    // ================ RITUAL QUEST VARIABLES =================
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_iron_golem");
    /**
     * Tag RitualCreationUtil puts on the transformed golem.
     */
    private static final String RITUAL_TAG = "RitualIronGolem";
    private static final String CUSTOM_MESSAGE = "The rite is complete. {Name} awakens, a titan reborn to stand at your side.";

    // ================ PARTICLE CONSTANTS =================
    private static final int REPAIR_PARTICLE_COUNT = 12; // Number of particles when repairing golem
    private static final float REPAIR_SOUND_VOLUME = 0.3f; // Volume of the repair sound
    private static final float REPAIR_SOUND_PITCH = 1.1f; // Pitch of the repair sound
    private static final int PROGRESS_PARTICLE_COUNT = 8; // Number of additional particles when quest progresses
    private static final int RITUAL_PARTICLE_COUNT = 20; // Number of particles for ritual transformation
    private static final int RITUAL_WAVE_STEPS = 8; // Number of rings in the ritual particle wave

    @QuestCategory(
            value = "multiQuest",
            titleColor = QUEST_COLOR
    ) @QuestProgress(
            targetInt = QUEST_TARGET,
            currentInt = 0,
            targetString = QUEST_STRING,
            IntxInt_String = true
    ) @SubscribeEvent
    public static void ironHeart(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Quest checks come before the target type test, so they run for every entity interaction
        // by any player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_ID)) {
            return;
        }
        // Only iron golems take part; other targets leave the event untouched.
        if (!(event.getTarget() instanceof IronGolem ironGolem)) return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);

        // Repair progress needs the matching held item and a golem below full health, so a fully
        // healed golem can't be farmed for progress.
        if (heldItem.m_41720_() == Items.f_42416_ && ironGolem.m_21223_() < ironGolem.m_21233_()) {
            // ================ QUEST PROGRESS =================
            boolean questProgressed = FamiliarDataFactory.zTRACKER_NoCompletion(
                    player,                // player completing the quest
                    QUEST_ID,              // quest identifier
                    1,                     // progress amount to add
                    QUEST_TARGET           // optional max target
            );

            // Handle particles and sound for the progress quest
            if (level != null && questProgressed) {
                // Define particle location (middle of golem)
                Vec3 particleLocation = ironGolem.m_20182_().m_82520_(0.0, 1.0, 0.0);

                // Create particles on quest progression
                EffectCreationFactory.createParticleExplosion(
                        level,
                        particleLocation,
                        ParticleTypes.f_123797_,
                        REPAIR_PARTICLE_COUNT
                );

                // Drift additional particles down from above the golem at random offsets
                for (int i = 0; i < PROGRESS_PARTICLE_COUNT; i++) {
                    // Offsets fall in [-0.6, 0.6): nextDouble() is in [0,1), minus 0.5 gives
                    // [-0.5,0.5), times 1.2.
                    double x = (level.f_46441_.nextDouble() - 0.5) * 1.2;
                    double z = (level.f_46441_.nextDouble() - 0.5) * 1.2;

                    // Count 1 with a zero x/z spread puts each particle exactly at its random
                    // offset, 2 blocks above the golem's feet.
                    level.m_8767_(
                            ParticleTypes.f_123797_,
                            ironGolem.m_20185_() + x,
                            ironGolem.m_20186_() + 2.0,
                            ironGolem.m_20189_() + z,
                            1,  // Just one particle per spawn
                            0.0, -0.05, 0.0,  // Small downward offset
                            0.02  // Very low speed
                    );
                }

                // Ring of particles around the golem
                EffectCreationFactory.createParticleRing(
                        level,
                        particleLocation,
                        ParticleTypes.f_123797_,
                        0.5f,
                        8,
                        0.0
                );

                // Play sound using quest-specific constants
                MethodCreationFactory.playSound(player,
                        SoundEvents.f_12009_,
                        REPAIR_SOUND_VOLUME,
                        REPAIR_SOUND_PITCH);

                // Get current quest progress to check for milestone effects
                int currentProgress = FamiliarDataFactory.getQuestProgress(
                        player.m_142081_(),
                        FAMILIAR_ID,
                        QUEST_ID
                );

                // If the quest progress reached the target, trigger special effect
                if (currentProgress == QUEST_TARGET) {
                    // Spawn more particles when progress reaches the target
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            ironGolem.m_20182_().m_82520_(0, 1.5, 0),
                            ParticleTypes.f_123808_,
                            15
                    );

                    // Play a more magical sound
                    MethodCreationFactory.playSound(player,
                            SoundEvents.f_12058_,
                            0.7f,
                            0.8f  // Lower pitch for more mystical sound
                    );

                    // Show a special message
                    MethodCreationFactory.displayPlayerMessage(player,
                            "The iron golem seems to be responding to your care...",
                            ChatFormatting.GRAY);
                }
            }

        }
        else if (heldItem.m_41720_() == Items.f_41940_) {

            // Get current quest progress
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_ID);

            // Check if player has enough progress to perform ritual
            if (currentProgress >= QUEST_TARGET) {
                // Visual effects are already handled by RitualCreationUtil
                // but we can add additional effects before calling it

                if (level != null) {
                    // Add a particle wave around the golem
                    EffectCreationFactory.createExpandingWave(
                            level,
                            ironGolem.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123808_,
                            0.5f,              // base radius
                            3.0f,              // max radius
                            RITUAL_WAVE_STEPS, // number of rings
                            0.2f               // expansion rate
                    );

                    // Add particles along multiple orbital paths
                    for (int i = 0; i < 3; i++) {
                        // Called three times with the same arguments, so the three orbits only
                        // differ if createOrbitalParticles randomizes them itself.
                        EffectCreationFactory.createOrbitalParticles(
                                level,
                                ironGolem,
                                ParticleTypes.f_123797_,
                                12,
                                1.0f,
                                1.0f,
                                0.2f
                        );
                    }

                    // Play ritual sound
                    level.m_6263_(
                            null,
                            ironGolem.m_20185_(),
                            ironGolem.m_20186_(),
                            ironGolem.m_20189_(),
                            SoundEvents.f_12010_,
                            SoundSource.NEUTRAL,
                            1.0F,
                            0.5F // Lower pitch
                    );
                }

                // The item is taken before the transformation call, and the shown code doesn't
                // return it if that call doesn't transform the golem.
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

                // Use RitualCreationUtil to handle the ritual transformation
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,                 // player completing the quest,
                        ironGolem,              // the entity being transformed,
                        QUEST_ID,               // quest identifier,
                        QUEST_TARGET,           // the target progress value,
                        RITUAL_TAG,             // the familiar tag to add to the entity,
                        FAMILIAR_ID,            // the familiar ID for completing the quest,
                        ParticleTypes.f_123797_, // custom particle type,
                        SoundEvents.f_12009_,   // custom sound type,
                        CUSTOM_MESSAGE          // optional custom message
                );
                // Cancelling with SUCCESS stops the normal interaction from also running, so the
                // held item isn't used a second time on the golem.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }
    // ================ IRON RESISTANCE ABILITY =================
    private static final String IRON_RESISTANCE_STRING = "Resistance I";
    /**
     * Duration Integer.MAX_VALUE ticks keeps the effect on indefinitely; amplifier 0 is level I,
     * matching "Resistance I".
     */
    private static final int IRON_RESISTANCE_COLOR = 0x8B8B8B;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_PARTICLES = false;
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final float RING_RADIUS = 0.6f;
    private static final int RING_PARTICLE_COUNT = 12;
    private static final float RING_HEIGHT_OFFSET = 0.8f;
    private static final float SOUND_VOLUME = 0.7f;
    private static final float SOUND_PITCH = 0.9f;
    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:iron_resistance"
    )
    @AbilityFormat(
            targetString = IRON_RESISTANCE_STRING,
            color = IRON_RESISTANCE_COLOR
    )
    public static void ironResistance(Player player) {
        // Check if the ability can be used
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironResistance")) {
            // Leaves without applying the effect when the ability checks don't pass.
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                IRON_RESISTANCE_EFFECT.get(),
                EFFECT_DURATION,
                EFFECT_AMPLIFIER,
                SHOW_PARTICLES,
                true
        );
    }
}
