/*
 * Defines a mythic familiar with three potion abilities and three quests, and registers it on the
 * mod event bus. Quest 1 runs on player ticks and passes a spider carrying a skeleton to
 * WorldBossEncounter's dual-boss system. Once both reach low health, a callback freezes them,
 * records progress and hands the skeleton to a ritual transformation. Quest 2 counts player kills
 * made while standing in one block type. Quest 3 spends a held item on a spider, tags it and
 * stores a SpiderTransformationSequenceState in FamiliarSequenceProcessor.activeSequences. The
 * lambda registered in register() then advances that state step by step until a
 * GiantBossSpiderEntity is spawned, and that boss's death at a player's hands scores the quest.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.SpiderSwarmEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.VenomousGraspEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.WebweaverPrecisionEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.GiantBossSpiderEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSpiderJockey {

    /**
     * MENU_SCALE and MENU_Y_OFFSET are used only as the scale and offset arguments of the
     * RegisterFamiliarEvent posted in register().
     */
    private static final float MENU_SCALE = 32f;
    private static final int MENU_Y_OFFSET = 68;
    /**
     * The same id is used to register the familiar and is passed to the quest 1 ritual
     * transformation, so both refer to one familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_spider_jockey");
    
    private static final int ABILITY_COLOR_GRASP = 0x8B4513;      // Brown for grasp
    private static final int ABILITY_COLOR_PRECISION = 0xC0C0C0;  // Silver for precision
    private static final int ABILITY_COLOR_WEBWEAVER = 0x2F4F4F;  // Dark slate gray for stealth/webs

    /**
     * FMLJavaModLoadingContext.get() gives the loading mod's context, so register() belongs in the
     * mod's loading phase, where the mod event bus is reachable.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_SPIDER_JOCKEY_ENTITY,
            "The Webweaver Archer",
            FamiliarRarity.MYTHIC,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_spider_jockey.png")),
            "familiar.familiarsminecraftpack.FamiliarSpiderJockey.description"
        ));
        
        // Register the spider transformation sequence processor
        FamiliarSequenceProcessor.registerSequence("spiderTransformation", (player, state) -> {
            // The lambda ignores states of any other type and returns false for them. For a spider
            // state it runs one step and returns true only while the state still reports itself
            // incomplete after that step.
            if (state instanceof SpiderTransformationSequenceState) {
                processSpiderTransformationSequence(player, (SpiderTransformationSequenceState) state);
                return !((SpiderTransformationSequenceState) state).isComplete();
            }
            return false;
        });
    }

    public static final RegistryObject<MobEffect> VENOMOUS_GRASP = ModEffects.MOB_EFFECTS.register("venomous_grasp",
        () -> new VenomousGraspEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_GRASP,
            new ResourceLocation("familiarsminecraftpack",
                "textures/mob_effect/venomous_grasp.png"), ABILITY_COLOR_GRASP));

    public static final RegistryObject<MobEffect> WEBWEAVER_PRECISION = ModEffects.MOB_EFFECTS.register("webweaver_precision",
        () -> new WebweaverPrecisionEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_PRECISION,
            new ResourceLocation("familiarsminecraftpack",
                "textures/mob_effect/webweaver_precision.png"), ABILITY_COLOR_PRECISION));

    public static final RegistryObject<MobEffect> SPIDER_SWARM = ModEffects.MOB_EFFECTS.register("spider_swarm",
        () -> new SpiderSwarmEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR_WEBWEAVER,
            new ResourceLocation("familiarsminecraftpack",
                "textures/mob_effect/spider_swarm.png"), ABILITY_COLOR_WEBWEAVER));

    // Quest 1 Configuration - Rival the Skeleton Spider Jockey
    private static final String QUEST_1_NAME = "arachnidPrecision";
    /**
     * A target of 1 means one validated jockey is enough, both here and in the ritual call, which
     * receives the same target.
     */
    private static final int QUEST_1_TARGET = 1;
    private static final int QUEST_1_COLOR = 0x8B4513;
    /**
     * Passed to processDualBossEncounter as the health level both bosses must be brought to before
     * the validation callback runs.
     */
    private static final float LOW_HP_THRESHOLD = 5.0f;
    /**
     * Used as the glowing duration for both the mount and the rider in the quest 1 callback.
     */
    private static final int VALIDATION_DURATION = 60;
    private static final String QUEST_1_MESSAGE = "The arachnid archer bows to your mastery! {Name} is now your familiar!";
    
    // Boss encounter configuration
    private static final WorldBossEncounter.DualBossConfig SPIDER_JOCKEY_CONFIG = new WorldBossEncounter.DualBossConfig(
        "spider_jockey",
        new WorldBossEncounter.BossBarConfig.Builder("Arachnid Archer - Spider")
            .baseColor(BossEvent.BossBarColor.RED)
            .build(),
        new WorldBossEncounter.BossBarConfig.Builder("Arachnid Archer - Skeleton")
            .baseColor(BossEvent.BossBarColor.WHITE)
            .build(),
        45.0f,
        35.0f,
        3.0,
        48.0,
        true,
        true,
        "An arachnid archer challenges you! Weaken both mount and rider!",
        "You fled too far! The arachnid archer returns to normal..."
    );
    
    // Jockey finder implementation
    private static final WorldBossEncounter.JockeyFinder<Spider, Skeleton> SPIDER_JOCKEY_FINDER = 
        new WorldBossEncounter.JockeyFinder<Spider, Skeleton>() {
        // Gathers candidate mounts by entity class and radius through MethodCreationFactory. The
        // radius is chosen by the encounter system that calls this method.
        @Override
        public List<Spider> findNearbyMounts(Player player, ServerLevel level, double radius) {
            return MethodCreationFactory.findNearbyEntities(player, Spider.class, radius);
        }
        
        @Override
        public Skeleton getRider(Spider mount) {
            // An empty m_20197_() list means there is nothing to inspect, so null is returned at
            // once. Otherwise the m_146895_() entity is accepted only if it is a Skeleton, so a
            // spider carrying any other entity yields null.
            if (mount.m_20197_().isEmpty()) return null;
            Entity rider = mount.m_146895_();
            return rider instanceof Skeleton ? (Skeleton) rider : null;
        }
        
        @Override
        public boolean isValidJockey(Spider mount, Skeleton jockey) {
            // Since every pair passes here, a valid jockey is decided entirely by getRider's
            // Skeleton type test.
            return true; // All spider-skeleton pairs are valid for this familiar
        }
    };

    // Quest 2 Configuration - Web Warrior
    private static final String QUEST_2_NAME = "webWarrior";
    private static final int WEB_WARRIOR_TARGET = 50;
    private static final int QUEST_2_COLOR = 0xC0C0C0;

    // Quest 3 Configuration - The Titan's Challenge
    private static final String QUEST_3_NAME = "titansChallenge";
    private static final int QUEST_3_TARGET = 1;
    private static final int QUEST_3_COLOR = 0x2F4F4F;
    private static final String QUEST_3_RITUAL_TAG = "RitualGiantSpider";
    private static final String QUEST_3_MESSAGE = "The Arachnid Titan falls before you! {Name} has unlocked its ultimate power!";

    /**
     * Arachnid Precision: Weaken a skeleton-ridden spider jockey boss to low health
     */
    @QuestCategory(value = "combatQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = QUEST_1_TARGET)
    @SubscribeEvent
    public static void arachnidPrecision(TickEvent.PlayerTickEvent event) {
        // The quest checks run before the interval gate. After both pass, the encounter work below
        // runs only on ticks that processTickEveryInterval accepts for an interval of 10.
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return;
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // A null level ends the tick before any encounter call, so the boss methods below only
        // ever receive a ServerLevel.
        if (level == null) return;
        
        // Check for boss activation
        WorldBossEncounter.checkForDualBossActivation(
            player, level, SPIDER_JOCKEY_CONFIG, QUEST_1_NAME, SPIDER_JOCKEY_FINDER
        );
        
        // Process dual boss encounters
        WorldBossEncounter.processDualBossEncounter(
            player, 
            level, 
            SPIDER_JOCKEY_CONFIG,
            LOW_HP_THRESHOLD,
            (mount, jockey, encounter, p, lvl) -> {
                // The callback works only when both entities are Mob instances and returns false
                // otherwise, before any state has been changed.
                if (!(mount instanceof Mob) || !(jockey instanceof Mob)) return false;
                
                Mob spider = (Mob) mount;
                Mob skeleton = (Mob) jockey;
                
                // Disable AI, make invulnerable and add glowing effects
                spider.m_21557_(true);
                // The m_20331_ calls go through the Entity-typed parameters, while m_21557_ needs
                // the Mob casts made above.
                mount.m_20331_(true);
                skeleton.m_21557_(true);
                jockey.m_20331_(true);
                
                // Both glows use VALIDATION_DURATION (60) at amplifier 0, so mount and rider are
                // marked for the same length of time.
                EffectCreationFactory.applyGlowingEffect(mount, VALIDATION_DURATION, 0);
                EffectCreationFactory.applyGlowingEffect(jockey, VALIDATION_DURATION, 0);
                
                // Visual feedback
                EffectCreationFactory.createParticleRing(lvl, mount.m_20182_(),
                    ParticleTypes.f_123757_, 2f, 15, 0.5);
                // The burst is raised 0.5 above the rider's position rather than centred on its
                // m_20182_() point.
                EffectCreationFactory.createParticleExplosion(lvl, jockey.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123790_, 8);
                
                // Track quest progress
                FamiliarDataFactory.zTRACKER_NoCompletion(p, QUEST_1_NAME, 1, QUEST_1_TARGET);
                // Progress of 1 toward a target of 1 is recorded first, with no completion. The
                // skeleton is then passed as the interacted entity, together with the ritual tag,
                // FAMILIAR_ID and the completion message.
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                    p, 
                    skeleton,
                    QUEST_1_NAME, 
                    QUEST_1_TARGET, 
                    "RitualSpiderJockey1", 
                    FAMILIAR_ID,
                    ParticleTypes.f_123757_, 
                    SoundEvents.f_12433_, 
                    QUEST_1_MESSAGE
                );
                
                // Returning true tells processDualBossEncounter that the jockey was validated; the
                // false return above is used for a non-Mob pair.
                return true;
            }
        );
    }
    
    /**
     * Death handler for boss encounter
     */
    @SubscribeEvent
    public static void handleJockeyDeath(LivingDeathEvent event) {
        // The boss encounter system will handle cleanup
        if (event.getEntity().f_19853_ instanceof ServerLevel level) {
            // The pattern both tests and binds the level, so only deaths in a ServerLevel reach
            // the encounter cleanup. This runs alongside the other two LivingDeathEvent handlers
            // in this class.
            WorldBossEncounter.handleEntityDeath(event, level);
        }
    }

    /**
     * Venomous Grasp: Applies the Venomous Grasp effect
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:venomous_grasp", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_GRASP)
    public static void venomousGrasp(Player player) {
        // The if returns early, so the unbraced call below runs only when the ability checks pass,
        // despite its indentation.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "venomousGrasp")) return;
            // Integer.MAX_VALUE is used as the duration at amplifier 0, so the effect lasts as
            // long as an int duration can express.
            EffectCreationFactory.applyPotionEffect(player, VENOMOUS_GRASP.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Web Warrior: Kill 50 entities while standing in a web
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = WEB_WARRIOR_TARGET)
    @SubscribeEvent
    public static void webWarrior(LivingDeathEvent event) {
        // Only deaths whose source's m_7639_() is a Player are counted. That player is bound here
        // and used for every check that follows.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) return;

        // Only count kills made while the player stands in a web block
        BlockPos playerPos = player.m_142538_();
        // A single block position is tested, the one returned by m_142538_(), so a matching block
        // anywhere else near the player does not count.
        if (!player.f_19853_.m_8055_(playerPos).m_60713_(Blocks.f_50033_)) {
            return; // Not in a web block
        }

        // Particles appear at the victim, raised 0.5, only when the tracker reports that progress
        // changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_2_NAME, 1, WEB_WARRIOR_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, event.getEntityLiving().m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123790_, 8);
            }
        }

        // The completion check runs on every qualifying kill, even when progressUpdated is false.
        // For example, on the 50th kill the count reaches WEB_WARRIOR_TARGET and this call can
        // finish the quest.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, WEB_WARRIOR_TARGET);
    }

    /**
     * Webweaver Precision: Applies the Webweaver Precision effect
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:webweaver_precision", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_PRECISION)
    public static void webweaverPrecision(Player player) {
        // As in venomousGrasp, only the early return guards the unbraced call below; its
        // indentation has no effect.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "webweaverPrecision")) return;
            // The duration is Integer.MAX_VALUE at amplifier 0, matching the amplifier declared in
            // @AbilityCategory.
            EffectCreationFactory.applyPotionEffect(player, WEBWEAVER_PRECISION.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Quest 3: The Titan's Challenge - Transform a spider into the Arachnid Titan
     */
    @QuestCategory(value = "customQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = QUEST_3_TARGET)
    @SubscribeEvent
    public static void titansChallenge(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // The event also reaches the logical client; returning there leaves the item use and the
        // transformation to the server side only.
        if (MethodCreationFactory.isClientSide(player)) return;
        
        // The pattern binds the target as a Spider, which is later tagged and handed to the
        // transformation.
        if (!(event.getTarget() instanceof Spider spider)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME)) return;
        
        // Check for the catalyst item in the interacting hand
        if (!MethodCreationFactory.getHeldItem(player, event).m_150930_(Items.f_42686_)) {
            return;
        }
        
        // Check if already transformed
        if (spider.m_19880_().contains("GiantBossSpider") || spider.m_19880_().contains("TransformingSpider")) {
            // A spider that already carries either tag is refused, so the same spider cannot be
            // started twice or after it has become a boss.
            return;
        }
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        // Consume the catalyst item
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // The held stack is fetched again and one item is taken from it, unless the player is in
        // creative mode.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
        
        // Mark spider for transformation
        spider.m_20049_("TransformingSpider");
        
        // Begin transformation sequence
        transformToGiantBossSpider(level, spider, player);
        
        // Cancelling with a SUCCESS result ends the interaction as handled after the catalyst has
        // been spent.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
    
    /**
     * Death handler for Giant Boss Spider
     */
    @SubscribeEvent
    public static void handleGiantBossSpiderDeath(LivingDeathEvent event) {
        // Only GiantBossSpiderEntity deaths are handled. The owner set when the boss was spawned
        // is not compared with the killer; any player credited by m_7639_() gains progress.
        if (!(event.getEntity() instanceof GiantBossSpiderEntity giantBoss)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        // The quest-3 tracker is called without first running zInitializePreemptiveQuestChecks,
        // unlike the other two quests.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, 1, QUEST_3_TARGET);
        if (progressUpdated) {
            // Epic death effects
            EffectCreationFactory.createParticleExplosion(level, giantBoss.m_20182_().m_82520_(0, 2, 0),
                ParticleTypes.f_123757_, 40);
            // The ring has radius 8 with 32 particles around the boss's position, while the burst
            // above it is raised 2 blocks.
            EffectCreationFactory.createParticleRing(level, giantBoss.m_20182_(),
                ParticleTypes.f_123790_, 8f, 32, 1.0);
            
            // Completion is checked only when progress was updated, so the victory message appears
            // once per counted kill.
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, QUEST_3_TARGET);
            MethodCreationFactory.displayPlayerMessage(player, "The Arachnid Titan has been vanquished!", 
                ChatFormatting.GOLD);
        }
    }
    
    /**
     * Transforms a spider into a Giant Boss Spider through a multi-stage process
     */
    private static void transformToGiantBossSpider(ServerLevel level, Spider spider, Player player) {
        // Add to sequence processor
        UUID playerUUID = player.m_142081_();
        // The per-player inner map is created on first use, so the put below always finds a map
        // for this UUID.
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        SpiderTransformationSequenceState sequenceState = new SpiderTransformationSequenceState(player, spider);
        // Every transformation uses the key "spiderTransformation", so a second spider started by
        // the same player replaces the first one's state in this map.
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("spiderTransformation", sequenceState);
        
        MethodCreationFactory.displayPlayerMessage(player, 
            "The spider begins channeling titanic power!", 
            ChatFormatting.DARK_RED);
    }
    
    /**
     * State for spider transformation sequence
     */
    public static class SpiderTransformationSequenceState {
        /**
         * The step starts at 0 and is incremented before each use, so the first processed step is
         * 1 and the spawn step is 80.
         */
        public int currentStep = 0;
        /**
         * Fixed at 80 steps, which matches the step thresholds 1, 20, 40, 60 and 80 used in
         * processSpiderTransformationSequence.
         */
        public final int totalSteps = 80;
        /**
         * The player and the spider are held for the whole sequence, and the processor reads
         * originalSpider on every step.
         */
        public final Player player;
        public final Spider originalSpider;
        private boolean complete = false;
        
        public SpiderTransformationSequenceState(Player player, Spider spider) {
            this.player = player;
            this.originalSpider = spider;
        }
        
        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        /**
         * The state counts as complete once forced or once currentStep reaches totalSteps. At step
         * 80 both conditions hold.
         */
        public boolean isComplete() { return complete || currentStep >= totalSteps; }
    }
    
    /**
     * Process the spider transformation sequence
     */
    static void processSpiderTransformationSequence(Player player, 
            SpiderTransformationSequenceState state) {
        
        // Without a server level the sequence is marked complete at once, which makes the
        // registered lambda return false.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            state.forceComplete();
            return;
        }
        
        Spider spider = state.originalSpider;
        // A null spider, a true m_146910_() or a false m_6084_() ends the sequence before the step
        // advances, so no boss is spawned.
        if (spider == null || spider.m_146910_() || !spider.m_6084_()) {
            state.forceComplete();
            return;
        }
        
        // Incrementing before branching makes step run from 1 to 80, and each call performs
        // exactly one step.
        state.incrementStep();
        int step = state.currentStep;
        // The position is read once per call; every effect in this step uses it, and the velocity
        // is zeroed every step.
        Vec3 spiderPos = spider.m_20182_();
        
        // Phase 1: Initial activation (Steps 1-20)
        if (step == 1) {
            // Make spider invulnerable and stationary
            spider.m_20331_(true);
            // This freezing is applied only at step 1; the later phases only keep resetting the
            // velocity to Vec3.f_82478_.
            spider.m_21557_(true);
            spider.m_20256_(Vec3.f_82478_);
            
            MethodCreationFactory.displayPlayerMessage(player, 
                "Ancient arachnid power surges through the spider!", 
                ChatFormatting.GOLD);
        }
        
        // Covers steps 1 to 19. Glow and a 3-particle burst fire at steps 4, 8, 12 and 16, with a
        // 10-tick glow each time.
        if (step >= 1 && step < 20) {
            // Keep spider stationary and building power
            spider.m_20256_(Vec3.f_82478_);
            
            // Periodic particles and glow
            if (step % 4 == 0) {
                EffectCreationFactory.applyGlowingEffect(spider, 10, 0);
                EffectCreationFactory.createParticleExplosion(level, spiderPos.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123757_, 3);
            }
        }
        
        // Phase 2: Size growth begins (Steps 20-40)
        if (step == 20) {
            // Begin expansion
            EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 0.1, 0),
                ParticleTypes.f_123757_, 2f, 12, 0.2);
            
            // The sound plays at the spider's x, y and z with a null player argument, at volume 1
            // and pitch 0.8.
            level.m_6263_(null, spiderPos.f_82479_, spiderPos.f_82480_, spiderPos.f_82481_,
                SoundEvents.f_12432_, SoundSource.HOSTILE, 1f, 0.8f);
            
            MethodCreationFactory.displayPlayerMessage(player, 
                "The spider begins to grow in size!", 
                ChatFormatting.GOLD);
        }
        
        // Covers steps 20 to 39. Rings fire on multiples of 3 with radius 1.5 + (step − 20) ×
        // 0.05; at step 39 that gives 1.5 + 0.95 = 2.45.
        if (step >= 20 && step < 40) {
            // Simulate growth with particles
            spider.m_20256_(Vec3.f_82478_);
            
            // Growing rings
            if (step % 3 == 0) {
                EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123790_, 1.5f + (step - 20) * 0.05f, 8, 0.2);
            }
            
            // Size indicators
            if (step % 6 == 0) {
                // Bursts fire at steps 24, 30 and 36, the multiples of 6 within this phase.
                EffectCreationFactory.createParticleExplosion(level, spiderPos.m_82520_(0, 1, 0),
                    ParticleTypes.f_123757_, 5);
            }
        }
        
        // Phase 3: Critical expansion (Steps 40-60)
        if (step == 40) {
            // Major expansion phase
            EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123790_, 3f, 16, 0.3);
            
            level.m_6263_(null, spiderPos.f_82479_, spiderPos.f_82480_, spiderPos.f_82481_,
                SoundEvents.f_12434_, SoundSource.HOSTILE, 1.2f, 0.6f);
            
            MethodCreationFactory.displayPlayerMessage(player, 
                "The spider expands dramatically!", 
                ChatFormatting.DARK_RED);
        }
        
        // Covers steps 40 to 59, and the expanding rings below fire only on even steps.
        if (step >= 40 && step < 60) {
            // Visual expansion effects
            spider.m_20256_(Vec3.f_82478_);
            
            if (step % 2 == 0) {
                // Integer division sets the ring growth: step 58 gives ringSize 9, so the radius
                // is 2 + 2.7 = 4.7 with 8 + 9 = 17 particles.
                int ringSize = (step - 40) / 2;
                EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123757_, 2f + ringSize * 0.3f, 8 + ringSize, 0.2);
            }
            
            // Bursts fire at steps 40, 44, 48, 52 and 56.
            if (step % 4 == 0) {
                EffectCreationFactory.createParticleExplosion(level, spiderPos.m_82520_(0, 1.5, 0),
                    ParticleTypes.f_123790_, 8);
            }
        }
        
        // Phase 4: Final transformation (Steps 60-80)
        if (step == 60) {
            // Critical transformation point
            EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 1, 0),
                ParticleTypes.f_123757_, 5f, 24, 0.4);
            
            level.m_6263_(null, spiderPos.f_82479_, spiderPos.f_82480_, spiderPos.f_82481_,
                SoundEvents.f_12563_, SoundSource.HOSTILE, 1f, 0.5f);
            
            MethodCreationFactory.displayPlayerMessage(player, 
                "The transformation reaches critical mass!", 
                ChatFormatting.DARK_RED);
        }
        
        // Covers steps 60 to 79. Even steps add a single-particle burst 2 blocks up.
        if (step >= 60 && step < 80) {
            // Intense transformation effects
            spider.m_20256_(Vec3.f_82478_);
            
            if (step % 2 == 0) {
                EffectCreationFactory.createParticleExplosion(level, spiderPos.m_82520_(0, 2, 0),
                    ParticleTypes.f_123813_, 1);
            }
            
            if (step % 3 == 0) {
                // Rings fire on multiples of 3 with radius 5 + (step − 60) × 0.2; at step 78 that
                // gives 5 + 3.6 = 8.6.
                EffectCreationFactory.createParticleRing(level, spiderPos.m_82520_(0, 1, 0),
                    ParticleTypes.f_123790_, 5f + (step - 60) * 0.2f, 20, 0.3);
            }
            
            // Intense glow
            if (step % 5 == 0) {
                // A 15-tick glow is applied at steps 60, 65, 70 and 75.
                EffectCreationFactory.applyGlowingEffect(spider, 15, 0);
            }
        }
        
        // Phase 5: Spawn Giant Boss Spider (Step 80)
        if (step >= 80) {
            // Store position before removal
            Vec3 position = spider.m_20182_();
            // Position and yaw are read before m_146870_() is called on the spider, so the boss
            // takes the spider's last values.
            float yRot = spider.m_146908_();
            
            // Remove original spider and spawn Giant Boss Spider
            spider.m_146870_();
            
            // The boss is built directly from the registered entity type and placed at the saved
            // coordinates.
            GiantBossSpiderEntity giantBoss = new GiantBossSpiderEntity(ModEntityTypes.GIANT_BOSS_SPIDER_ENTITY.get(), level);
            giantBoss.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
            giantBoss.m_146922_(yRot);
            // The saved yaw is written both through m_146922_ and directly into f_19859_, so the
            // two fields start out equal.
            giantBoss.f_19859_ = yRot;
            
            // Initialize boss encounter
            giantBoss.setOwner(player.m_142081_());
            // Owner, encounter setup and target are all set before m_7967_ adds the boss to the
            // level.
            giantBoss.initializeBossEncounter();
            
            // Set target to player
            giantBoss.m_6710_(player);
            
            // Spawn the entity
            level.m_7967_(giantBoss);
            
            // Epic spawn effects
            EffectCreationFactory.createParticleExplosion(level, position.m_82520_(0, 2, 0),
                ParticleTypes.f_123813_, 5);
            // The ring is 8 in radius with 32 particles, 1 block above the spawn point.
            EffectCreationFactory.createParticleRing(level, position.m_82520_(0, 1, 0),
                ParticleTypes.f_123757_, 8f, 32, 0.5);
            
            // Cascading ring effect
            for (int i = 1; i <= 3; i++) {
                // The loop draws three rings with radii 3, 6 and 9 and with 12, 24 and 36
                // particles.
                EffectCreationFactory.createParticleRing(level, position.m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123790_, i * 3f, i * 12, 0.2);
            }
            
            // Both sounds play at the spawn point: the first at volume 1.5 and pitch 0.4, the
            // second at volume 1.2 and pitch 0.6.
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                SoundEvents.f_12432_, SoundSource.HOSTILE, 1.5f, 0.4f);
            level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                SoundEvents.f_12434_, SoundSource.HOSTILE, 1.2f, 0.6f);
            
            MethodCreationFactory.displayPlayerMessage(player, 
                "The colossal Arachnid Titan awakens! Prepare for battle!", 
                ChatFormatting.DARK_RED);
            
            // Forcing completion makes the lambda return false here, even though currentStep has
            // already reached totalSteps.
            state.forceComplete();
        }
    }

    /**
     * Spider Swarm: Applies the Spider Swarm effect
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:spider_swarm", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR_WEBWEAVER)
    public static void spiderSwarm(Player player) {
        // As in the other two ability methods, the early return is the only guard on the unbraced
        // call below.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spiderSwarm")) return;
            // The duration is Integer.MAX_VALUE at amplifier 0, matching spider_swarm in this
            // method's @AbilityCategory.
            EffectCreationFactory.applyPotionEffect(player, SPIDER_SWARM.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
