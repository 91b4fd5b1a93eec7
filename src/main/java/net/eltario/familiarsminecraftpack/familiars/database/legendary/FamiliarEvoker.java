/*
 * Defines a legendary familiar: it registers the familiar and its three mob effects, tracks three
 * quests through Forge event handlers, and supplies the ability methods for its three slots. The
 * darkInvocation quest checks every 10 player ticks for a nearby Evoker and starts an
 * "evokerTransformation" sequence that holds that evoker for 200 steps and then replaces it with a
 * BossEvokerEntity; killing that boss advances the quest and spawns a ritual Evoker. The ultimate
 * aims up to 16 blocks ahead, moves the target to the surface height, and stores an
 * ArcaneDevastationState in FamiliarSequenceProcessor.activeSequences. That map is keyed by player
 * UUID and then by sequence name, and both sequence types in this class share it. A registered
 * callback advances each state one step per call, and the devastation phases fall on fixed steps:
 * cracks at 40, knockup at 50, fang at 65, end at 80.
 */
package net.eltario.familiarsminecraftpack.familiars.database.legendary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.ArcaneMasteryEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.ArcaneSanctuaryEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.GiantEvokerFangEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.BossEvokerEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID here must match FAMILIAR_ID below, because the quest, ritual and registration
 * code all pass FAMILIAR_ID rather than this string.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_evoker",
        xpLevelCost = 60
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarEvoker {

    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 80;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_evoker");
    private static final int ABILITY_COLOR = 0x8A2BE2;
    private static final int QUEST_COLOR = 0x6A0DAD;
    private static final String DARK_INVOCATION_QUEST_NAME = "darkInvocation";
    /**
     * A single counted boss kill completes darkInvocation, so the first BossEvokerEntity kill that
     * updates progress also triggers the ritual spawn.
     */
    private static final int DARK_INVOCATION_TARGET = 1;
    /**
     * The item quest in arcaneCollection needs five of the returned items to unlock slot 2.
     */
    private static final int ARCANE_COLLECTION_TARGET = 5;
    private static final String ELDRITCH_PACT_QUEST_NAME = "eldritchPact";
    /**
     * The number of Evoker-caused hits eldritchPact must count within one life; eldritchPactDeath
     * clears any partial count.
     */
    private static final int ELDRITCH_PACT_TARGET = 10;

    /**
     * Must run before any cast of the ultimate, because it registers the "arcaneDevastation"
     * callback that advances the states startArcaneDevastationSequence stores.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_EVOKER_ENTITY,
                "Malakar, Arcane Harbinger",
                FamiliarRarity.LEGENDARY,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_evoker.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarEvoker.description"
        ));
        // The callback returns true while the sequence should keep running. It returns false when
        // the stored state is not an ArcaneDevastationState, and after the step that reaches
        // totalSteps.
        FamiliarSequenceProcessor.registerSequence("arcaneDevastation", (player, state) -> {
            if (!(state instanceof ArcaneDevastationState)) return false;
            processArcaneDevastation(player, (ArcaneDevastationState) state);
            // processArcaneDevastation has already removed the state from the player's map at this
            // point, so this return value is the second completion signal.
            return !((ArcaneDevastationState) state).isComplete();
        });
    }

    /**
     * The three effects are created lazily through the registry; each get() call below happens
     * only inside ability or tick methods that run after registration.
     */
    public static final RegistryObject<MobEffect> ARCANE_MASTERY = ModEffects.MOB_EFFECTS.register("arcane_mastery",
            () -> new ArcaneMasteryEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/arcane_mastery.png"),
                    ABILITY_COLOR));
    /**
     * This effect only marks that the ultimate is ready: arcaneDevastationVisual adds it while the
     * cooldown is over and removes it while the cooldown runs.
     */
    public static final RegistryObject<MobEffect> ARCANE_DEVASTATION = ModEffects.MOB_EFFECTS.register("arcane_devastation",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFF0000,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/arcane_devastation.png"),
                    0xFF0000));
    public static final RegistryObject<MobEffect> ARCANE_SANCTUARY = ModEffects.MOB_EFFECTS.register("arcane_sanctuary",
            () -> new ArcaneSanctuaryEffect(MobEffectCategory.BENEFICIAL, 0x6A5ACD,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/arcane_sanctuary.png"),
                    0x6A5ACD));

    /**
     * The same string is passed to m_20049_ when a transformation starts and checked in m_19880_()
     * by isValidTarget, so an evoker is not chosen a second time.
     */
    private static final String TRANSFORMING_EVOKER_TAG = "TransformingEvoker";
    /**
     * Supplies the candidates for WorldBossEncounter: every Evoker within the radius
     * MethodCreationFactory is given, minus those that carry TRANSFORMING_EVOKER_TAG.
     */
    private static final WorldBossEncounter.SingleFinder<Evoker> EVOKER_FINDER =
            new WorldBossEncounter.SingleFinder<Evoker>() {
                @Override
                public List<Evoker> findNearbyEntities(Player player, ServerLevel level, double radius) {
                    return MethodCreationFactory.findNearbyEntities(player, Evoker.class, radius);
                }

                @Override
                public boolean isValidTarget(Evoker evoker) {
                    return !evoker.m_19880_().contains(TRANSFORMING_EVOKER_TAG);
                }
            };

    private static final double KNOCKUP_STRENGTH = 1.2;
    private static final double HORIZONTAL_KNOCKBACK = 0.5;
    private static final float DEVOURING_DAMAGE = 24.0F;
    /**
     * One devastation cast lasts 80 steps. The phase steps 40, 50 and 65 must stay below this
     * value, or their phases never fire.
     */
    private static final int SEQUENCE_TOTAL_STEPS = 80;
    private static final int GROUND_CRACK_STEP = 40;
    private static final int KNOCKUP_STEP = 50;
    private static final int FANG_EMERGENCE_STEP = 65;
    /**
     * Used both as the crack effect radius and as the horizontal half-width and upper height of
     * the knockup box in knockUpEntities.
     */
    private static final int CRACK_EFFECT_RADIUS = 5;
    private static final int CRACK_EFFECT_HEIGHT = 4;
    private static final int CRACK_PARTICLES_PER_BREAK = 5;

    /**
     * Server-side quest trigger. Once the preemptive checks pass, every tenth tick hands the
     * player, the EVOKER_FINDER and a callback to WorldBossEncounter.checkForSingleBossActivation,
     * which decides whether to activate a boss at all.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 60
    )
    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = DARK_INVOCATION_TARGET)
    @SubscribeEvent
    public static void darkInvocation(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // The player's quest state is checked before the tick-interval gate, so players without
        // this quest active stop here on every tick.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, DARK_INVOCATION_QUEST_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return;
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // The boss encounter needs a server level; where none is returned, as on the client side,
        // nothing is checked.
        if (level == null) return;
        WorldBossEncounter.checkForSingleBossActivation(
                player, level,
                8.0, 3.0,
                DARK_INVOCATION_QUEST_NAME,
                EVOKER_FINDER,
                (evoker, summoner, lvl) -> {
                    // The tag is applied before the sequence starts, so by the next search
                    // isValidTarget already rejects this evoker.
                    evoker.m_20049_(TRANSFORMING_EVOKER_TAG);
                    startEvokerTransformation(summoner, evoker);
                }
        );
    }

    /**
     * Counts a BossEvokerEntity kill toward darkInvocation when the Player is
     * event.getSource().m_7639_(), then turns a fresh vanilla Evoker into the familiar through
     * RitualCreationUtil.
     */
    @SubscribeEvent
    public static void darkInvocationBossKilled(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof BossEvokerEntity bossEvoker)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, DARK_INVOCATION_QUEST_NAME)) return;

        // Adds 1 toward the target of 1. The spawn below only runs when this call reports an
        // update, so a kill that changes nothing spawns no ritual evoker.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, DARK_INVOCATION_QUEST_NAME, 1, DARK_INVOCATION_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level,
                    bossEvoker.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123809_,
                    8
                );
            }
            // The spawn check reads the highest stored progress again instead of trusting the
            // update flag alone; with a target of 1, a single counted kill passes it.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, DARK_INVOCATION_QUEST_NAME);
            if (currentProgress >= DARK_INVOCATION_TARGET) {
                // The ritual Evoker is created in the player's level and placed on the boss's
                // death position before RitualCreationUtil transforms it.
                Evoker ritualEvoker = EntityType.f_20568_.m_20615_(player.f_19853_);
                // If the entity type yields no entity, the ritual is skipped, but the quest
                // progress has already been recorded.
                if (ritualEvoker == null) return;
                ritualEvoker.m_6034_(bossEvoker.m_20185_(), bossEvoker.m_20186_(), bossEvoker.m_20189_());
                player.f_19853_.m_7967_(ritualEvoker);
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                    player, ritualEvoker, DARK_INVOCATION_QUEST_NAME, DARK_INVOCATION_TARGET,
                    "RitualEvoker", FAMILIAR_ID, ParticleTypes.f_123809_,
                    SoundEvents.f_11862_, " accepts your command of magic!"
                );
            }
        }
    }

    /**
     * Slot 1 passive: the checks gate it, then it applies ARCANE_MASTERY at amplifier 0 with an
     * Integer.MAX_VALUE duration, so the effect lasts until something else removes it.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:arcane_mastery", amplifier = 0)
    @AbilityFormat(targetString = "Arcane Mastery", color = ABILITY_COLOR)
    public static void arcaneMastery(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "arcaneMastery")) return;

        EffectCreationFactory.applyPotionEffect(
                player,
                ARCANE_MASTERY.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    /**
     * Item quest that unlocks slot 2 for 30 XP levels; the returned set lists the only item type
     * that counts toward ARCANE_COLLECTION_TARGET.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = ARCANE_COLLECTION_TARGET)
    public static Set<Item> arcaneCollection() {
        // Set.of gives an immutable single-item set, so callers cannot add accepted items to it.
        return Set.of(Items.f_42747_);
    }

    /**
     * Slot 2 passive, locked until arcaneCollection is done; like arcaneMastery, it applies its
     * effect at amplifier 0 for Integer.MAX_VALUE ticks.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:arcane_sanctuary", amplifier = 0)
    @AbilityFormat(targetString = "Arcane Sanctuary (Sneak)", color = ABILITY_COLOR)
    public static void arcaneSanctuary(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "arcaneSanctuary")) return;

        EffectCreationFactory.applyPotionEffect(
                player,
                ARCANE_SANCTUARY.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    /**
     * Kill-category quest for slot 3 that counts hits on the player by an Evoker, checked through
     * event.getSource().m_7639_(); each counted hit adds 1 and shows particles at the player.
     */
    @FamiliarsDefinition(questUnlocksSlot = 3, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ELDRITCH_PACT_TARGET, currentInt = 0, targetString = "Evoker hits without dying")
    @SubscribeEvent
    public static void eldritchPact(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The quest check runs before the damage-source check, so only players who have this quest
        // active reach the source test.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ELDRITCH_PACT_QUEST_NAME)) return;

        if (!(event.getSource().m_7639_() instanceof Evoker)) return;
        // The tracker adds 1 but does not complete the quest by itself; completion is handled by
        // the explicit check below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, ELDRITCH_PACT_QUEST_NAME, 1, ELDRITCH_PACT_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123746_,
                    6
                );
            }
            // Progress is read again through QuestConstructors. On the tenth counted hit, 10 >= 10
            // triggers manualCompletionTrackerCheck; before that, hits only add to the count.
            int currentProgress = QuestConstructors.getQuestProgressForActions(player, ELDRITCH_PACT_QUEST_NAME);
            if (currentProgress >= ELDRITCH_PACT_TARGET) {
                QuestConstructors.manualCompletionTrackerCheck(player, ELDRITCH_PACT_QUEST_NAME, ELDRITCH_PACT_TARGET);
            }
        }
    }

    /**
     * Enforces the "without dying" rule: a player death with progress from 1 to 9 resets the count
     * to 0 and shows a red message.
     */
    @SubscribeEvent
    public static void eldritchPactDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ELDRITCH_PACT_QUEST_NAME)) return;

        int currentProgress = QuestConstructors.getQuestProgressForActions(player, ELDRITCH_PACT_QUEST_NAME);
        // A count of 0 needs no reset, and a count of 10 or more is left alone, so a pact that has
        // reached its target is not undone by a later death.
        if (currentProgress > 0 && currentProgress < ELDRITCH_PACT_TARGET) {
            FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(player, ELDRITCH_PACT_QUEST_NAME, 0);
            MethodCreationFactory.displayPlayerMessage(player,
                    "Eldritch Pact quest progress reset due to death!",
                    ChatFormatting.RED);
        }
    }

    /**
     * Slot 3 ultimate with a 5-unit cooldown. Its primed partner arcaneDevastationVisual shows
     * readiness, and this method only picks the target point and queues the sequence.
     */
    @FamiliarsDefinition(abilitySlot = 3, slotUnlockedByDefault = false)
    @AbilityCategory(value = "ultimate", cooldown = 5)
    @LinkedAbilities(primed = "arcaneDevastationVisual")
    @AbilityFormat(targetString = "Arcane Devastation", color = ABILITY_COLOR)
    public static void arcaneDevastation(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "arcaneDevastation")) return;
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        // The ray starts at the eye position and runs 16 blocks along the normalized look vector;
        // it tests block outlines and ignores fluids.
        Vec3 playerEyePos = player.m_146892_();
        Vec3 lookDirection = player.m_20154_().m_82541_();
        BlockHitResult hitResult = level.m_45547_(new ClipContext(
                playerEyePos,
                playerEyePos.m_82549_(lookDirection.m_82490_(16.0)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player
        ));
        // If the ray hits nothing, the target is the point 16 blocks ahead in open air, so the
        // sequence still has a position to use.
        Vec3 targetPos = (hitResult.m_6662_() == HitResult.Type.BLOCK)
                ? hitResult.m_82450_()
                : playerEyePos.m_82549_(lookDirection.m_82490_(16.0));
        // The point is converted to a block position and only its Y is replaced by the
        // WORLD_SURFACE height at that column. For example, a hit at (10.3, 64.9, -5.7) gives (10,
        // 64, -6), and a surface height of 70 there makes it (10, 70, -6).
        BlockPos lookPos = new BlockPos(targetPos);
        BlockPos finalPos = new BlockPos(lookPos.m_123341_(), level.m_5452_(Heightmap.Types.WORLD_SURFACE, lookPos).m_123342_(), lookPos.m_123343_());
        startArcaneDevastationSequence(player, finalPos);
    }

    /**
     * Per-tick companion of the ultimate. It syncs the indicator effect with the cooldown and,
     * while the cooldown is over, shows the aiming raycast at the same 16-block reach the ultimate
     * uses.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:arcane_devastation", ticking = true)
    public static void arcaneDevastationVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "arcaneDevastation")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "arcaneDevastation");
        boolean hasEffect = player.m_21023_(ARCANE_DEVASTATION.get());

        // Only two of the four cooldown/effect combinations change anything: the effect is added
        // when ready and missing, and removed when cooling down and present.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, ARCANE_DEVASTATION.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(ARCANE_DEVASTATION.get());
        }

        // The raycast preview runs only while the cooldown is over and only on the server side.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0);
        }
    }

    // ========== ARCANE DEVASTATION SEQUENCE HANDLING ==========

    public static class ArcaneDevastationState {
        /**
         * Mutable progress of one cast. The flags make each phase run at most once, and
         * airborneTargets carries the entities from the knockup phase to the fang phase.
         */
        public int currentStep = 0;
        public final int totalSteps;
        public final Player caster;
        public final BlockPos targetPosition;
        public final Vec3 targetWorldPos;
        public final List<LivingEntity> airborneTargets;
        public boolean groundSlamTriggered = false;
        public boolean cracksCreated = false;
        public boolean targetsKnockedUp = false;
        public boolean fangSummoned = false;
        public boolean cleanupComplete = false;

        public ArcaneDevastationState(int totalSteps, Player caster, BlockPos targetPosition) {
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.targetPosition = targetPosition;
            // Centers the target on its block horizontally but keeps the block's Y, so (10, 70,
            // -6) becomes (10.5, 70.0, -5.5).
            this.targetWorldPos = new Vec3(targetPosition.m_123341_() + 0.5, targetPosition.m_123342_(), targetPosition.m_123343_() + 0.5);
            this.airborneTargets = new ArrayList<>();
        }

        /**
         * Completion is judged by the step count alone; the phase flags play no part in it.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Advances one cast by a single step, and every phase is keyed to an exact step value. The
     * phases are tested in a fixed source order (the step-75 message before the step-40 cracks),
     * but each fires only on its own step, so that order has no effect.
     */
    static void processArcaneDevastation(Player player, ArcaneDevastationState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Without a server level, the method returns before incrementing, so the cast stays on the
        // same step for that call.
        if (level == null) return;

        // The increment comes first, so the first call runs step 1 and the call that reaches step
        // 80 is the last one.
        state.incrementStep();

        // [T=1] INITIAL ACTIVATION EFFECTS
        // Particle burst at the player's feet
        // Activation sound
        if (state.currentStep == 1) {
            // Sound and particles here mark the cast at the player's position, not at the target.
            MethodCreationFactory.playSound(player, SoundEvents.f_11868_, 1.0f, 1.0f);
            Vec3 playerPos = player.m_20182_();
            EffectCreationFactory.createParticleExplosion(
                    level, playerPos.m_82520_(0, 0.5, 0), ParticleTypes.f_123745_, 8);
        }

        // [T=75] Ground Slam Impact Message
        if (state.currentStep == 75 && !state.groundSlamTriggered) {
            // This message comes at step 75, after the fang has already emerged at step 65.
            MethodCreationFactory.displayPlayerMessage(player, "The ground erupts with devastating force!", ChatFormatting.RED);
            state.groundSlamTriggered = true;
        }

        // [T=40] Ground Cracks Formation
        // Block breaking effect around the target position
        if (state.currentStep == GROUND_CRACK_STEP && !state.cracksCreated) {
            // The cracks are centered on targetWorldPos, so they appear on the surface block that
            // arcaneDevastation chose.
            createGroundCrackEffect(level, state.targetWorldPos, player);
            state.cracksCreated = true;
        }

        // [T=50] Target Knockup Phase (10 ticks after cracks)
        // Launches all entities within 5 blocks upward
        if (state.currentStep == KNOCKUP_STEP && !state.targetsKnockedUp) {
            // The entities caught at step 50 are stored in state.airborneTargets; the fang at step
            // 65 uses this list and does not search again.
            knockUpEntities(level, state.targetWorldPos, player, state.airborneTargets);
            state.targetsKnockedUp = true;
        }

        // [T=65] Devouring Fang Summoning (15 ticks after targets rise)
        // Giant fang emerges and devours all airborne targets
        if (state.currentStep == FANG_EMERGENCE_STEP && !state.fangSummoned) {
            // The damage 15 steps later goes to the stored targets, wherever they have moved since
            // the knockup.
            summonDevouringFang(level, state.targetWorldPos, player, state.airborneTargets);
            state.fangSummoned = true;
        }

        // [T=75-80] Final cleanup
        // Last 5 ticks for any cleanup operations
        if (state.currentStep >= state.totalSteps - 5 && !state.cleanupComplete) {
            // Sets the flag once the step reaches totalSteps - 5, which is 75; no other work is
            // tied to it.
            state.cleanupComplete = true;
        }

        // At step 80 the state is removed from the player's map; the map was created by
        // startArcaneDevastationSequence before the first step.
        if (state.isComplete()) {
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("arcaneDevastation");
        }
    }

    // Helper method for ground crack effects
    private static void createGroundCrackEffect(ServerLevel level, Vec3 slamPos, Player caster) {
        // The sound and the block-break effect both use the slam point; centerPos floors it back
        // to the target block.
        BlockPos centerPos = new BlockPos(slamPos);

        // Impact sound
        level.m_6263_(
                null,
                slamPos.f_82479_,
                slamPos.f_82480_,
                slamPos.f_82481_,
                SoundEvents.f_11913_,
                SoundSource.HOSTILE,
                1.5f,
                0.5f
        );

        // Passes radius 5, height 4 and 5 particles per break to the factory.
        EffectCreationFactory.createBlockBreakEffect(caster, centerPos, CRACK_EFFECT_RADIUS, CRACK_EFFECT_HEIGHT, CRACK_PARTICLES_PER_BREAK);
    }

    // Helper method for knockup effects
    private static void knockUpEntities(ServerLevel level, Vec3 slamPos, Player caster, List<LivingEntity> airborneTargets) {
        // Find all entities in 5-block radius
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(
                    slamPos.f_82479_ - CRACK_EFFECT_RADIUS, slamPos.f_82480_ - 2, slamPos.f_82481_ - CRACK_EFFECT_RADIUS,
                    slamPos.f_82479_ + CRACK_EFFECT_RADIUS, slamPos.f_82480_ + CRACK_EFFECT_RADIUS, slamPos.f_82481_ + CRACK_EFFECT_RADIUS
                ),
                entity -> entity != caster && !entity.m_5833_() && entity.m_6084_()
        );

        // Particle burst when anything is hit
        if (!targets.isEmpty()) {
            // The particle burst plays only when at least one entity was caught, so a slam that
            // catches nothing shows no burst.
            EffectCreationFactory.createParticleExplosion(
                level, slamPos.m_82520_(0, 0.2, 0), ParticleTypes.f_123813_, 8);
        }

        // Apply knockup motion to each target
        for (LivingEntity target : targets) {
            // The box spans 5 blocks each way on x and z and runs from 2 below to 5 above the slam
            // point. The filter drops the caster and applies two more checks on each entity. The
            // push direction is the unit vector from the slam point to the target. For a target
            // offset by (3, 0, 4), the direction is (0.6, 0, 0.8), which adds (0.3, 1.2, 0.4) to
            // its current motion; only x and z are scaled, and the vertical push is always 1.2.
            Vec3 direction = target.m_20182_().m_82546_(slamPos).m_82541_();

            // Apply knockback with vertical component
            target.m_20256_(target.m_20184_().m_82520_(
                    direction.f_82479_ * HORIZONTAL_KNOCKBACK,
                    KNOCKUP_STRENGTH,
                    direction.f_82481_ * HORIZONTAL_KNOCKBACK
            ));

            // Force client update
            target.f_19812_ = true;
            target.f_19789_ = 0;

            // Add to airborne targets list for later devouring
            airborneTargets.add(target);
        }
    }

    // Helper method for fang summoning
    private static void summonDevouringFang(ServerLevel level, Vec3 slamPos, Player caster, List<LivingEntity> airborneTargets) {
        // Emergence sound effect
        MethodCreationFactory.playSound(caster, SoundEvents.f_11865_, 1.5f, 0.8f);

        // Particle effect at emergence point
        EffectCreationFactory.createParticleExplosion(
            level, slamPos, ParticleTypes.f_123745_, 10);

        // Create the giant evoker fang
        GiantEvokerFangEntity giantFang = new GiantEvokerFangEntity(
            level, slamPos.f_82479_, slamPos.f_82480_, slamPos.f_82481_, 0, 1, caster);

        // The fang is placed at the slam point with the caster passed in, alongside the arguments
        // 0 and 1.
        if (giantFang != null) {
            boolean spawned = level.m_7967_(giantFang);

            // Immediately devour all airborne targets
            if (spawned) {
                // Damage depends on the level accepting the fang: if m_7967_ returns false, the
                // stored targets take no damage.
                devourAirborneTargets(level, airborneTargets, caster);
            }
        }
    }

    // Helper method to devour targets
    private static void devourAirborneTargets(ServerLevel level, List<LivingEntity> airborneTargets, Player caster) {
        // Each stored target that still passes m_6084_ takes 24 damage from an "arcaneDevour"
        // source that names the caster; entities that fail that check are skipped without
        // particles.
        for (LivingEntity target : airborneTargets) {
            if (target.m_6084_()) {
                // Apply devouring damage
                target.m_6469_(new net.minecraft.world.damagesource.EntityDamageSource("arcaneDevour", caster), DEVOURING_DAMAGE);

                // Particle burst at devour location
                EffectCreationFactory.createParticleExplosion(
                    level, target.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123745_, 6);
            }
        }
    }

    // Start arcane devastation sequence
    public static void startArcaneDevastationSequence(Player player, BlockPos targetPos) {
        // The sequence map is keyed by player UUID, so each player has a separate set of running
        // sequences.
        UUID playerUUID = player.m_142081_();

        // The inner map is created on first use; later calls reuse it, so a player can run both
        // sequence types at once.
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        // The state starts at step 0 with 80 total steps, and the target block is fixed at cast
        // time.
        ArcaneDevastationState state = new ArcaneDevastationState(SEQUENCE_TOTAL_STEPS, player, targetPos);
        // Storing under the same key replaces any devastation cast already running for this
        // player, so a new cast restarts from step 0.
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("arcaneDevastation", state);
    }

    // ========== EVOKER TRANSFORMATION SEQUENCE STATE ==========
    public static class EvokerTransformationState {
        /**
         * Counts channel steps; the first processEvokerTransformation call raises it to 1.
         */
        public int currentStep = 0;
        /**
         * The 200 here matches the literal 200 in processEvokerTransformation; the two values must
         * change together.
         */
        public final int totalSteps = 200;
        public final Player caster;
        public final Evoker targetEvoker;

        /**
         * Holds the summoner and the specific Evoker instance to be held and later replaced.
         */
        public EvokerTransformationState(Player caster, Evoker targetEvoker) {
            this.caster = caster;
            this.targetEvoker = targetEvoker;
        }

        /**
         * Also becomes true after forceComplete, which lets the sequence callback report that the
         * channel is finished.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }

        /**
         * Jumps straight to totalSteps, which ends the sequence early when the evoker fails the
         * check in processEvokerTransformation and also after the boss spawn.
         */
        public void forceComplete() {
            currentStep = totalSteps;
        }
    }

    /**
     * Stores the channel state under "evokerTransformation" in the player's map and registers the
     * callback for that name; a second transformation for the same player replaces the first
     * state.
     */
    private static void startEvokerTransformation(Player caster, Evoker evoker) {
        UUID playerUUID = caster.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        EvokerTransformationState state = new EvokerTransformationState(caster, evoker);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("evokerTransformation", state);
        // Mirrors the devastation callback: it returns false for a state of the wrong type or once
        // the state is complete, and true otherwise.
        FamiliarSequenceProcessor.registerSequence("evokerTransformation", (player, s) -> {
            if (!(s instanceof EvokerTransformationState)) return false;
            processEvokerTransformation(player, (EvokerTransformationState) s);
            return !((EvokerTransformationState) s).isComplete();
        });
        // The message goes only to the summoning player.
        MethodCreationFactory.displayPlayerMessage(caster, "The evoker begins to channel arcane power!", ChatFormatting.DARK_PURPLE);
    }

    // The evoker is held in place and channels for 200 ticks, then turns into the boss
    static void processEvokerTransformation(Player player, EvokerTransformationState state) {
        // As in the devastation sequence, a missing server level returns before the step advances.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        // The step advances before the evoker check, so a call where the evoker fails m_146910_
        // still counts as a step before forceComplete ends it.
        state.incrementStep();
        Evoker evoker = state.targetEvoker;
        // If m_146910_() is true, the channel ends at once and no boss is spawned.
        if (evoker.m_146910_()) {
            state.forceComplete();
            return;
        }
        // Steps 1 to 199 hold the evoker: on each step it gets m_20331_(true) and its motion is
        // set to zero.
        if (state.currentStep < 200) {
            evoker.m_20331_(true);
            evoker.m_20256_(Vec3.f_82478_);
            if (state.currentStep % 20 == 0) {
                // Bursts happen every 20 steps and get stronger, with intensity = step/20 + 1. At
                // step 100 the intensity is 6: a ring of radius 3.0 with 24 particles, 12
                // particles placed 1.2 blocks up, and a sound at volume 0.8 and pitch 1.1. The
                // first burst, at step 20, has intensity 2, and the last, at step 180, has
                // intensity 10.
                int intensity = (state.currentStep / 20) + 1;
                EffectCreationFactory.createParticleRing(level, evoker.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123809_, 0.5f * intensity, intensity * 4, 0.1);
                EffectCreationFactory.createParticleExplosion(level, evoker.m_20182_().m_82520_(0, intensity * 0.2, 0), ParticleTypes.f_123745_, 2 * intensity);
                level.m_6263_(null, evoker.m_20185_(), evoker.m_20186_(), evoker.m_20189_(), SoundEvents.f_11868_, SoundSource.HOSTILE, 0.5f + (intensity * 0.05f), 0.5f + (intensity * 0.1f));
            }
            // The glowing effect is reapplied every 10 steps with a duration of 25, which covers
            // the gap until the next reapplication.
            if (state.currentStep % 10 == 0) {
                EffectCreationFactory.applyGlowingEffect(evoker, 25, 0);
            }
        } else if (state.currentStep == 200) {
            // Only the exact step 200 spawns the boss, and forceComplete then ensures the callback
            // sees the sequence as finished.
            transformToBossEvoker(level, evoker, player);
            state.forceComplete();
        }
    }

    /**
     * Plays the transformation effects at the original evoker, then spawns the boss in its place.
     */
    private static void transformToBossEvoker(ServerLevel level, Evoker originalEvoker, Player caster) {
        EffectCreationFactory.createParticleExplosion(level, originalEvoker.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123809_, 50);
        EffectCreationFactory.createParticleRing(level, originalEvoker.m_20182_(), ParticleTypes.f_123745_, 5.0f, 32, 1.0);
        level.m_6263_(null, originalEvoker.m_20185_(), originalEvoker.m_20186_(), originalEvoker.m_20189_(), SoundEvents.f_11862_, SoundSource.HOSTILE, 2.0f, 0.5f);
        // If the boss entity cannot be created, the original evoker stays in the world and the
        // channel still ends.
        BossEvokerEntity bossEvoker = ModEntityTypes.BOSS_EVOKER_ENTITY.get().m_20615_(level);
        if (bossEvoker != null) {
            bossEvoker.m_6034_(originalEvoker.m_20185_(), originalEvoker.m_20186_(), originalEvoker.m_20189_());
            // The boss stores the caster's UUID as its owner, and initializeBossEncounter runs
            // before the boss enters the level.
            bossEvoker.setOwner(caster.m_142081_());
            bossEvoker.initializeBossEncounter();
            // The boss is added to the level before the original evoker is discarded, so the
            // evoker is removed only after a boss has been created and added.
            level.m_7967_(bossEvoker);
            // The discard happens only on the branch where a boss was created, so without a boss
            // the evoker stays.
            originalEvoker.m_142687_(Entity.RemovalReason.DISCARDED);
            MethodCreationFactory.displayPlayerMessage(caster, "The Arcane Harbinger has awakened!", ChatFormatting.DARK_PURPLE);
        }
    }
}
