package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarBee {

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The ID inside this event must match FAMILIAR_ID below, because quest progress and
        // completion are looked up by that ID.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_bee"),     // ID
                ModEntityTypes.FAMILIAR_BEE_ENTITY,     // Entity Type
                "Ambrose the Honeyed",                  // Name
                FamiliarRarity.UNCOMMON,                // Rarity
                26.0f,                                  // XP Multiplier
                20,                                     // Cost
                "Minecraft Pack",                       // Owner
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bee.png")), // Textures
                "familiar.defaultfamiliarspack.FamiliarBee.description"
        ));

        // Metadata registration reads the annotations on this class, so the quest and ability
        // methods must stay annotated as they are.
        FamiliarMetadataRegistration.registerBothTypes(FamiliarBee.class);
    }

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_bee");


    /* RITUAL NAME CONSTANTS - Primary identifiers for ritual mechanics */
    private static final String SWEET_ACCORD_STRING = "Flower";

    /* QUEST METADATA CONSTANTS - Visual and display-only properties */
    private static final String CUSTOM_MESSAGE = "The accord is sealed. {Name} answers with golden grace.";
    /**
     * The same value appears as the ability colour, so the quest title and ability text show in
     * matching gold.
     */
    private static final int QUEST_COLOR = 0xFFD700; // Gold color
    /**
     * This target feeds both the annotation and the tracker calls, so changing it keeps the
     * displayed and enforced goal in step.
     */
    private static final int SWEET_ACCORD_TARGET = 4;

    /* QUEST IDENTIFIER CONSTANTS - Used for quest tracking and completion checks */
    private static final String QUEST_NAME = "sweetAccord";

    // Collection quest: harvest honey from full beehives or bee nests with a glass bottle
    @QuestCategory(value = "collectionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SWEET_ACCORD_TARGET, currentInt = 0, targetString = SWEET_ACCORD_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void sweetAccord(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        // Both handlers share the quest name, so the same preemptive checks gate harvesting and
        // the bee interaction alike.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getItemStack().m_41720_() != Items.f_42590_)
            return;

        // The block is read server-side or client-side depending on which side fires the event;
        // the checks below only filter, they change nothing in the world.
        BlockState blockState = player.f_19853_.m_8055_(event.getPos());
        Block block = blockState.m_60734_();

        // Both the beehive and the bee nest block are accepted; any other block ends the handler
        // before honey level is read.
        if (block != Blocks.f_50718_ && block != Blocks.f_50717_)
            return;

        // The property check comes first because reading a missing property from a block state
        // throws rather than returning a default.
        if (!blockState.m_61138_(BeehiveBlock.f_49564_)) return;
        // Only a hive or nest at honey level 5 counts, so bottling a partly filled hive never
        // advances the quest.
        if (blockState.m_61143_(BeehiveBlock.f_49564_) != 5) return;

        // Once the quest is recorded as completed, further harvests add no progress and play no
        // effects.
        if (FamiliarDataFactory.isQuestCompleted(player.m_142081_(), FAMILIAR_ID, QUEST_NAME)) return;

        // Track progress without auto-completion - player must interact with bee
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, SWEET_ACCORD_TARGET);

        // Effects play only when the tracker reports a change, so clicks that add nothing stay
        // silent.
        if (progressUpdated) {
            // Create particle and sound effects at the beehive location
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Create a particle explosion at the beehive
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        new Vec3(
                                event.getPos().m_123341_() + 0.5,
                                event.getPos().m_123342_() + 0.5,
                                event.getPos().m_123343_() + 0.5
                        ),
                        ParticleTypes.f_123780_,
                        10
                );

                // Play a sound for the player
                MethodCreationFactory.playSound(player, SoundEvents.f_11694_, 1.0f, 1.0f);
            }
        }
    }

    // Handles bee interaction after  player has collected enough honey.
    // When player tries to interact with a bee, check if they've collected enough honey.
    // If so, complete the quest. Otherwise, let them know they need more honey.
    @SubscribeEvent
    public static void onBeeFlowerInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // The pattern binds the target as a bee for the ritual and ring calls; any other entity
        // ends the handler.
        if (!(event.getTarget() instanceof Bee targetBee))
            return;

        // Check if our quest is in progress
        int progress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
        // A progress of 0 falls through on purpose, so a player who never harvested gets no hint
        // and the ritual call decides on its own.
        if (progress > 0 && progress < SWEET_ACCORD_TARGET) {
            // Player has started the quest but hasn't collected enough honey yet
            MethodCreationFactory.displayPlayerMessage(player, "The bee seems interested, but you need to collect more honey first.", ChatFormatting.GOLD);
            // Returning here also leaves the event uncancelled, so the normal bee interaction
            // still happens.
            return;
        }

        // Check if player is holding one of our ritual items
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Only a flower in the hand continues; anything else leaves the vanilla interaction
        // untouched.
        if (!ItemQuestHandler.ALL_FLOWERS().contains(heldItem.m_41720_()))
            return;

        // Try to complete the ritual - only triggers if player has collected enough honey
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                targetBee,
                QUEST_NAME,
                SWEET_ACCORD_TARGET,
                "RitualBee",
                FAMILIAR_ID,
                ParticleTypes.f_123780_,
                SoundEvents.f_11698_,
                CUSTOM_MESSAGE
        );

        // Add some particles around the bee
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // The ring plays whenever a flower is used on a bee, whether or not the ritual call above
        // completed the quest.
        if (serverLevel != null) {
            // Create a ring particle effect around the bee
            EffectCreationFactory.createParticleRing(
                    serverLevel,
                    targetBee.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123780_,
                    1.0f,
                    20,
                    0.5
            );
        }

        // Cancelling stops the vanilla flower interaction with the bee once this handler has taken
        // the click.
        event.setCanceled(true);
    }

    // Ambrose's ticking ability that accelerates the growth of nearby plants
    // The bee helps plants grow by pollinating them
    /* ABILITY-SPECIFIC CONSTANTS */
    private static final String POLLINATOR_STRING = "50% chance at Tick Acceleration"; //this will be what we print for our description of our ability
    private static final int POLLINATOR_COLOR = 0xFFD700; // gold color

    // TIMING CONSTANTS - Controls effect frequency and range
    private static final int POLLINATOR_TICK_INTERVAL = 30; // 30 ticks = 1.5 seconds
    private static final double POLLINATOR_RADIUS = 8.0;    // Range for finding plants

    // EFFECT CONSTANTS - Controls effect chance
    private static final float EFFECT_CHANCE = 1.0f;       // 100% chance to accelerate plant growth

    // SOUND CONSTANTS - Controls audio properties
    private static final float SOUND_VOLUME = 0.05f;        // Very quiet bee sounds
    private static final float SOUND_PITCH = 1.0f;         // Standard pitch

    // PARTICLE CONSTANTS - Visual effect properties
    private static final int PARTICLE_COUNT = 5;           // Number of particles to spawn
    private static final float PARTICLE_SPREAD = 0.3f;     // Spread radius for particles
    private static final float PARTICLE_SPEED = 0.1f;      // Movement speed of particles

    /**
     * Marked as ticking, this runs on every tick it is called; the interval check below limits the
     * work to once every 30 ticks.
     */
    @AbilityCategory(value = "ticking", ticking = true)
    @AbilityFormat(targetString = POLLINATOR_STRING, color = POLLINATOR_COLOR, stringFirst = true)
    public static void pollinatorsAura(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "pollinatorsAura")) return;

        // Only process effects at regular intervals (every 1.5 seconds)
        if (player.f_19797_ % POLLINATOR_TICK_INTERVAL != 0) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Without a server level there is nothing to grow, so client calls stop here.
        if (serverLevel == null) return;

        // Look for growable plants within our area of effect (8 blocks around the player)
        // This inflates the player's bounding box to get the area to check for plants to pollinate
        List<BlockPos> validPositions = MethodCreationFactory.findGrowableBlocks(
                serverLevel,
                player.m_142469_().m_82400_(POLLINATOR_RADIUS),               // Area around player to check for plants
                List.of(Blocks.f_50034_, Blocks.f_50440_)                  // Acceptable ground blocks for plants
        );

        // An empty search costs a 5% roll each interval, so the search message shows about once
        // every 20 intervals, roughly every 30 seconds.
        if (validPositions.isEmpty()) {
            // Optional feedback if no plants are found
            if (serverLevel.f_46441_.nextFloat() < 0.05f) { // Only show message 5% of the time
                MethodCreationFactory.displayPlayerMessage(player, "Your bee familiar searches for plants to pollinate...", ChatFormatting.YELLOW);
            }
            return;
        }

        // Process up to 3 plants at a time
        int positionsToProcess = Math.min(3, validPositions.size());
        for (int i = 0; i < positionsToProcess; i++) {
            // Select a random plant from our valid positions
            BlockPos selectedPos = validPositions.get(serverLevel.f_46441_.nextInt(validPositions.size()));

            // Use our customizable effect chance (100% = 1.0f) to decide if we should apply the bee effect
            if (serverLevel.f_46441_.nextFloat() >= EFFECT_CHANCE) continue; // Guaranteed to pass since EFFECT_CHANCE is 1.0f

            // Attempt to accelerate the plant's growth
            boolean effectApplied = MethodCreationFactory.attemptPlantGrowthAcceleration(serverLevel, selectedPos);
            // Growth effects, falling particles and the ring appear only when the growth attempt
            // reports that it applied.
            if (effectApplied) {
                // Use the customizable particle, sound, and position constants to play visual and audio effects
                EffectCreationFactory.playGrowthEffects(
                        serverLevel,
                        selectedPos,
                        PRIMARY_PARTICLE,     // Primary particle for growth indicator
                        SoundEvents.f_11693_, // Growth sound
                        (int)PARTICLE_COUNT,        // Number of particles 
                        PARTICLE_SPREAD,            // Spread of particles 
                        PARTICLE_SPEED,             // Speed of particles 
                        SOUND_VOLUME,               // Sound volume 
                        SOUND_PITCH                 // Sound pitch 
                );

                // Use the customizable particle, count, spread and height offset to create falling particles
                EffectCreationFactory.createFallingParticles(
                        serverLevel,
                        selectedPos,
                        SECONDARY_PARTICLE, // Secondary particle
                        (int)SECONDARY_PARTICLE_COUNT,               // Number of particles 
                        SECONDARY_PARTICLE_SPREAD,                 // Spread of particles 
                        PARTICLE_HEIGHT_OFFSET               // Height offset of particles 
                );

                // Use the customizable particle, ring size, and position sets to create a ring effect 
                // Only create ring effect 15% of the time
                if (serverLevel.f_46441_.nextFloat() < 0.15f) {
                    // Adding 0.5 on each axis moves the effect from the block corner to its
                    // centre.
                    Vec3 blockCenter = new Vec3(
                            selectedPos.m_123341_() + 0.5, // Slight offset for centered effect 
                            selectedPos.m_123342_() + 0.5, // Slight offset for centered effect 
                            selectedPos.m_123343_() + 0.5  // Slight offset for centered effect 
                    );
                    EffectCreationFactory.createParticleRing(
                            serverLevel,
                            blockCenter,
                            SECONDARY_PARTICLE, // Secondary particle
                            1.0F, // Ring size 
                            10,   // Particle count 
                            0.2  // Speed 
                    );
                }
            }
        }
    }

    /* PARTICLE AND ANIMATION CONSTANTS */
    private static final SimpleParticleType PRIMARY_PARTICLE = ParticleTypes.f_123748_;         // Primary particle for growth effects
    /**
     * These fields are read inside the ability method, which only runs after class setup, so
     * declaring them below the method is fine.
     */
    private static final SimpleParticleType SECONDARY_PARTICLE = ParticleTypes.f_123782_; // Secondary particle for plant effects
    private static final float PARTICLE_HEIGHT_OFFSET = 0.8f;               // Height offset for particle effects
    private static final int SECONDARY_PARTICLE_COUNT = 5;                  // Number of falling particles
    private static final float SECONDARY_PARTICLE_SPREAD = 0.3f;            // Spread radius for falling particles
    private static final float SECONDARY_PARTICLE_SPEED = 0.1f;             // Speed of falling particles
    private static final float SECONDARY_PARTICLE_Y_SPREAD = 0.1f;          // Y-axis spread for vertical particles

    // Position offset constants
    private static final float POSITION_OFFSET = 0.5f;                      // Offset for centering particles on blocks
    /**
     * Several constants in this group are not read anywhere in this class; changing them alters
     * nothing here.
     */
    private static final int FALLING_PARTICLE_HEIGHT = 3;                   // Height for falling particle effect
}
