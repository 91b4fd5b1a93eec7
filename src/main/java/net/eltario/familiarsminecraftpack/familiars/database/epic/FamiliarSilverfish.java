/*
 * Defines an epic familiar tied to silverfish: register() posts its registration event on the mod
 * event bus, two mob effects are queued in ModEffects.MOB_EFFECTS, and static Forge event handlers
 * run two block-break quests. The first quest counts blocks matched by isInfestedBlock. Once its
 * stored progress reaches three, it spawns a Silverfish at the broken block and hands it to
 * RitualCreationUtil. Interacting with any Silverfish while player.m_6144_() holds is a second
 * route into the same ritual. The second quest counts blocks matched by isStoneBlock toward 576 to
 * unlock ability slot 2, and the ability methods apply the registered effects, with all quest and
 * ability state kept in FamiliarDataFactory under the string keys below.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.LuckyRockEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.TunnelRushEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string equals the namespace and path of FAMILIAR_ID, which is the key sent at
 * registration and to both ritual calls, so the two must change together.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_silverfish", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSilverfish {
    // Register centralized constants
    private static final float MENU_SCALE = 20f; 
    /**
     * Both values are handed positionally to RegisterFamiliarEvent in register(); how they place
     * the model in the menu is decided by that event's consumer.
     */
    private static final int MENU_Y_OFFSET = 24;

    // Central ResourceLocation
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_silverfish");

    // Colors used throughout
    private static final int TUNNEL_RUSH_COLOR = 0xC0C0C0;
    private static final int LUCKY_ROCK_COLOR = 0xFFD700;

    /**
     * Packs the display name, rarity, menu values, pack label, a single-texture immutable List.of
     * and a description key into one event and posts it on the mod event bus from
     * FMLJavaModLoadingContext.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
        	    FAMILIAR_ID,
        	    ModEntityTypes.FAMILIAR_SILVERFISH_ENTITY,
        	    "Glimmer, Stone's Bane",
        	    FamiliarRarity.EPIC,
        	    MENU_SCALE,
        	    MENU_Y_OFFSET,
        	    "Minecraft Pack",
        	    List.of(new ResourceLocation(
        	        "familiarsminecraftpack",
        	        "textures/entity/familiars/familiar_silverfish.png"
        	    )),
        	    "familiar.familiarsminecraftpack.FamiliarSilverfish.description"
        	));

    }

    // Define local effect constants
    public static final RegistryObject<MobEffect> TUNNEL_RUSH = ModEffects.MOB_EFFECTS.register(
            "tunnel_rush",
            () -> new TunnelRushEffect(
                    MobEffectCategory.BENEFICIAL,
                    TUNNEL_RUSH_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/tunnel_rush.png"),
                    TUNNEL_RUSH_COLOR
            )
    );

    public static final RegistryObject<MobEffect> LUCKY_ROCK = ModEffects.MOB_EFFECTS.register(
            "lucky_rock",
            () -> new LuckyRockEffect(
                    MobEffectCategory.BENEFICIAL,
                    LUCKY_ROCK_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/lucky_rock.png"),
                    LUCKY_ROCK_COLOR
            )
    );

    // Quest progress label
    private static final String ECHOES_OF_STONE_STRING = "infested blocks broken";

    // Quest + Ritual
    private static final int QUEST_COLOR = 0x808080; // Gray
    private static final int ECHOES_OF_STONE_TARGET = 3;
    /**
     * Storage key for this quest's progress in FamiliarDataFactory; echoesOfStone writes it and
     * silverfishRitualInteraction reads it.
     */
    private static final String QUEST_NAME = "echoesOfStone"; 
    /**
     * Passed with {Name} still in place, so any substitution is left to RitualCreationUtil, unlike
     * the Vindicator quest, which replaces it before the call.
     */
    private static final String CUSTOM_MESSAGE = "{Name} emerges from the stone, acknowledging your efforts!";
    private static final int BREAK_PARTICLE_COUNT = 8;
    private static final float BREAK_SOUND_VOLUME = 0.6F;
    private static final float BREAK_SOUND_PITCH = 1.2F;
    private static final double SILVERFISH_DETECTION_RADIUS = 8.0;

    // Q2
    private static final String STONE_HARVEST_STRING = "stone blocks mined";
    private static final int STONE_HARVEST_COLOR = 0x696969;
    private static final int STONE_HARVEST_TARGET = 24 * 24;
    private static final String STONE_HARVEST_QUEST_ID = "stoneHarvest";
    private static final int MINING_PARTICLE_COUNT = 4;
    private static final float MINING_SOUND_VOLUME = 0.3F;
    private static final float MINING_SOUND_PITCH = 1.1F;

    /**
     * The order of steps is quest gate, block filter, tracker increment, particles, then spawn.
     * The spawn step depends only on the stored progress, not on progressUpdated, so once progress
     * is at three or more, each further matching break reaches it. Example: the third infested
     * block raises progress from 2 to 3, passes the gate and spawns the ritual Silverfish.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "blockBreakQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ECHOES_OF_STONE_TARGET)
    @SubscribeEvent
    public static void echoesOfStone(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();

        // Run the preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Check if the broken block is an infested block
        Block brokenBlock = event.getState().m_60734_();
        // Returning here, before any tracker call, means progress only ever counts blocks accepted
        // by isInfestedBlock.
        if (!isInfestedBlock(brokenBlock)) {
            return;
        }

        // Update the quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                QUEST_NAME,
                1,
                ECHOES_OF_STONE_TARGET);

        // Particles only mark a break that actually changed the stored progress.
        if (progressUpdated) {
            // Create particle effect for progress
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // When no server level is found, the particles are skipped, but the progress recorded
            // above still stands.
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        Vec3.m_82512_(event.getPos())
                                .m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123762_,
                        6);
            }
        }

        // Check if the target progress has been met to spawn Silverfish
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Example: with a stored progress of 2, the method ends here; at 3 or above, it goes on to
        // spawn.
        if (currentProgress < ECHOES_OF_STONE_TARGET) {
            return;
        }

        // Create and spawn Silverfish entity
        Silverfish ritualSilverfish = EntityType.f_20523_.m_20615_(player.f_19853_);
        // If creation yields no entity, nothing is placed and the ritual call is never reached.
        if (ritualSilverfish == null) {
            return;
        }

        // Adds 0.5 on x and z to center the mob on the broken block's column, with y at the
        // block's base. Example: a break at (10, 64, -3) places it at (10.5, 64, -2.5).
        ritualSilverfish.m_6034_(
                event.getPos().m_123341_() + 0.5,
                event.getPos().m_123342_(),
                event.getPos().m_123343_() + 0.5);

        // The entity joins the world before the ritual call, so RitualCreationUtil works on an
        // entity that is already in the level.
        player.f_19853_.m_7967_(ritualSilverfish);

        // Run ritual transformation
        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                player,
                ritualSilverfish,
                QUEST_NAME,
                ECHOES_OF_STONE_TARGET,
                "RitualSilverfish",
                FAMILIAR_ID,
                ParticleTypes.f_123762_,
                SoundEvents.f_12419_,
                CUSTOM_MESSAGE);
    }

    /**
     * Compares the Block taken from the broken state by identity against seven Blocks constants,
     * so every state of a listed block matches.
     */
    private static boolean isInfestedBlock(Block block) {
        return block == Blocks.f_50226_ ||
                block == Blocks.f_50227_ ||
                block == Blocks.f_50176_ ||
                block == Blocks.f_50177_ ||
                block == Blocks.f_50178_ ||
                block == Blocks.f_50179_ ||
                block == Blocks.f_152596_;
    }

    /**
     * Unlike echoesOfStone, this handler skips the preemptive quest checks and accepts any
     * Silverfish the player interacts with. Failed checks return without cancelling, so the normal
     * interaction still happens.
     */
    @SubscribeEvent
    public static void silverfishRitualInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // Check for sneak key being held down
        if (!player.m_6144_()) {
            return;
        }

        // Check if the interacting entity is a Silverfish
        if (!(event.getTarget() instanceof Silverfish silverfish)) {
            return;
        }

        // Check if the quest has been completed
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Example: a player with progress 1 gets the gray hint and no ritual; at 3, the transform
        // call runs.
        if (currentProgress < ECHOES_OF_STONE_TARGET) {
            MethodCreationFactory.displayPlayerMessage(player,
                    "The stones remain silent... break more infested blocks first.",
                    ChatFormatting.GRAY);
            return;
        }

        // Run ritual transformation
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                silverfish,
                QUEST_NAME,
                ECHOES_OF_STONE_TARGET,
                "RitualSilverfish",
                FAMILIAR_ID,
                ParticleTypes.f_123762_,
                SoundEvents.f_12419_,
                CUSTOM_MESSAGE);

        // Cancelling only after the ritual call stops further handling of this interaction; each
        // earlier return leaves it untouched.
        event.setCanceled(true);
    }

    /**
     * Returns with no effect when the ability gate fails. Otherwise it applies TUNNEL_RUSH for
     * Integer.MAX_VALUE ticks with amplifier 0, which matches the annotation's amplifier = 0.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:tunnel_rush", amplifier = 0)
    @AbilityFormat(color = TUNNEL_RUSH_COLOR)
    public static void tunnelRush(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "tunnelRush")) {
            return;
        }

        // Use the locally registered TUNNEL_RUSH effect
        EffectCreationFactory.applyPotionEffect(player, TUNNEL_RUSH.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Unlike echoesOfStone, no entity is spawned. Every accepted break ends with
     * zTRACKER_ManualCompletionCheck, which is how reaching 576 unlocks slot 2.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "blockBreakQuest", titleColor = STONE_HARVEST_COLOR)
    @QuestProgress(targetInt = STONE_HARVEST_TARGET)
    @SubscribeEvent
    public static void stoneHarvest(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();

        // Run the preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, STONE_HARVEST_QUEST_ID)) {
            return;
        }

        // Check if the broken block is a stone block
        Block brokenBlock = event.getState().m_60734_();
        // Blocks outside isStoneBlock return before any tracker call and never count.
        if (!isStoneBlock(brokenBlock)) {
            return;
        }

        // Update the quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                STONE_HARVEST_QUEST_ID,
                1,
                STONE_HARVEST_TARGET);

        // Get the current progress AFTER the update
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, STONE_HARVEST_QUEST_ID);

        // Create particle effects for every 16th progress AFTER progress is updated
        if (progressUpdated && currentProgress % 16 == 0) {
            // Uses the progress read after the update. Example: a break that moves progress from
            // 31 to 32 gives 32 % 16 == 0 and shows particles, while 33 shows none. Counting by
            // one to 576, this gives 36 bursts.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        Vec3.m_82512_(event.getPos()).m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123762_,
                        4
                );
            }
        }

        // Check if quest is completed
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, STONE_HARVEST_QUEST_ID, STONE_HARVEST_TARGET);
    }

    /**
     * Identity comparison of the broken Block against fourteen Blocks constants. A block outside
     * this list never advances stoneHarvest.
     */
    private static boolean isStoneBlock(Block block) {
        return block == Blocks.f_50069_ || block == Blocks.f_50652_ || block == Blocks.f_50222_
               || block == Blocks.f_50223_ || block == Blocks.f_50224_ || block == Blocks.f_50225_
               || block == Blocks.f_50470_ || block == Blocks.f_152550_
               || block == Blocks.f_152551_ || block == Blocks.f_152555_
               || block == Blocks.f_152589_ || block == Blocks.f_152594_
               || block == Blocks.f_152559_ || block == Blocks.f_152595_;
    }

    /**
     * Same pattern as tunnelRush, but for slot 2, which starts locked and is opened by
     * stoneHarvest through questUnlocksSlot = 2.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:lucky_rock", amplifier = 0)
    @AbilityFormat(color = LUCKY_ROCK_COLOR)
    public static void luckyRock(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "luckyRock")) {
            return;
        }

        // Use local LUCKY_ROCK effect
        EffectCreationFactory.applyPotionEffect(player, LUCKY_ROCK.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
