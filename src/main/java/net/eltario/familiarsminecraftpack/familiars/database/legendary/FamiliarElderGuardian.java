package net.eltario.familiarsminecraftpack.familiars.database.legendary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.ElderGuardiansPresenceEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.OceanSovereignEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;

/**
 * Familiar Elder Guardian - Abyssus, Keeper of the Depths
 * 
 * Monument Expansion - Abyssal Throne runs as a multi-phase sequence:
 * - A prismarine dome (radius 32) is built layer by layer around the frozen caster
 * - A barrier shell is placed just outside the dome (radius 33)
 * - Water fills the dome from the outside in, one ring every other tick
 * - 20 rotating glowstones light the interior
 * - Tridents are launched at mobs inside the dome once per second
 * - After the duration the dome is removed top to bottom and the original blocks are restored
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_elder_guardian",
        xpLevelCost = 60
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarElderGuardian {

    // Constants for renderer configuration and ability interactions.
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 20;

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian");

    /**
     * Registers this familiar with the mod's event bus, setting up its name, rarity,
     * rendering properties, and abilities. This integrates with the core mod via event posting.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_ELDER_GUARDIAN_ENTITY,
                "Abyssus, Keeper of the Depths",
                FamiliarRarity.LEGENDARY,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_elder_guardian.png")),
                "familiar.familiarsminecraftpack.FamiliarElderGuardian.description"
        ));
        // The sequence processor keeps calling this while it returns true, so it must return false
        // once the state reports complete; any other state type stops at once.
        FamiliarSequenceProcessor.registerSequence("monumentExpansionAbyssalThrone", (player, state) -> {
            if (!(state instanceof MonumentExpansionState)) return false;
            processMonumentExpansion(player, (MonumentExpansionState) state);
            return !((MonumentExpansionState)state).isComplete();
        });
    }

    // Color constants for consistent effect styling across abilities and quests
    private static final int ABILITY_COLOR = 0x4FC3F7;      // Bright cyan for ability feedback
    private static final int QUEST_COLOR = 0x4682B4;        // Steel blue for quest titles

    // Mob Effect Registration.
    public static final RegistryObject<MobEffect> MONUMENT_EXPANSION = ModEffects.MOB_EFFECTS.register("monument_expansion",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/monument_expansion.png"),
                    ABILITY_COLOR
            ));

    public static final RegistryObject<MobEffect> OCEAN_SOVEREIGN = ModEffects.MOB_EFFECTS.register("ocean_sovereign",
            () -> new OceanSovereignEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/ocean_sovereign.png"),
                    ABILITY_COLOR
            ));

    public static final RegistryObject<MobEffect> ELDER_GUARDIANS_PRESENCE = ModEffects.MOB_EFFECTS.register("elder_guardians_presence",
            () -> new ElderGuardiansPresenceEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/elder_guardians_presence.png"),
                    ABILITY_COLOR
            ));


    // Quest Constants.
    private static final String QUEST_NAME = "abyssalAwakening";
    private static final int ABYSSAL_AWAKENING_TARGET = 1;
    private static final int BUBBLE_PARTICLE_COUNT = 8;
    private static final String CUSTOM_MESSAGE = " acknowledges your rule over the ocean depths!";
    private static final String GUARDIAN_KILL_KEY = "GuardiansKilledInMonument";

    // Ocean Sovereign Constants.
    private static final int OCEAN_SOVEREIGN_AMPLIFIER = 0;

    // Guardian's Tribute Constants.
    private static final int TRIBUTE_TARGET = 64;

    // Elder Guardian's Presence Constants.
    private static final int PRESENCE_AMPLIFIER = 0;

    // Monument Pilgrim Constants.
    private static final String MONUMENT_QUEST_NAME = "monumentPilgrim";
    private static final int MONUMENT_PILGRIM_TARGET = 10;
    private static final int MONUMENT_COLOR = 0x2E8B57;        // sea green
    private static final int MONUMENT_PARTICLE_COUNT = 12;
    private static final String VISITED_MONUMENTS_KEY = "VisitedMonuments";
    private static final int MONUMENT_CHECK_INTERVAL = 100; // Check every 5 seconds

    // Monument Expansion Constants.
    private static final int MONUMENT_COOLDOWN_TICKS = 600;
    private static final int EXPANSION_RADIUS = 32;
    private static final int WATER_DURATION_TICKS = 600;
    private static final int CONSTRUCTION_BLOCKS_PER_TICK = 450;
    private static final int DESTRUCTION_BLOCKS_PER_TICK = 600;
    private static final int BARRIER_BLOCKS_PER_TICK = 600;
    private static final int MAX_LAYERS_PER_TICK = 10;
    private static final int DESTRUCTION_LAYERS_PER_TICK = 2;


    // Quest: Abyssal Awakening. Transforms natural ocean guardians into the Familiar's companions through ritual.
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 60)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ABYSSAL_AWAKENING_TARGET)
    @SubscribeEvent
    public static void abyssalAwakening(LivingDeathEvent event) {
        // Only kills credited to a player count toward the quest.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        
        // Get server level for structure checking
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Check if player is near an ocean monument structure using Minecraft's structure system
        boolean isInMonumentStructure = false;
        BlockPos monumentPos = null;
        // Structure lookup comes first. The block scan runs only when the player is not inside a
        // monument's structure.
        StructureStart monumentStructure = serverLevel.m_8595_().m_207791_(
            player.m_142538_(), BuiltinStructures.f_209856_);
        
        if (monumentStructure != null && monumentStructure.m_73603_()) {
            isInMonumentStructure = true;
            monumentPos = monumentStructure.m_73601_().m_162394_();
        }
        
        // Also check for prismarine foundation as backup
        boolean isNearMonumentBlocks = false;
        if (!isInMonumentStructure) {
            // Only check in the overworld
            if (player.f_19853_.m_46472_().equals(Level.f_46428_)) {
                // Look for prismarine-like blocks in a small radius
                int searchRadius = 15;
                // This scans up to 31³ = 29,791 blocks and stops at the first match.
                for (int x = -searchRadius; x <= searchRadius && !isNearMonumentBlocks; x++) {
                    for (int y = -searchRadius; y <= searchRadius && !isNearMonumentBlocks; y++) {
                        for (int z = -searchRadius; z <= searchRadius && !isNearMonumentBlocks; z++) {
                            BlockPos checkPos = player.m_142538_().m_142082_(x, y, z);
                            BlockState state = player.f_19853_.m_8055_(checkPos);
                            if (state.m_60713_(Blocks.f_50377_) ||
                                state.m_60713_(Blocks.f_50378_) ||
                                state.m_60713_(Blocks.f_50379_) ||
                                state.m_60713_(Blocks.f_50386_) ||
                                state.m_60713_(Blocks.f_50380_) ||
                                state.m_60713_(Blocks.f_50381_) ||
                                state.m_60713_(Blocks.f_50382_) ||
                                state.m_60713_(Blocks.f_50383_) ||
                                state.m_60713_(Blocks.f_50384_) ||
                                state.m_60713_(Blocks.f_50385_)) {
                                isNearMonumentBlocks = true;
                            }
                        }
                    }
                }
            }
        }
        
        if (!isInMonumentStructure && !isNearMonumentBlocks) return;
        
        // Use a reasonable center point for this monument
        if (monumentPos == null) {
            monumentPos = player.m_142538_();
        }
        
        // Create a monument identifier based on its approximate center position
        String monumentKey = monumentPos.m_123341_() + "_" + monumentPos.m_123343_();
        
        // Check for guardian kills (invalidates current monument)
        if (event.getEntity() instanceof Guardian && !(event.getEntity() instanceof ElderGuardian)) {
            String guardianCountKey = GUARDIAN_KILL_KEY + "_" + monumentKey;
            int guardiansKilled = PersistentDataFactory.getPersistentInt(
                    player, FAMILIAR_ID, guardianCountKey, 0);
            
            // Mark this monument as invalid
            PersistentDataFactory.setPersistentInt(
                    player, FAMILIAR_ID, guardianCountKey, guardiansKilled + 1);
            
            MethodCreationFactory.displayPlayerMessage(player, "You killed a Guardian! This monument is no longer valid for the quest.", ChatFormatting.RED);
            return;
        }
        
        // Handle Elder Guardian death (quest progress)
        if (event.getEntity() instanceof ElderGuardian elderGuardian) {
            // Check if this specific monument has had guardians killed
            String guardianCountKey = GUARDIAN_KILL_KEY + "_" + monumentKey;
            int guardiansKilled = PersistentDataFactory.getPersistentInt(
                    player, FAMILIAR_ID, guardianCountKey, 0);
            
            // Any earlier guardian kill at this same key blocks progress here.
            if (guardiansKilled > 0) {
                MethodCreationFactory.displayPlayerMessage(player, 
                    "You killed " + guardiansKilled + " Guardian(s) in this monument! Find a clean monument.", 
                    ChatFormatting.RED);
                return;
            }
            
            // Atomic quest progress update without completion detection
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, ABYSSAL_AWAKENING_TARGET);
            if (progressUpdated) {
                EffectCreationFactory.createParticleExplosion(serverLevel,
                        elderGuardian.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123795_, BUBBLE_PARTICLE_COUNT);
            }

            // Check for ritual completion
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // Only at the target is the ritual guardian spawned at the dead guardian's position
            // and passed to the ritual transformation.
            if (currentProgress < ABYSSAL_AWAKENING_TARGET) return;

            // Create ritual Guardian and transform it
            ElderGuardian ritualGuardian = EntityType.f_20563_.m_20615_(player.f_19853_);
            if (ritualGuardian == null) return;

            ritualGuardian.m_6034_(elderGuardian.m_20185_(), elderGuardian.m_20186_(), elderGuardian.m_20189_());
            player.f_19853_.m_7967_(ritualGuardian);

            RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                    player, ritualGuardian, QUEST_NAME, ABYSSAL_AWAKENING_TARGET,
                    "RitualElderGuardian", FAMILIAR_ID, ParticleTypes.f_123795_, SoundEvents.f_11878_,
                    CUSTOM_MESSAGE
            );
        }
    }


    // Ability: Ocean Sovereign. Applies the Ocean Sovereign effect indefinitely.
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:ocean_sovereign", amplifier = OCEAN_SOVEREIGN_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void oceanSovereign(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "oceanSovereign")) return;

        // Apply effect with appropriate parameters
        EffectCreationFactory.applyPotionEffect(player, OCEAN_SOVEREIGN.get(), Integer.MAX_VALUE, OCEAN_SOVEREIGN_AMPLIFIER, false, true);
    }


    // Quest: Guardian's Tribute. Offer ocean items to your familiar to unlock advanced ocean abilities.
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TRIBUTE_TARGET)
    public static Set<Item> guardiansTribute() {
        return Set.of(Items.f_42696_, Items.f_42695_, Items.f_42716_);
    }


    // Ability: Elder Guardian's Presence. Channel the spirit of an Elder Guardian.
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:elder_guardians_presence", amplifier = PRESENCE_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void elderGuardiansPresence(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "elderGuardiansPresence")) return;

        // Apply effect with appropriate parameters
        EffectCreationFactory.applyPotionEffect(player, ELDER_GUARDIANS_PRESENCE.get(), Integer.MAX_VALUE, PRESENCE_AMPLIFIER, false, true);
    }


    // Quest: Monument Pilgrim. Discover 10 unique ocean monuments by setting foot within their halls.
    @FamiliarsDefinition(questUnlocksSlot = 3, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "proximityQuest", titleColor = MONUMENT_COLOR)
    @QuestProgress(targetInt = MONUMENT_PILGRIM_TARGET)
    @SubscribeEvent
    public static void monumentPilgrim(TickEvent.PlayerTickEvent event) {
        // This runs every 100 ticks (5 seconds) so that structure lookups stay infrequent.
        if (!MethodCreationFactory.processTickEveryInterval(event, MONUMENT_CHECK_INTERVAL)) return;
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, MONUMENT_QUEST_NAME, event)) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Check if player is inside an ocean monument structure using Minecraft's structure system
        boolean isInMonumentStructure = false;
        StructureStart monumentStructure = serverLevel.m_8595_().m_207791_(
            player.m_142538_(), BuiltinStructures.f_209856_);
        
        if (monumentStructure != null && monumentStructure.m_73603_()) {
            isInMonumentStructure = true;
        }
        
        // Also check if we're standing on monument blocks in the overworld
        boolean isOnMonumentBlocks = player.f_19853_.m_46472_().equals(Level.f_46428_) &&
                                     (player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50377_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50378_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50379_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50386_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50380_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50381_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50382_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50383_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50384_) ||
                                      player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50385_));
        
        if (!isInMonumentStructure && !isOnMonumentBlocks) return;
        
        // Create unique identifier for this monument based on center position
        BlockPos monumentPos = isInMonumentStructure ? 
            monumentStructure.m_73601_().m_162394_() : player.m_142538_();
        String monumentKey = monumentPos.m_123341_() + "_" + monumentPos.m_123343_();
        String visitedKey = VISITED_MONUMENTS_KEY + "_" + monumentKey;
        
        // Check if this monument has already been visited
        boolean alreadyVisited = PersistentDataFactory.getPersistentBoolean(
                player, FAMILIAR_ID, visitedKey, false);
        
        if (alreadyVisited) return; // Already discovered this monument
        
        // Mark this monument as visited
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, visitedKey, true);
        
        // Use atomic method for progress without completion detection
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, MONUMENT_QUEST_NAME, 1, MONUMENT_PILGRIM_TARGET);
        if (progressUpdated) {
            EffectCreationFactory.createParticleExplosion(serverLevel,
                    player.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123772_, MONUMENT_PARTICLE_COUNT);
            // Show progress message
            MethodCreationFactory.displayPlayerMessage(player,
                    "Monument discovered! (" + FamiliarDataFactory.getHighestQuestProgress(player, MONUMENT_QUEST_NAME) + "/10)",
                    ChatFormatting.AQUA);
        }

        // Check for completion
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, MONUMENT_QUEST_NAME);
        // Completion is checked on every new visit after progress reaches the target, which leaves
        // rewards to the manual completion check.
        if (currentProgress >= MONUMENT_PILGRIM_TARGET) {
            // Let the manual completion check handle marking as completed and granting rewards
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, MONUMENT_QUEST_NAME, MONUMENT_PILGRIM_TARGET);
        }
    }


    // Monument block weights for dome construction
    private static final Block[] MONUMENT_BLOCKS = {
            Blocks.f_50377_,   // weight: 40
            Blocks.f_50378_,   // weight: 30
            Blocks.f_50379_,   // weight: 20
            Blocks.f_50386_    // weight: 10
    };
    /**
     * These weights are listed with the blocks, but selectBlock uses its own fixed percentages.
     */
    private static final int[] MONUMENT_WEIGHTS = {40, 30, 20, 10};

    // Ability: Monument Expansion - Abyssal Throne. Creates a massive ocean monument with rotating floating orbs.
    @FamiliarsDefinition(abilitySlot = 3, slotUnlockedByDefault = false)
    @AbilityCategory(value = "ultimate", cooldown = MONUMENT_COOLDOWN_TICKS) // 30 seconds = 600 ticks
    @LinkedAbilities(primed = "monumentExpansionVisual")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void monumentExpansionAbyssalThrone(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "monumentExpansionAbyssalThrone")) return;
        
        // Check if expansion is already active by checking the active sequences directly
        UUID playerUUID = player.m_142081_();
        // Only one expansion can run per player. The check happens before the lantern is taken, so
        // a refused cast costs nothing.
        if (FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            Map<String, Object> playerEffects = FamiliarSequenceProcessor.activeSequences.get(playerUUID);
            if (playerEffects.containsKey("monumentExpansionAbyssalThrone")) {
                MethodCreationFactory.displayPlayerMessage(player, "Monument Expansion already active! Wait for completion.", ChatFormatting.RED);
                return;
            }
        }
        
        // Check for Sea Lantern in inventory
        int slot = player.m_150109_().m_36030_(new ItemStack(Items.f_42251_));
        if (slot == -1) {
            MethodCreationFactory.displayPlayerMessage(player, "Requires a Sea Lantern to activate!", ChatFormatting.RED);
            return;
        }
        
        // Consume the Sea Lantern
        player.m_150109_().m_7407_(slot, 1);
        
        // The 600-tick duration counts from the cast and includes build time, so less than 30
        // seconds may remain for the active throne.
        startSequence(player, 600); // 600 ticks = 30 seconds
    }
    
    // Visual indicator ability - shows the monument expansion effect while the ability is ready
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:monument_expansion", ticking = true)
    public static void monumentExpansionVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "monumentExpansionAbyssalThrone")) return;
        // Only update every 5 ticks for performance
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;
        
        // Check actual cooldown status and effect presence
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "monumentExpansionAbyssalThrone");
        boolean hasEffect = player.m_21023_(MONUMENT_EXPANSION.get());
        
        if (!isOnCooldown && !hasEffect) {
            // Ability available but no effect - apply infinite effect for visual indicator
            EffectCreationFactory.applyPotionEffect(player, MONUMENT_EXPANSION.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // On cooldown but still has effect - remove it
            player.m_21195_(MONUMENT_EXPANSION.get());
        }
    }
    
    // Method to start the expansion sequence
    public static void startSequence(Player player, int duration) {
        UUID playerUUID = player.m_142081_();
        
        // Initialize the player's sequence map if needed
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        // Create and register the state
        MonumentExpansionState state = new MonumentExpansionState(duration, player);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("monumentExpansionAbyssalThrone", state);
    }

    /**
     * State class for Monument Expansion sequence
     */
    public static class MonumentExpansionState implements FamiliarSequenceProcessor.EmergencyCleanable, 
                                                            FamiliarSequenceProcessor.CompletableState {
        public int step = 0;
        public final int totalSteps;
        public final Player caster;
        public final BlockPos castPos;
        public final long startTime;  // Track when sequence started
        
        // Tracking for cleanup
        public final Set<BlockPos> waterBlocks;
        public final Set<BlockPos> monumentBlocks;
        public final Set<BlockPos> barrierBlocks;
        public final Map<BlockPos, BlockState> origStates;
        public final List<RotatingGlowstoneEntity> glowstones;
        public final Set<ChunkPos> chunks;
        
        // Progress tracking
        public int ring = 32;  // Starts at the dome radius
        public int monumentProgress = 0;
        public int barrierProgress = 0;
        public int layer = 0;
        public int maxLayer = 0;
        
        // Phase flags
        public boolean monumentDone = false;
        public boolean barriersDone = false;
        public boolean expansionDone = false;
        public boolean lightsDone = false;
        public boolean cleanupDone = false;
        public boolean removalStarted = false;
        public boolean removalDone = false;
        
        // Layer-by-layer destruction tracking
        public int destructLayer = 0;
        public int maxDestructLayer = 0;
        public boolean monumentDestroyed = false;
        
        public boolean frozen = false;
        
        // Throne display tracking
        public boolean throneStarted = false;
        public int throneTimer = 0;
        public static final int THRONE_DURATION = 100; // 5 seconds worth of ticks

        public int lastTrident = 0;  // Track last trident launch
        
        public MonumentExpansionState(int duration, Player player) {
            this.totalSteps = duration;
            this.caster = player;
            this.castPos = player.m_142538_();
            this.waterBlocks = new HashSet<>();
            this.monumentBlocks = new HashSet<>();
            this.barrierBlocks = new HashSet<>();
            this.origStates = new HashMap<>();
            this.chunks = new HashSet<>();
            this.glowstones = new ArrayList<>();
            this.startTime = player.f_19853_.m_46467_();  // Set start time
            
            calcChunks();
            snapshotWater(player);
        }
        
        /**
         * Radius 35 covers the barrier shell at 33.5 plus a margin. The >> 4 shift floors negative
         * coordinates too: x = 10 gives (−25 >> 4) = −2 to (45 >> 4) = 2, which is 5 chunk
         * columns.
         */
        private void calcChunks() {
            int radius = 35;
            int minX = (castPos.m_123341_() - radius) >> 4;
            int maxX = (castPos.m_123341_() + radius) >> 4;
            int minZ = (castPos.m_123343_() - radius) >> 4;
            int maxZ = (castPos.m_123343_() + radius) >> 4;
            
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    chunks.add(new ChunkPos(x, z));
                }
            }
        }
        
        /**
         * This runs once in the constructor, before any block is placed, so origStates holds the
         * pre-cast water, waterlogged and replaceable states. The 69³ scan is about 329,000 reads on the cast
         * tick. Positions not recorded here are restored to air.
         */
        private void snapshotWater(Player player) {
            int radius = 34;
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        BlockPos pos = castPos.m_142082_(x, y, z);
                        BlockState state = player.f_19853_.m_8055_(pos);
                        
                        // Save water blocks
                        if (state.m_60734_() == Blocks.f_49990_) {
                            origStates.put(pos, state);
                        }
                        // Save waterlogged blocks
                        else if (state.m_61138_(BlockStateProperties.f_61362_)) {
                            origStates.put(pos, state);
                        }
                        // Save replaceable blocks such as vegetation and snow
                        else if (!state.m_60795_() && canReplace(state)) {
                            origStates.put(pos, state);
                        }
                    }
                }
            }
        }
        
        private boolean canReplace(BlockState state) {
            Block b = state.m_60734_();
            
            // Vegetation and other replaceable blocks
            return b == Blocks.f_50034_ || b == Blocks.f_50359_ || b == Blocks.f_50035_ || b == Blocks.f_50360_
                || b == Blocks.f_50036_ || b == Blocks.f_50037_ || b == Blocks.f_50038_ || b == Blocks.f_50575_
                || b == Blocks.f_50576_ || b == Blocks.f_50111_ || b == Blocks.f_50112_ || b == Blocks.f_50113_
                || b == Blocks.f_50114_ || b == Blocks.f_50115_ || b == Blocks.f_50116_ || b == Blocks.f_50117_
                || b == Blocks.f_50118_ || b == Blocks.f_50119_ || b == Blocks.f_50120_ || b == Blocks.f_50121_
                || b == Blocks.f_50071_ || b == Blocks.f_50070_ || b == Blocks.f_50355_ || b == Blocks.f_50356_
                || b == Blocks.f_50357_ || b == Blocks.f_50358_ || b == Blocks.f_50072_ || b == Blocks.f_50073_
                || b == Blocks.f_50700_ || b == Blocks.f_50691_ || b == Blocks.f_50654_ || b == Blocks.f_50693_
                || b == Blocks.f_50694_ || b == Blocks.f_50092_ || b == Blocks.f_50249_ || b == Blocks.f_50250_
                || b == Blocks.f_50444_ || b == Blocks.f_50190_ || b == Blocks.f_50189_ || b == Blocks.f_50188_
                || b == Blocks.f_50187_ || b == Blocks.f_50262_ || b == Blocks.f_50685_ || b == Blocks.f_50191_
                || b == Blocks.f_50702_ || b == Blocks.f_50703_ || b == Blocks.f_50704_ || b == Blocks.f_50653_
                || b == Blocks.f_152538_ || b == Blocks.f_152539_ || b == Blocks.f_50594_ || b == Blocks.f_50595_
                || b == Blocks.f_50596_ || b == Blocks.f_50597_ || b == Blocks.f_50598_ || b == Blocks.f_50589_
                || b == Blocks.f_50590_ || b == Blocks.f_50591_ || b == Blocks.f_50592_ || b == Blocks.f_50593_
                || b == Blocks.f_50552_ || b == Blocks.f_50553_ || b == Blocks.f_50554_ || b == Blocks.f_50555_
                || b == Blocks.f_50556_ || b == Blocks.f_50547_ || b == Blocks.f_50548_ || b == Blocks.f_50549_
                || b == Blocks.f_50550_ || b == Blocks.f_50551_ || b == Blocks.f_50562_ || b == Blocks.f_50563_
                || b == Blocks.f_50564_ || b == Blocks.f_50565_ || b == Blocks.f_50566_ || b == Blocks.f_50557_
                || b == Blocks.f_50558_ || b == Blocks.f_50559_ || b == Blocks.f_50560_ || b == Blocks.f_50561_
                || b == Blocks.f_50567_ || state.m_60767_().m_76336_();
        }
        
        private boolean isMonument(Block block) {
            return block == Blocks.f_50377_ || block == Blocks.f_50378_ ||
                   block == Blocks.f_50379_ || block == Blocks.f_50386_;
        }
        
        /**
         * Both the elapsed duration and the finished top-down removal are required. Ending on time
         * alone would leave the dome standing.
         */
        @Override
        public boolean isComplete() {
            // Complete once the full duration has passed and the monument has been removed
            return step >= totalSteps && removalDone;
        }
        
        @Override
        public void incrementStep() {
            step++;
        }
        
        /**
         * This only resets flags and tracking sets; it does not touch the world. Callers that need
         * blocks restored must run restoreEnv first.
         */
        @Override
        public void forceComplete() {
            // Force the sequence to be complete
            step = totalSteps;
            cleanupDone = true;
            
            // Ensure player is unfrozen
            if (frozen && this.caster instanceof ServerPlayer serverPlayer) {
                try {
                    ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT);
                    frozen = false;
                } catch (Exception e) {
                    FamiliarsModLogger.logError("Failed to unfreeze player during force completion", e);
                }
            }
            
            // Clear all tracking collections
            waterBlocks.clear();
            monumentBlocks.clear();
            barrierBlocks.clear();
            glowstones.clear();
        }
        
        /**
         * Chunks are force-loaded so that the restore writes reach unloaded areas. The finally
         * block releases them even when restoring throws.
         */
        @Override
        public void performEmergencyCleanup(Player player) {
            ServerLevel lvl = MethodCreationFactory.getServerLevel(player);
            if (lvl == null) return;
            
            try {
                // Unfreeze player if needed
                if (frozen && player instanceof ServerPlayer serverPlayer) {
                    ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT);
                    frozen = false;
                }
                
                // Force chunk loading
                for (ChunkPos chunk : chunks) {
                    lvl.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
                }
                
                try {
                    // Restore to original state - replace ALL blocks, not just ones where we modified waterlogged state
                    restoreEnv(lvl);
                    
                    // Clean up entities
                    removeEntities();
                    
                    // Mark as complete
                    forceComplete();
                    
                } finally {
                    // Always unload chunks
                    for (ChunkPos chunk : chunks) {
                        lvl.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
                    }
                }
            } catch (Exception e) {
                FamiliarsModLogger.logError("Error during Monument Expansion emergency cleanup", e);
                // Ensure player is unfrozen even if cleanup fails
                if (frozen && player instanceof ServerPlayer serverPlayer) {
                    try {
                        ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                                serverPlayer.f_8906_.m_6198_(),
                                NetworkDirection.PLAY_TO_CLIENT);
                        frozen = false;
                    } catch (Exception ue) {
                        FamiliarsModLogger.logError("CRITICAL: Failed to unfreeze player even in fallback", ue);
                    }
                }
            }
        }
        
        private void restoreEnv(ServerLevel lvl) {
            // First pass: Ensure all generated blocks are replaced with their original state
            // This is critical for preventing invisible barriers
            
            // Replace all monument blocks with their original states (or air)
            for (BlockPos pos : monumentBlocks) {
                BlockState orig = origStates.get(pos);
                lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
            }
            
            // Replace all barrier blocks with their original states (or air)
            for (BlockPos pos : barrierBlocks) {
                BlockState orig = origStates.get(pos);
                lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
            }
            
            // Replace all water blocks with their original states (or air)
            for (BlockPos pos : waterBlocks) {
                BlockState orig = origStates.get(pos);
                lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
            }
            
            // Second pass: Handle waterlogged blocks by reverting just their waterlogged state
            for (Map.Entry<BlockPos, BlockState> entry : origStates.entrySet()) {
                BlockPos pos = entry.getKey();
                BlockState orig = entry.getValue();
                BlockState curr = lvl.m_8055_(pos);
                
                // Revert the waterlogged state where it differs from the original
                if (curr.m_61138_(BlockStateProperties.f_61362_) && 
                    orig.m_61138_(BlockStateProperties.f_61362_)) {
                    boolean origWater = orig.m_61143_(BlockStateProperties.f_61362_);
                    boolean currWater = curr.m_61143_(BlockStateProperties.f_61362_);
                    
                    if (origWater != currWater) {
                        BlockState restored = curr.m_61124_(BlockStateProperties.f_61362_, origWater);
                        lvl.m_7731_(pos, restored, 18);
                    }
                }
            }
            
            // Clear all tracking collections to ensure they're in sync
            waterBlocks.clear();
            monumentBlocks.clear();
            barrierBlocks.clear();
            
            // Update lighting for affected chunks
            updateLighting(lvl);
        }
        
        private void updateLighting(ServerLevel lvl) {
            Set<ChunkPos> lightChunks = new HashSet<>();
            
            for (BlockPos pos : monumentBlocks) {
                lightChunks.add(new ChunkPos(pos));
            }
            
            for (ChunkPos chunk : lightChunks) {
                try {
                    if (lvl.m_7232_(chunk.f_45578_, chunk.f_45579_)) {
                        lvl.m_7726_().m_7827_().m_9409_();
                    }
                } catch (Exception e) {
                    FamiliarsModLogger.logError("Failed to update chunk lighting for " + chunk, e);
                }
            }
        }
        
        private void removeEntities() {
            // Remove glowstones first
            for (RotatingGlowstoneEntity g : glowstones) {
                if (g != null && g.m_6084_()) {
                    g.m_146870_();
                }
            }
            glowstones.clear();  // Clear the list after removal
            
            if (caster != null) {
                // Clean up any remaining entities in the area
                List<Entity> entities = MethodCreationFactory.findNearbyEntities(caster, Entity.class, 80.0);
                // Only entities within 35 blocks of the cast centre are removed. This covers the
                // dome plus the barrier shell, even though the search radius is 80.
                Vec3 center = Vec3.m_82512_(castPos);
                
                for (Entity e : entities) {
                    double dist = e.m_20182_().m_82554_(center);
                    if (dist <= 35) {  // Only remove entities near our structure
                        // Remove any remaining RotatingGlowstoneEntities (just in case)
                        if (e instanceof RotatingGlowstoneEntity) {
                            e.m_146870_();
                            continue;
                        }
                        
                        // Remove tridents that were part of our ability (the caster's own thrown
                        // trident carries no ability tag and is kept)
                        if (e instanceof ThrownTrident t && t.m_37282_() == caster
                                && t.getPersistentData().m_128471_("MonumentExpansionTrident")) {
                            e.m_146870_();
                            continue;
                        }

                        // Remove squids and glow squids
                        if (e.m_6095_().toString().contains("squid") || e.m_6095_().toString().contains("glow_squid")) {
                            e.m_146870_();
                            continue;
                        }

                        if (e instanceof ItemEntity ie) {
                            Item item = ie.m_32055_().m_41720_();
                            // Only remove items that we might have created; items a player
                            // dropped carry a thrower and are kept
                            if ((item == Items.f_42532_ || item == Items.f_151056_) && ie.m_32057_() == null) {
                                e.m_146870_();
                            }
                        }
                    }
                }
                
                // Also check for any errant tridents with a wider search
                List<ThrownTrident> errantTridents = MethodCreationFactory.findNearbyEntities(caster, ThrownTrident.class, 96.0);
                // Tridents are matched by owner and the ability's tag over a wider radius so that
                // stray ones that left the dome are caught too.
                for (ThrownTrident trident : errantTridents) {
                    if (trident.m_37282_() == caster && trident.getPersistentData().m_128471_("MonumentExpansionTrident")) {
                        trident.m_146870_();
                    }
                }
            }
        }
    }
    
    static void processMonumentExpansion(Player player, MonumentExpansionState state) {
        ServerLevel lvl = MethodCreationFactory.getServerLevel(player);
        if (lvl == null) return;
        
        state.incrementStep();

        // The banner repeats every 40 steps (2 seconds) until the water finishes.
        if (!state.expansionDone && state.step % 40 == 0) {
            MethodCreationFactory.displayPlayerMessage(player, "MONUMENT EXPANSION", ChatFormatting.BOLD);
        }

        // Phase 1: Build the monument around the player
        if (!state.monumentDone) {
            // Freeze player during Phase 1 with enhanced effects
            if (state.step == 1) {
                if (player instanceof ServerPlayer serverPlayer) {
                    ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(true),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT);
                    state.frozen = true;
                }
                
                // Visual and sound effects
                EffectCreationFactory.createParticleExplosion(lvl,
                    Vec3.m_82512_(state.castPos).m_82520_(0, 1, 0),
                    ParticleTypes.f_123769_, 50);
                MethodCreationFactory.playSound(player, SoundEvents.f_11880_, 1.0f, 0.8f);
                MethodCreationFactory.playSound(player, SoundEvents.f_11880_, 1.0f, 0.3f);
            }
            
            // Continuous particles while frozen
            if (state.frozen && state.step % 3 == 0) {
                EffectCreationFactory.createHelixParticles(lvl,
                    player.m_20182_(),
                    new Vec3(0, 1, 0),
                    ParticleTypes.f_123803_, 2.5f, 0.8f, 2, 12);
            }
            
            if (createDome(lvl, state)) {
                state.monumentDone = true;
            }
        }

        // Phase 2: Build barriers around the monument
        if (state.monumentDone && !state.barriersDone) {
            if (createBarriers(lvl, state)) {
                state.barriersDone = true;
            }
        }

        // Phase 3: Water ring expansion
        if (state.monumentDone && !state.expansionDone && state.ring >= 0) {
            // Rings are laid on even steps only, counting from 32 down to 0. That is 33 rings, or
            // about 66 ticks, so the water fills from the dome wall inward. Ring 0 is only the
            // cast block itself.
            if (state.step % 2 == 0) {
                createWaterRing(lvl, state, state.ring);
                state.ring--;
            }

            // Expansion, the throne display, unfreezing and, later, lights and tridents all depend
            // on the ring count dropping below zero.
            if (state.ring < 0) {
                state.expansionDone = true;
                state.throneStarted = true;  // Start the throne display
                state.throneTimer = 0;
                
                MethodCreationFactory.playSound(player, SoundEvents.f_11880_, 1.0f, 0.2f);
                
                // Unfreeze the player when expansion completes
                if (state.frozen && player instanceof ServerPlayer serverPlayer) {
                    ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                            serverPlayer.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT);
                    state.frozen = false;
                }
            }
        }
        
        // Throne display phase
        if (state.throneStarted && state.throneTimer < MonumentExpansionState.THRONE_DURATION) {
            // Pulsing throne message
            if (state.throneTimer % 40 == 0) { // Every 2 seconds
                TextComponent msg = (TextComponent) new TextComponent("")
                    .m_7220_(new TextComponent("x").m_130944_(ChatFormatting.OBFUSCATED, ChatFormatting.BOLD))
                    .m_7220_(new TextComponent(" | ").m_130940_(ChatFormatting.BOLD))
                    .m_7220_(new TextComponent("ABYSSAL THRONE").m_130940_(ChatFormatting.BOLD))
                    .m_7220_(new TextComponent(" | ").m_130940_(ChatFormatting.BOLD))
                    .m_7220_(new TextComponent("x").m_130944_(ChatFormatting.OBFUSCATED, ChatFormatting.BOLD));
                player.m_5661_(msg.m_130940_(ChatFormatting.DARK_AQUA), true);
            }
            
            state.throneTimer++;
        }

        // Phase 4: Light installation
        if (state.expansionDone && !state.lightsDone) {
            spawnGlowstones(lvl, state);
            state.lightsDone = true;
        }
        
        // Trident barrage after everything is spawned
        if (state.expansionDone && !state.cleanupDone) {
            // Shoot a trident every second
            if (state.step - state.lastTrident >= 20) {  // 20 ticks = 1 second
                launchTrident(lvl, player, state);
                state.lastTrident = state.step;
            }
        }
        
        // Phase 5: Start destructive removal after totalSteps
        if (state.step >= state.totalSteps && !state.removalStarted) {
            // Unfreeze player before starting destruction
            if (state.frozen && player instanceof ServerPlayer serverPlayer) {
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                        serverPlayer.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT);
                state.frozen = false;
            }
            
            // Remove glowstones and ability entities before destruction
            state.removeEntities();
            
            // Initialize layer-by-layer destruction
            if (state.destructLayer == 0 && state.maxDestructLayer == 0) {
                // Start from top layer
                state.destructLayer = state.castPos.m_123342_() + 32;  // Max Y (top of dome)
                state.maxDestructLayer = state.castPos.m_123342_() - 32;  // Min Y (bottom of dome)
            }
            
            state.removalStarted = true;
        }
        
        // Phase 6: Layer-by-layer destruction after totalSteps
        if (state.removalStarted && !state.monumentDestroyed) {
            if (destroyLayers(lvl, state)) {
                state.monumentDestroyed = true;
                
                // Final cleanup of anything left over
                finalCleanup(lvl, state);
            }
        }
        
        // Phase 7: Final cleanup complete
        if (state.monumentDestroyed && !state.removalDone) {
            state.removalDone = true;
        }
    }

    private static boolean createDome(ServerLevel lvl, MonumentExpansionState state) {
        // Initialize on first call
        if (state.layer == 0 && state.maxLayer == 0) {
            int minY = state.castPos.m_123342_() - 32;
            int maxY = state.castPos.m_123342_() + 32;
            state.layer = minY;
            state.maxLayer = maxY;
        }
        
        int placed = 0;
        int layersPerTick = 0;
        
        // Keep building until the block budget or layer limit is reached,
        // OR until we actually spawn a block (to ensure visual progression)
        while (placed < CONSTRUCTION_BLOCKS_PER_TICK && state.layer <= state.maxLayer && layersPerTick < MAX_LAYERS_PER_TICK) {
            // The block budget is passed on, so one layer cannot go over what is left for this
            // tick.
            int layerPlaced = buildLayer(lvl, state, state.layer, CONSTRUCTION_BLOCKS_PER_TICK - placed);
            placed += layerPlaced;
            
            // Show ring particles for this layer
            showLayerEffects(lvl, state, state.layer);
            
            state.layer++;
            layersPerTick++;
            
            // If we actually placed blocks this layer, stop here so players can see it
            if (layerPlaced > 0) {
                break;
            }
        }
        
        state.monumentProgress += placed;
        
        // Check if complete
        if (state.layer > state.maxLayer) {
            MethodCreationFactory.playSound(state.caster, SoundEvents.f_11767_, 1.0f, 1.2f);
            Vec3 top = Vec3.m_82512_(state.castPos.m_142082_(0, 32, 0));
            EffectCreationFactory.createParticleExplosion(lvl, top, ParticleTypes.f_123810_, 20);
            return true;
        }
        
        return false;
    }
    
    private static int buildLayer(ServerLevel lvl, MonumentExpansionState state, int yLevel, int maxBlocks) {
        int placed = 0;
        int relY = yLevel - state.castPos.m_123342_();
        
        // Build a full dome layer first
        for (int x = -32; x <= 32 && placed < maxBlocks; x++) {
            for (int z = -32; z <= 32 && placed < maxBlocks; z++) {
                // Check if we're on the sphere surface
                double dist = Math.sqrt(x * x + relY * relY + z * z);
                // A shell 2 blocks thick (30.5–32.5) leaves no holes between neighbouring rows,
                // where a thinner shell would.
                if (dist >= 30.5 && dist <= 32.5) {
                    BlockPos pos = state.castPos.m_142082_(x, relY, z);
                    
                    BlockState curr = lvl.m_8055_(pos);
                    // Only air, water and the replaceable list are overwritten, so existing solid
                    // terrain stays and the dome may have gaps there.
                    if (curr.m_60795_() || curr.m_60734_() == Blocks.f_49990_ || state.canReplace(curr)) {
                        Block block = selectBlock(lvl, pos, state.castPos);
                        lvl.m_7731_(pos, block.m_49966_(), 18);
                        
                        // Track for removal
                        ResourceLocation id = new ResourceLocation("familiarsminecraftpack", "monument_expansion");
                        String key = "block_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
                        // Every placed block also gets a persistent flag under "block_x_y_z", e.g.
                        // "block_10_64_-3", keyed to the caster.
                        PersistentDataFactory.setPersistentBoolean(state.caster, id, key, true);
                        state.monumentBlocks.add(pos);
                        
                        placed++;
                    }
                }
            }
        }
        
        return placed;
    }

    private static void showLayerEffects(ServerLevel lvl, MonumentExpansionState state, int layer) {
        int relY = layer - state.castPos.m_123342_();
        
        // Show a full ring at this layer
        Vec3 center = Vec3.m_82512_(state.castPos.m_142082_(0, relY, 0));
        EffectCreationFactory.createParticleRing(lvl, center, 
                ParticleTypes.f_123772_, 25.6f, 8, 0.15f);
    }
    
    private static Block selectBlock(ServerLevel lvl, BlockPos pos, BlockPos center) {
        Random r = lvl.f_46441_;
        int relY = pos.m_123342_() - center.m_123342_();
        
        // Special sea lantern placement
        if (shouldPlaceLantern(pos, center, relY)) {
            return Blocks.f_50386_;
        }
        
        // Top layers and a random 15% of the rest use dark prismarine
        if (relY > 22.4 || r.nextInt(100) < 15) {
            return Blocks.f_50379_;
        }
        
        // Random weighted selection for middle
        if (Math.abs(relY) < 16.0 && r.nextInt(100) < 35) {
            return Blocks.f_50378_;
        }
        
        return Blocks.f_50377_;
    }
    
    private static boolean shouldPlaceLantern(BlockPos pos, BlockPos center, int relY) {
        int relX = pos.m_123341_() - center.m_123341_();
        int relZ = pos.m_123343_() - center.m_123343_();
        
        // Java's % keeps the sign of the left side. relY = -4 gives -4, not 4, so below the centre
        // only multiples of 8 match, while above it both 0 and 4 do.
        boolean heightOk = (relY % 8 == 0) || (relY % 8 == 4);
        // 25.6 and 19.2 are 80% and 60% of the dome radius. Cardinal columns are the 3 blocks
        // nearest an axis; diagonal ones lie within 3 of |x| = |z|.
        boolean cardinal = (Math.abs(relX) < 2 && Math.abs(relZ) > 25.6) ||
                          (Math.abs(relZ) < 2 && Math.abs(relX) > 25.6);
        boolean diagonal = Math.abs(relX) > 19.2 && Math.abs(relZ) > 19.2 &&
                          Math.abs(Math.abs(relX) - Math.abs(relZ)) < 3;
        
        double angle = Math.atan2(relZ, relX);
        // atan2 yields -π..π, which maps to 0..8. Each whole number is a 45° direction, and a
        // tolerance of 0.2 is about ±9° around it.
        double normAngle = ((angle + Math.PI) / (2 * Math.PI)) * 8;
        boolean octagonal = Math.abs(normAngle - Math.round(normAngle)) < 0.2;
        
        return heightOk && (cardinal || diagonal || octagonal);
    }
    
    private static boolean createBarriers(ServerLevel lvl, MonumentExpansionState state) {
        int barrierRadius = 33;  // Just outside dome radius
        
        // Initialize barrier positions if not done yet
        if (state.barrierProgress == 0) {
            // Create a sphere of barrier blocks at the barrier radius
            List<BlockPos> positions = new ArrayList<>();
            
            // Create sphere surface at barrier radius
            for (int x = -barrierRadius; x <= barrierRadius; x++) {
                for (int y = -barrierRadius; y <= barrierRadius; y++) {
                    for (int z = -barrierRadius; z <= barrierRadius; z++) {
                        double dist = Math.sqrt(x * x + y * y + z * z);
                        
                        // Only place on sphere surface
                        if (dist >= barrierRadius - 0.5 && dist <= barrierRadius + 0.5) {
                            BlockPos pos = state.castPos.m_142082_(x, y, z);
                            BlockState curr = lvl.m_8055_(pos);
                            
                            // Only place on air, water, or replaceable blocks
                            if (curr.m_60795_() || curr.m_60734_() == Blocks.f_49990_ || state.canReplace(curr)) {
                                positions.add(pos);
                            }
                        }
                    }
                }
            }
            
            // Add all positions to tracking
            state.barrierBlocks.addAll(positions);
        }
        
        // Now place the blocks
        List<BlockPos> positions = new ArrayList<>(state.barrierBlocks);
        // Progress is an index into a list rebuilt from the set every tick. The set is not changed
        // after the first call, so its iteration order and the indices stay the same between
        // ticks.
        int start = state.barrierProgress;
        // For example, 1,500 positions take three calls: 0–600, 600–1200 and 1200–1500.
        int end = Math.min(start + BARRIER_BLOCKS_PER_TICK, positions.size());
        
        for (int i = start; i < end; i++) {
            BlockPos pos = positions.get(i);
            BlockState curr = lvl.m_8055_(pos);
            
            // Place barrier if we can
            if (curr.m_60795_() || curr.m_60734_() == Blocks.f_49990_ || state.canReplace(curr)) {
                lvl.m_7731_(pos, Blocks.f_50375_.m_49966_(), 18);
                
                // Track for removal
                ResourceLocation id = new ResourceLocation("familiarsminecraftpack", "monument_expansion");
                String key = "block_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
                PersistentDataFactory.setPersistentBoolean(state.caster, id, key, true);
            }
        }
        
        state.barrierProgress = end;
        
        // Return true when all barriers are placed
        return state.barrierProgress >= positions.size();
    }

    private static void createWaterRing(ServerLevel lvl, MonumentExpansionState state, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    double dist = Math.sqrt(x * x + y * y + z * z);
                    // Each ring is a shell one block thick, from radius-0.5 to radius+0.5.
                    // Consecutive rings touch without gaps.
                    if (dist >= (radius - 0.5) && dist <= (radius + 0.5)) {
                        BlockPos pos = state.castPos.m_142082_(x, y, z);
                        BlockState curr = lvl.m_8055_(pos);

                        if (curr.m_60795_() || curr.m_60734_() == Blocks.f_49990_ || state.canReplace(curr)) {
                            lvl.m_7731_(pos, Blocks.f_49990_.m_49966_(), 18);
                            
                            // Track for removal
                            ResourceLocation id = new ResourceLocation("familiarsminecraftpack", "monument_expansion");
                            String key = "block_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
                            PersistentDataFactory.setPersistentBoolean(state.caster, id, key, true);
                            
                            state.waterBlocks.add(pos);
                        }
                    }
                }
            }
        }
    }

    private static void spawnGlowstones(ServerLevel lvl, MonumentExpansionState state) {
        // Create multiple rings of rotating glowstones at different heights
        
        // Bottom ring - 8 glowstones
        double bottomRadius = 24.0D;  // Three quarters of the dome radius
        double bottomY = 1.0D;  // Just above ground
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45.0);
            double x = state.castPos.m_123341_() + Math.cos(angle) * bottomRadius;
            double y = state.castPos.m_123342_() + bottomY;
            double z = state.castPos.m_123343_() + Math.sin(angle) * bottomRadius;
            
            RotatingGlowstoneEntity g = new RotatingGlowstoneEntity(lvl, new Vec3(x, y, z));
            // Without a removal timer these entities stay until removeEntities or cleanup removes
            // them, which is why each one is kept in the list.
            g.hasRemovalTimer = false;
            g.setRotationSpeed(2.0F);
            lvl.m_7967_(g);
            state.glowstones.add(g);
        }
        
        // Middle ring - 8 glowstones
        double midRadius = 19.2D;  // 60% of monument radius
        // At height 24 the dome's inner wall is about √(32² − 24²) ≈ 21.2 blocks out, so a radius
        // of 19.2 keeps this ring inside the shell.
        double midY = 24.0D;  // Higher up
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45.0);
            double x = state.castPos.m_123341_() + Math.cos(angle) * midRadius;
            double y = state.castPos.m_123342_() + midY;
            double z = state.castPos.m_123343_() + Math.sin(angle) * midRadius;
            
            RotatingGlowstoneEntity g = new RotatingGlowstoneEntity(lvl, new Vec3(x, y, z));
            g.hasRemovalTimer = false;
            g.setRotationSpeed(1.5F);
            lvl.m_7967_(g);
            state.glowstones.add(g);
        }
        
        // Center core - 4 glowstones
        double centerRadius = 5.0D;  // Small ring at center
        double centerY = 2.0D;  // Low ring at center
        for (int i = 0; i < 4; i++) {
            double angle = Math.toRadians(i * 90.0);
            double x = state.castPos.m_123341_() + Math.cos(angle) * centerRadius;
            double y = state.castPos.m_123342_() + centerY;
            double z = state.castPos.m_123343_() + Math.sin(angle) * centerRadius;
            
            RotatingGlowstoneEntity g = new RotatingGlowstoneEntity(lvl, new Vec3(x, y, z));
            g.hasRemovalTimer = false;
            g.setRotationSpeed(3.0F);
            lvl.m_7967_(g);
            state.glowstones.add(g);
        }
        
        // Activate lighting
        for (RotatingGlowstoneEntity g : state.glowstones) {
            if (g != null && g.m_6084_()) {
                g.placeLightSource();
            }
        }
    }
    
    private static void launchTrident(ServerLevel lvl, Player player, MonumentExpansionState state) {
        // Find potential targets
        List<LivingEntity> hostiles = MethodCreationFactory.findNearbyEntities(player, LivingEntity.class, 64.0);
        List<LivingEntity> targets = new ArrayList<>();
        
        Vec3 center = Vec3.m_82512_(state.castPos);
        
        for (LivingEntity e : hostiles) {
            // Skip players and friendly mobs
            if (e.m_6095_().m_20674_().m_21609_() || 
                e.m_6095_().toString().contains("player") ||
                !e.m_6084_()) continue;
            
            // Check if within monument radius
            double dist = e.m_20182_().m_82554_(center);
            // Targets are limited to 32 blocks from the cast centre. Players and anything whose
            // category reports friendly are skipped.
            if (dist <= 32.0) { // Inside monument area
                targets.add(e);
            }
        }
        
        if (targets.isEmpty()) return;
        
        // Pick a random target
        LivingEntity target = targets.get(lvl.f_46441_.nextInt(targets.size()));
        
        // Aim at the middle of the target
        Vec3 targetPos = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        
        // Try to spawn trident at a random position near the target within monument bounds
        Vec3 spawnPos = null;
        for (int attempts = 0; attempts < 10; attempts++) {
            double angle = lvl.f_46441_.nextDouble() * 2 * Math.PI;
            // The spawn point is 4–10 blocks away horizontally and 2–5 blocks up. A point is
            // accepted only within 30 of the centre, which keeps it inside the dome shell at 30.5.
            double dist = 4 + lvl.f_46441_.nextDouble() * 6; // 4-10 blocks away
            double height = 2 + lvl.f_46441_.nextDouble() * 3; // 2-5 blocks above
            
            Vec3 testPos = targetPos.m_82520_(
                Math.cos(angle) * dist,
                height,
                Math.sin(angle) * dist
            );
            
            // Check if within monument bounds
            double distFromCenter = testPos.m_82554_(center);
            if (distFromCenter <= 30.0) { // Within dome
                spawnPos = testPos;
                break;
            }
        }
        
        // Fallback position if all attempts failed
        if (spawnPos == null) {
            double angle = lvl.f_46441_.nextDouble() * 2 * Math.PI;
            spawnPos = targetPos.m_82520_(
                Math.cos(angle) * 3,
                2,
                Math.sin(angle) * 3
            );
        }
        
        // Create and configure the trident
        ThrownTrident trident = new ThrownTrident(EntityType.f_20487_, lvl);
        
        trident.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        trident.m_5602_(player); // Set owner
        
        // Tag it as our ability's trident
        CompoundTag tag = trident.getPersistentData();
        // These tags let the trident be recognised as coming from this ability.
        tag.m_128379_("MonumentExpansionTrident", true);
        tag.m_128359_("AbilitySource", "familiarsminecraftpack:monument_expansion");
        tag.m_128356_("SpawnTime", lvl.m_46467_());
        
        // Calculate velocity towards target
        Vec3 trajectory = targetPos.m_82546_(spawnPos).m_82541_().m_82490_(2.5); // Speed of 2.5
        trident.m_20256_(trajectory);
        
        // Only creative players can pick it up
        trident.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        
        // Spawn the trident
        lvl.m_7967_(trident);
        
        // Visual and audio feedback
        EffectCreationFactory.createParticleRing(lvl, spawnPos, ParticleTypes.f_123769_, 
            1.5f, 6, 0.2f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12520_, 0.8f, 1.2f);
        
        // Particle trail to target
        EffectCreationFactory.createParticleLine(lvl, spawnPos, targetPos,
            ParticleTypes.f_123795_, 8);
    }
    
    private static boolean destroyLayers(ServerLevel lvl, MonumentExpansionState state) {
        int removed = 0;
        int layersPerTick = 0;
        
        // Remove blocks layer by layer from top to bottom
        while (removed < DESTRUCTION_BLOCKS_PER_TICK && state.destructLayer >= state.maxDestructLayer && layersPerTick < DESTRUCTION_LAYERS_PER_TICK) {
            int layerRemoved = destroyLayer(lvl, state, state.destructLayer);
            removed += layerRemoved;
            
            // Show removal effects for this layer
            showLayerEffects(lvl, state, state.destructLayer);
            
            state.destructLayer--;
            layersPerTick++;
            
            // If we removed blocks this layer, stop here for visual clarity
            if (layerRemoved > 0) {
                break;
            }
        }
        
        // Check if destruction is complete
        return state.destructLayer < state.maxDestructLayer;
    }
    
    private static int destroyLayer(ServerLevel lvl, MonumentExpansionState state, int yLevel) {
        int removed = 0;
        int relY = yLevel - state.castPos.m_123342_();
        
        // Remove all blocks at this layer within the dome radius
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                double dist = Math.sqrt(x * x + relY * relY + z * z);
                // This covers the full sphere interior out to 32.5. Water rings inside the dome
                // are removed here, but the barrier shell at radius 33 lies mostly outside, so
                // finalCleanup handles it.
                if (dist <= 32.5) {  // Inside dome radius
                    BlockPos pos = state.castPos.m_142082_(x, relY, z);
                    BlockState curr = lvl.m_8055_(pos);
                    
                    // Remove monument blocks (prismarine variants) - empty block first
                    if (state.isMonument(curr.m_60734_()) && state.monumentBlocks.contains(pos)) {
                        BlockState orig = state.origStates.get(pos);
                        lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
                        
                        // Remove from tracking if it was there
                        state.monumentBlocks.remove(pos);
                        
                        removed++;
                    }
                    // Remove water blocks in the dome
                    else if (curr.m_60734_() == Blocks.f_49990_ && state.waterBlocks.contains(pos)) {
                        BlockState orig = state.origStates.get(pos);
                        lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
                        
                        // Remove from tracking
                        state.waterBlocks.remove(pos);
                        
                        removed++;
                    }
                    // Remove any remaining barrier blocks from this layer
                    else if (curr.m_60734_() == Blocks.f_50375_ && state.barrierBlocks.contains(pos)) {
                        BlockState orig = state.origStates.get(pos);
                        lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
                        
                        // Remove from tracking
                        state.barrierBlocks.remove(pos);
                        
                        removed++;
                    }
                }
            }
        }
        
        
        return removed;
    }
    
    /**
     * Leftover barrier and water positions are restored here after the top-down pass. Chunks stay
     * forced only for this call.
     */
    private static void finalCleanup(ServerLevel lvl, MonumentExpansionState state) {
        // Ensure chunks are loaded
        for (ChunkPos chunk : state.chunks) {
            lvl.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
        }
        
        try {
            // Remove any remaining barrier blocks
            for (BlockPos pos : state.barrierBlocks) {
                BlockState orig = state.origStates.get(pos);
                lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
            }
            
            // Second pass: Remove any remaining water blocks
            for (BlockPos pos : state.waterBlocks) {
                BlockState orig = state.origStates.get(pos);
                lvl.m_7731_(pos, orig != null ? orig : Blocks.f_50016_.m_49966_(), 18);
            }
            
            // Third pass: Restore waterlogged states
            for (Map.Entry<BlockPos, BlockState> entry : state.origStates.entrySet()) {
                BlockPos pos = entry.getKey();
                BlockState orig = entry.getValue();
                BlockState curr = lvl.m_8055_(pos);
                
                // Revert the waterlogged state where it differs from the original
                if (curr.m_61138_(BlockStateProperties.f_61362_) && 
                    orig.m_61138_(BlockStateProperties.f_61362_)) {
                    boolean origWater = orig.m_61143_(BlockStateProperties.f_61362_);
                    boolean currWater = curr.m_61143_(BlockStateProperties.f_61362_);
                    
                    if (origWater != currWater) {
                        BlockState restored = curr.m_61124_(BlockStateProperties.f_61362_, origWater);
                        lvl.m_7731_(pos, restored, 18);
                    }
                }
            }
            
            // Clear all tracking collections to ensure they're in sync
            state.waterBlocks.clear();
            state.monumentBlocks.clear();
            state.barrierBlocks.clear();
            
            // Mark cleanup as done
            state.cleanupDone = true;
            
        } finally {
            // Always unload chunks
            for (ChunkPos chunk : state.chunks) {
                lvl.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
        }
    }

}
