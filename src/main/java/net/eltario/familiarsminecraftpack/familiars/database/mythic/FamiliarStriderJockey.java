/*
 * Registers a mythic familiar with the familiars API, registers its three potion effects, and
 * listens on the Forge bus for the events that drive its quests and abilities. A tick-driven dual
 * boss quest hands a config and a JockeyFinder to WorldBossEncounter, and a death listener
 * forwards every server-side death to that helper. The ticking ability replaces fluid source
 * blocks in a 5x5 patch under the player, records each one with an expiry in persistent data, and
 * reverts those that have expired and left the patch. Two other quests count qualifying damage
 * events and one-block steps over a fixed set of ground blocks. The three potion passives apply
 * their effect for Integer.MAX_VALUE ticks once the preemptive ability checks pass.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.MoltenAuraEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.NetherGroundEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.NetherMasteryEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarStriderJockey {
    /**
     * Scale and vertical offset are passed straight into RegisterFamiliarEvent for drawing the
     * familiar in its menu.
     */
    private static final float MENU_SCALE = 24F;
    private static final int MENU_Y_OFFSET = 72;
    /**
     * One id serves three roles: the API registration key, the familiar the ritual transforms the
     * strider into, and the persistent-data namespace for the consecration position keys.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_strider_jockey");
    /**
     * Shared by the NETHER_MASTERY effect colours and the netherMastery ability title, so changing
     * it changes both.
     */
    private static final int ABILITY_COLOR = 0xFF4500;
    // Register familiar with the API
    public static void register() {
        // The mod event bus is looked up when register() runs, so this must be called while the
        // mod loading context is current; the event goes to the mod bus, not the Forge bus this
        // class listens on.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_STRIDER_JOCKEY_ENTITY,
                "The Lava Walker",
                FamiliarRarity.MYTHIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider_jockey.png")),
                "familiar.familiarsminecraftpack.FamiliarStriderJockey.description"
        ));
    }
    // Register the potion effects
    public static final RegistryObject<MobEffect> NETHER_MASTERY = ModEffects.MOB_EFFECTS.register("nether_mastery", () -> new NetherMasteryEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/nether_mastery.png"), ABILITY_COLOR));
    /**
     * Like NETHER_MASTERY, these suppliers only run when ModEffects.MOB_EFFECTS registers its
     * entries, so the .get() calls in the passive methods must not be reached before registry
     * loading.
     */
    public static final RegistryObject<MobEffect> MOLTEN_AURA = ModEffects.MOB_EFFECTS.register("molten_aura", () -> new MoltenAuraEffect(MobEffectCategory.BENEFICIAL, 0xFF6B00, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/molten_aura.png"), 0xFF6B00));
    public static final RegistryObject<MobEffect> NETHER_GROUND = ModEffects.MOB_EFFECTS.register("nether_ground", () -> new NetherGroundEffect(MobEffectCategory.BENEFICIAL, 0x8B0000, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/nether_ground.png"), 0x8B0000));
    // Centralized configuration for Lava Walker boss
    private static final WorldBossEncounter.DualBossConfig STRIDER_JOCKEY_CONFIG = new WorldBossEncounter.DualBossConfig(
            "strider_jockey", // Boss type identifier
            new WorldBossEncounter.BossBarConfig.Builder("Lava Walker - Strider").baseColor(BossEvent.BossBarColor.RED).build(),
            new WorldBossEncounter.BossBarConfig.Builder("Lava Walker - Rider").baseColor(BossEvent.BossBarColor.YELLOW).build(),
            60f,
            40f,
            3.0,
            48.0,
            true,
            true,
            "A lava walker challenges you! Weaken both mount and rider!",
            "You fled too far! The lava walker returns to normal..."
    );
    // Jockey finder implementation
    private static final WorldBossEncounter.JockeyFinder<Strider, LivingEntity> STRIDER_JOCKEY_FINDER = new WorldBossEncounter.JockeyFinder<Strider, LivingEntity>() {
        // The level argument is not used; the search is done around the player by
        // MethodCreationFactory with the radius WorldBossEncounter supplies.
        @Override
        public List<Strider> findNearbyMounts(Player player, ServerLevel level, double radius) {
            return MethodCreationFactory.findNearbyEntities(player, Strider.class, radius);
        }
        @Override
        public LivingEntity getRider(Strider mount) {
            // Returns null both when m_20197_() is empty and when m_146895_() is not a
            // LivingEntity, so callers must expect a mount with no usable rider.
            if (!mount.m_20197_().isEmpty()) {
                if (mount.m_146895_() instanceof LivingEntity rider) {
                    return rider;
                }
            }
            return null;
        }

        // Only the rider's type matters here; the mount is ignored, and a strider ridden by
        // anything other than a Piglin or ZombifiedPiglin is rejected.
        @Override
        public boolean isValidJockey(Strider mount, LivingEntity rider) {
            return rider instanceof Piglin || rider instanceof ZombifiedPiglin;
        }
    };
    private static final int EFFECT_AMPLIFIER = 0;
    // 1. DUAL BOSS QUEST: Weaken the lava walker and its piglin rider
    private static final String QUEST_1_NAME = "lavaJockeyMastery";
    /**
     * With a target of 1, the single tracker increment in the encounter callback is enough for the
     * ritual's progress check to pass.
     */
    private static final int QUEST_1_TARGET = 1;
    private static final int QUEST_1_COLOR = 0xFF4500;
    /**
     * Passed to processDualBossEncounter as the health threshold for the encounter.
     */
    private static final float LOW_HP_THRESHOLD = 5F;
    /**
     * Glowing lasts 60 ticks, three seconds at the normal 20 ticks per second.
     */
    private static final int VALIDATION_DURATION = 60;
    /**
     * The {Name} placeholder is left in the text for checkProgressAndtransformInteractedEntity to
     * handle.
     */
    private static final String QUEST_1_MESSAGE = "Strider and rider submit to your dominance. {Name} emerges from the molten depths.";

    @QuestCategory(value = "combatQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = QUEST_1_TARGET)
    @SubscribeEvent
    public static void lavaJockeyMastery(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // Quest preemptive validation
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return; // Check every 0.5 seconds
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // When getServerLevel yields no ServerLevel the tick ends here, before any boss lookup or
        // world change.
        if (serverLevel == null) return;

        // Check for dual boss activation using the centralized configuration and finder
        WorldBossEncounter.checkForDualBossActivation(player, serverLevel, STRIDER_JOCKEY_CONFIG, QUEST_1_NAME, STRIDER_JOCKEY_FINDER);

        // Process the dual boss encounter
        WorldBossEncounter.processDualBossEncounter(player, serverLevel, STRIDER_JOCKEY_CONFIG, LOW_HP_THRESHOLD,
                (mount, rider, data, challenger, level) -> {
                    // The callback only handles a pair where both entities are Mob instances,
                    // because m_21557_ is called on the Mob views; any other pair returns false
                    // and is left to WorldBossEncounter.
                    if (mount instanceof Mob mountMob && rider instanceof Mob riderMob) {
                        // m_21557_(true) and m_20331_(true) are applied to mount and rider alike,
                        // before the visual effects and the quest update.
                        mountMob.m_21557_(true);
                        mount.m_20331_(true);
                        riderMob.m_21557_(true);
                        rider.m_20331_(true);

                        // Apply strider effects
                        EffectCreationFactory.applyGlowingEffect(mount, VALIDATION_DURATION, 0);

                        // Apply jockey effects
                        EffectCreationFactory.applyGlowingEffect(rider, VALIDATION_DURATION, 0);

                        // Visual effects for strider
                        EffectCreationFactory.createParticleRing(level, mount.m_20182_(), ParticleTypes.f_123756_, 2.0F, 15, 0.5);

                        // Visual effects for jockey
                        EffectCreationFactory.createParticleExplosion(level, rider.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123745_, 8);

                        // Update quest progress
                        FamiliarDataFactory.zTRACKER_NoCompletion(challenger, QUEST_1_NAME, 1, QUEST_1_TARGET);

                        // Transform the strider mount, not the rider
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                challenger,
                                mountMob,
                                QUEST_1_NAME,
                                QUEST_1_TARGET,
                                "RitualStriderJockey",
                                FAMILIAR_ID,
                                ParticleTypes.f_123756_,
                                SoundEvents.f_12459_,
                                QUEST_1_MESSAGE
                        );
                        return true; // Encounter handled
                    }
                    return false; // Cannot handle this encounter
                });
    }

    /**
     * Every death in a server level is forwarded, not only striders or piglins; deciding whether
     * the entity belongs to an encounter is left to WorldBossEncounter.handleEntityDeath.
     */
    @SubscribeEvent
    public static void handleJockeyDeath(LivingDeathEvent event) {
        // Check if the entity is in a server level
        if (!(event.getEntity().f_19853_ instanceof ServerLevel)) return;
        // The cast relies on the instanceof check on the line above; client-side deaths have
        // already returned.
        ServerLevel serverLevel = (ServerLevel) event.getEntity().f_19853_;

        // Use the centralized death handler for boss encounters
        WorldBossEncounter.handleEntityDeath(event, serverLevel);
    }

    // 2. AESTHETIC PASSIVE: NETHER MASTERY
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:nether_mastery", amplifier = 0)
    @LinkedAbilities(primed = "lavaWalker2")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void netherMastery(Player player) {
        // Preemptive effect checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherMastery")) return;
        // Apply the potion effect
        EffectCreationFactory.applyPotionEffect(player, NETHER_MASTERY.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // 3. PRIMED: LAVA WALKER
    private static final ResourceLocation LAVA_WALKER_GLOBAL_ID = new ResourceLocation("familiarsminecraftpack", "lava_walker_global");
    /**
     * A radius of 2 scans x and z from -2 to 2, a 5x5 grid of 25 positions one block below
     * playerPos.
     */
    private static final int OBSIDIAN_RADIUS = 2;
    /**
     * checkExpiredObsidianBlocks compares the stored value against level game time as an expiry,
     * so a tracked block can revert once that time has passed and it is outside the scanned grid.
     */
    private static final int OBSIDIAN_DURATION_TICKS = 20;
    /**
     * Must match the key format trackTemporaryBlock writes, since removal rebuilds keys as prefix
     * plus x,y,z; for example position (10, 63, -4) becomes "block_10,63,-4".
     */
    private static final String BLOCK_PREFIX = "block_";
    private static final int SMOKE_PARTICLE_COUNT = 3;
    private static final float LAVA_EXTINGUISH_VOLUME = 0.1F;
    private static final float LAVA_EXTINGUISH_PITCH = 0.1F;
    private static final int LAVA_PARTICLE_COUNT = 3;
    /**
     * The revert sound is very quiet and, unlike the conversion sound, plays at most once per call
     * of checkExpiredObsidianBlocks.
     */
    private static final float LAVA_POP_VOLUME = 0.01F;
    private static final float LAVA_POP_PITCH = 0.8F;

    /**
     * The ability is gated on the "netherMastery" check rather than its own name, matching the
     * primed link that netherMastery declares to lavaWalker2.
     */
    @AbilityCategory("ticking")
    @SubscribeEvent
    public static void lavaWalker2(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherMastery")) return;
        // An interval of 1 lets the scan and expiry check run on every tick that passes the gate.
        if (!MethodCreationFactory.processTickEveryInterval(event, 1)) return;
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        // Every scanned position is derived from this one position, so the grid moves with the
        // player each tick.
        BlockPos playerPos = player.m_142538_();
        // Track blocks that should be obsidian within current radius
        Set<BlockPos> currentObsidianPositions = new HashSet<>();

        // Process blocks in the radius
        for (int x = -OBSIDIAN_RADIUS; x <= OBSIDIAN_RADIUS; x++) {
            for (int z = -OBSIDIAN_RADIUS; z <= OBSIDIAN_RADIUS; z++) {
                BlockPos checkPos = playerPos.m_142082_(x, -1, z);

                // Immediately add position to current set regardless of conditions
                currentObsidianPositions.add(checkPos.m_7949_());

                // Check if the block is lava and source block
                if (player.f_19853_.m_6425_(checkPos).m_192917_(Fluids.f_76195_) && player.f_19853_.m_6425_(checkPos).m_76170_()) {
                    // Convert lava to obsidian (only once)
                    if (!player.f_19853_.m_8055_(checkPos).m_60713_(Blocks.f_50080_)) {
                        // Track this block for temporary conversion
                        PersistentDataFactory.trackTemporaryBlock(player, LAVA_WALKER_GLOBAL_ID, checkPos, OBSIDIAN_DURATION_TICKS);

                        // Change the block
                        player.f_19853_.m_46597_(checkPos, Blocks.f_50080_.m_49966_());

                        // Add particle effects and sound
                        EffectCreationFactory.createParticleExplosion(serverLevel, new Vec3(checkPos.m_123341_() + 0.5, checkPos.m_123342_() + 1, checkPos.m_123343_() + 0.5), ParticleTypes.f_123755_, SMOKE_PARTICLE_COUNT);
                        // Called once per converted position, so converting several blocks in one
                        // tick plays the sound several times.
                        MethodCreationFactory.playSound(player, SoundEvents.f_12031_, LAVA_EXTINGUISH_VOLUME, LAVA_EXTINGUISH_PITCH);
                    } else {
                        // Already obsidian, but we update the timestamp by tracking it again
                        PersistentDataFactory.trackTemporaryBlock(player, LAVA_WALKER_GLOBAL_ID, checkPos, OBSIDIAN_DURATION_TICKS);
                    }
                }
            }
        }
        // Check for expired obsidian blocks that are no longer in range
        checkExpiredObsidianBlocks(player, serverLevel, currentObsidianPositions);
    }

    /**
     * Checks for expired obsidian blocks and reverts them if they're no longer in the current radius
     */
    private static void checkExpiredObsidianBlocks(Player player, ServerLevel level, Set<BlockPos> currentRadius) {
        // Get all tracked blocks
        Map<BlockPos, Long> allTrackedBlocks = PersistentDataFactory.getAllTrackedBlocks(player, LAVA_WALKER_GLOBAL_ID, BLOCK_PREFIX);
        // Game time is the same clock the stored expiry values are compared against.
        long currentTime = level.m_46467_();
        List<String> keysToRemove = new ArrayList<>();
        Set<BlockPos> expiredBlocks = new HashSet<>();
        // Identify blocks that are outside the radius and expired
        for (Map.Entry<BlockPos, Long> entry : allTrackedBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            long expirationTime = entry.getValue();
            // Skip blocks still in the current radius
            if (currentRadius.contains(pos)) continue;
            // Process only expired blocks
            if (expirationTime <= currentTime) {
                expiredBlocks.add(pos);
                // Add key to removal list using the prefix constant
                String posKey = BLOCK_PREFIX + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
                keysToRemove.add(posKey);
            }
        }
        // Bulk remove all expired keys at once
        if (!keysToRemove.isEmpty()) {
            // Keys are removed before any block is reverted, so a position is dropped from
            // tracking even if the revert below is skipped.
            PersistentDataFactory.removePersistentKeys(player, LAVA_WALKER_GLOBAL_ID, keysToRemove.toArray(new String[0]));
        }
        // Process all expired blocks
        boolean revertSoundPlayed = false;
        for (BlockPos pos : expiredBlocks) {
            // Only revert if the block is still obsidian
            if (level.m_8055_(pos).m_60713_(Blocks.f_50080_)) {
                // Revert directly to lava (it's a lava block by definition)
                level.m_46597_(pos, Blocks.f_49991_.m_49966_());
                // Add particle effects
                EffectCreationFactory.createParticleExplosion(level, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), ParticleTypes.f_123756_, LAVA_PARTICLE_COUNT);
                // Play sound only once per batch
                if (!revertSoundPlayed) {
                    // The sound is played for the player passed in, not at each reverted position.
                    MethodCreationFactory.playSound(player, SoundEvents.f_12032_, LAVA_POP_VOLUME, LAVA_POP_PITCH);
                    revertSoundPlayed = true;
                }
            }
        }
    }

    // 4. BASIC QUEST: INFERNAL BAPTISM
    private static final String QUEST_2_NAME = "infernalBaptism";
    /**
     * Fifty counted damage events are needed; each qualifying hit adds 1 regardless of the damage
     * amount.
     */
    private static final int QUEST_2_TARGET = 50;
    private static final int QUEST_2_COLOR = 0xFF6B00;

    @QuestCategory(value = "customQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = QUEST_2_TARGET)
    @SubscribeEvent
    public static void infernalBaptism(LivingHurtEvent event) {
        // Check if the entity getting hurt is a player
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        // This overload of the preemptive check takes no tick event, unlike the tick-driven
        // quests.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) return;
        // Check if damage caused by fire/lava/flames
        DamageSource source = event.getSource();
        // Only sources for which m_19384_() is true are counted; every other damage returns before
        // any progress change.
        if (!source.m_19384_()) return;
        // Update quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_2_NAME, 1, QUEST_2_TARGET);
        // If progress was updated, add visual feedback
        if (progressUpdated) {
            // Particles need a ServerLevel; if none is obtained the progress still counts but
            // nothing is shown.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Add ember/ash particles
                EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123744_, 5);
            }
        }
        // Check if quest is complete
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, QUEST_2_TARGET);
    }

    // 5. AESTHETIC PASSIVE: MOLTEN AURA
    private static final int MOLTEN_AURA_COLOR = 0xFF6B00;

    /**
     * The effect is applied for Integer.MAX_VALUE ticks, so once the preemptive checks pass it
     * effectively never runs out.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:molten_aura", amplifier = 0)
    @AbilityFormat(color = MOLTEN_AURA_COLOR)
    public static void moltenAura(Player player) {
        // Preemptive effect checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "moltenAura")) return;
        // Apply the potion effect
        EffectCreationFactory.applyPotionEffect(player, MOLTEN_AURA.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // 6. BASIC QUEST: CONSECRATION OF FLAME
    private static final String QUEST_3_NAME = "consecrationOfFlame";
    /**
     * Each qualifying step adds 1 however far the player moved, so the target needs at least
     * 10,000 separate steps of one block or more on listed ground blocks.
     */
    private static final int QUEST_3_TARGET = 10000;
    private static final int QUEST_3_COLOR = 0x8B0000;
    /**
     * Both keys are stored under FAMILIAR_ID and hold the last counted whole-block position; they
     * must stay in step with the keys passed to getDistanceToPreviousPosition and
     * updatePositionIfMoved.
     */
    private static final String LAST_X_KEY = "consecrationLastX";
    private static final String LAST_Z_KEY = "consecrationLastZ";
    /**
     * Steps shorter than one block are ignored, and the stored position stays put, so small moves
     * add up until their total distance from that point reaches one block.
     */
    private static final double MIN_TRAVEL_DISTANCE = 1.0;

    @QuestCategory(value = "movementQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = QUEST_3_TARGET)
    @SubscribeEvent
    public static void consecrationOfFlame(TickEvent.PlayerTickEvent event) {
        // Here the interval gate runs before the preemptive quest checks, the reverse of the order
        // in lavaJockeyMastery.
        if (!MethodCreationFactory.processTickEveryInterval(event, 1)) return;
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME, event)) return;
        // Check if the block under the player is a Nether block
        BlockPos posBelow = player.m_142538_().m_7495_();
        Block blockBelow = player.f_19853_.m_8055_(posBelow).m_60734_();
        // Off the listed blocks the stored position is not updated, so after crossing other ground
        // the next step on listed blocks is measured from the last counted point and still adds
        // only 1.
        if (!isNetherBlock(blockBelow)) return;
        // Calculate current integer block coordinates
        int currentX = (int) Math.floor(player.m_20185_());
        int currentZ = (int) Math.floor(player.m_20189_());
        // Check if this is the first tick
        if (!PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_X_KEY) ||
                !PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_Z_KEY)) {
            // Initialize position and return without progress
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_X_KEY, currentX);
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_Z_KEY, currentZ);
            return;
        }
        // Calculate distance traveled since last update
        double distance = PersistentDataFactory.getDistanceToPreviousPosition(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY);
        // If player has traveled at least MIN_TRAVEL_DISTANCE blocks, update progress
        if (distance >= MIN_TRAVEL_DISTANCE) {
            // Update stored position for next check
            PersistentDataFactory.updatePositionIfMoved(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, MIN_TRAVEL_DISTANCE);
            // Update quest progress
            FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, 1, QUEST_3_TARGET);
            // Check if quest completion needs to be triggered - only check if we're at the target
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_3_NAME);
            if (currentProgress >= QUEST_3_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, QUEST_3_TARGET);
            }
        }
    }

    /**
     * Checks if a block is a Nether block where the familiar can gain progress
     */
    private static boolean isNetherBlock(Block block) {
        // Matches on the Block itself, so every state of a listed block counts; Blocks.f_50080_,
        // the block lavaWalker2 places, is in the list, so walking over converted blocks also
        // earns progress.
        return block == Blocks.f_50134_ ||
                block == Blocks.f_50197_ ||
                block == Blocks.f_50452_ ||
                block == Blocks.f_50712_ ||
                block == Blocks.f_50713_ ||
                block == Blocks.f_50451_ ||
                block == Blocks.f_50692_ ||
                block == Blocks.f_50699_ ||
                block == Blocks.f_50690_ ||
                block == Blocks.f_50135_ ||
                block == Blocks.f_50136_ ||
                block == Blocks.f_50137_ ||
                block == Blocks.f_50138_ ||
                block == Blocks.f_152597_ ||
                block == Blocks.f_50730_ ||
                block == Blocks.f_50734_ ||
                block == Blocks.f_50735_ ||
                block == Blocks.f_50737_ ||
                block == Blocks.f_50736_ ||
                block == Blocks.f_50706_ ||
                block == Blocks.f_50450_ ||
                block == Blocks.f_50141_ ||
                block == Blocks.f_50080_ ||
                block == Blocks.f_50723_ ||
                block == Blocks.f_50722_ ||
                block == Blocks.f_50721_ ||
                block == Blocks.f_50655_ ||
                block == Blocks.f_50656_ ||
                block == Blocks.f_50695_ ||
                block == Blocks.f_50686_ ||
                block == Blocks.f_50696_ ||
                block == Blocks.f_50687_ ||
                block == Blocks.f_50331_ ||
                block == Blocks.f_49998_;
    }

    // 7. AESTHETIC PASSIVE: NETHER GROUND
    private static final int NETHER_GROUND_COLOR = 0x8B0000;

    /**
     * Same pattern as moltenAura: the effect is reapplied for Integer.MAX_VALUE ticks whenever the
     * netherGround checks pass.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:nether_ground", amplifier = 0)
    @AbilityFormat(color = NETHER_GROUND_COLOR)
    public static void netherGround(Player player) {
        // Preemptive effect checks
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherGround")) return;
        // Apply the potion effect
        EffectCreationFactory.applyPotionEffect(player, NETHER_GROUND.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
