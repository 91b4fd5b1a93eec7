/*
 * Defines the Nether Boar familiar: its registration, four potion effects, three quests, a summon
 * ability and the attack sequences of the raid boss that one quest creates. Quest 1 watches player
 * ticks for a nearby zoglin, tags it and stores a ZoglinTransformationState in
 * FamiliarSequenceProcessor.activeSequences under the player's UUID. The processor then calls back
 * through the handlers registered in register() once per step until the state reports completion.
 * At step 200 the zoglin is swapped for a RaidZoglinEntity, and killing that boss drops loot and
 * hands a freshly spawned zoglin to the ritual utility. The four Raid Zoglin attack states are
 * plain step counters with public fields, advanced only by their matching process methods.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.unique.BerserkersFuryEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.InfernalHideEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.NetherBornEnduranceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.RaidZoglinEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.bosses.zoglin.RaidHoglinProjectile;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.ZoglinSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.particle.ModParticles;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarZoglin {

    /**
     * Menu scale and vertical offset are passed unchanged into the RegisterFamiliarEvent built in
     * register().
     */
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 60;

    /**
     * One identifier shared by the registration event, the ritual transform after the boss dies,
     * and the endurance quest reset, so all three refer to the same familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_zoglin");

    /**
     * Each colour is used twice: as the effect's colour and again as the last constructor
     * argument; INFERNAL_HIDE_COLOR is also reused for the guardian marker effect and as the quest
     * title colour.
     */
    private static final int INFERNAL_HIDE_COLOR = 0x8B0000;
    private static final int NETHER_BORN_ENDURANCE_COLOR = 0xFF4500;
    private static final int NETHER_CHARGE_COLOR = 0xDC143C;

    /**
     * Posts the familiar's description to the mod event bus, then registers five sequence handlers
     * by string key; a state stored in activeSequences is only processed if its key matches one of
     * these names.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Argument order follows the RegisterFamiliarEvent constructor: id, entity type, display
        // name, rarity, menu scale, menu Y offset, pack name, texture list and a translation key
        // for the description.
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_ZOGLIN_ENTITY,
                "The Nether Boar",
                FamiliarRarity.UNIQUE,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zoglin.png")),
                "familiar.familiarsminecraftpack.FamiliarZoglin.description"
        ));
        // Each handler returns false when handed a state of another type, otherwise runs one step
        // and returns true only while the state still reports itself incomplete.
        FamiliarSequenceProcessor.registerSequence("zoglinTransformation", (player, state) -> {
            if (!(state instanceof ZoglinTransformationState)) return false;
            processZoglinTransformation(player, (ZoglinTransformationState) state);
            return !((ZoglinTransformationState) state).isComplete();
        });
        FamiliarSequenceProcessor.registerSequence("raidZoglinStare", (player, state) -> {
            if (!(state instanceof RaidZoglinStareSequenceState)) return false;
            processRaidZoglinStareSequence(player, (RaidZoglinStareSequenceState) state);
            return !((RaidZoglinStareSequenceState) state).isComplete();
        });

        FamiliarSequenceProcessor.registerSequence("raidZoglinCharge", (player, state) -> {
            if (!(state instanceof RaidZoglinChargeSequenceState)) return false;
            processRaidZoglinChargeSequence(player, (RaidZoglinChargeSequenceState) state);
            return !((RaidZoglinChargeSequenceState) state).isComplete();
        });

        FamiliarSequenceProcessor.registerSequence("raidZoglinSlam", (player, state) -> {
            if (!(state instanceof RaidZoglinSlamSequenceState)) return false;
            processRaidZoglinSlamSequence(player, (RaidZoglinSlamSequenceState) state);
            return !((RaidZoglinSlamSequenceState) state).isComplete();
        });

        FamiliarSequenceProcessor.registerSequence("raidZoglinProjectile", (player, state) -> {
            if (!(state instanceof RaidZoglinProjectileSequenceState)) return false;
            processRaidZoglinProjectileSequence(player, (RaidZoglinProjectileSequenceState) state);
            return !((RaidZoglinProjectileSequenceState) state).isComplete();
        });
    }

    /**
     * These RegistryObjects are created when this class is initialised, so the entries are added
     * to ModEffects.MOB_EFFECTS at that moment rather than when register() runs.
     */
    public static final RegistryObject<MobEffect> INFERNAL_HIDE = ModEffects.MOB_EFFECTS.register("infernal_hide",
            () -> new InfernalHideEffect(MobEffectCategory.BENEFICIAL, INFERNAL_HIDE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/infernal_hide.png"), INFERNAL_HIDE_COLOR));

    public static final RegistryObject<MobEffect> NETHER_BORN_ENDURANCE = ModEffects.MOB_EFFECTS.register("nether_born_endurance",
            () -> new NetherBornEnduranceEffect(MobEffectCategory.BENEFICIAL, NETHER_BORN_ENDURANCE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/nether_born_endurance.png"), NETHER_BORN_ENDURANCE_COLOR));

    /**
     * A BaseEmptyEffect used as a readiness marker: infernalGuardianVisual adds or removes it so
     * its icon shows whether the hotkey ability is off cooldown.
     */
    public static final RegistryObject<MobEffect> INFERNAL_GUARDIAN = ModEffects.MOB_EFFECTS.register("infernal_guardian",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, INFERNAL_HIDE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/infernal_guardian.png"), INFERNAL_HIDE_COLOR));

    public static final RegistryObject<MobEffect> BERSERKERS_FURY = ModEffects.MOB_EFFECTS.register("berserkers_fury",
            () -> new BerserkersFuryEffect(MobEffectCategory.BENEFICIAL, 0xB22222,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/berserkers_fury.png"), 0xB22222));

    /**
     * Quest id strings are the keys FamiliarDataFactory stores progress under, so renaming one
     * starts that quest's progress over from nothing.
     */
    private static final String INFERNAL_AWAKENING_QUEST = "infernalAwakeningQuest";
    /**
     * The boss quest finishes after one kill: the death handler adds the full target of 1 in a
     * single update.
     */
    private static final int INFERNAL_AWAKENING_TARGET = 1;
    private static final int QUEST_COLOR = INFERNAL_HIDE_COLOR;

    // ========== ZOGLIN FAMILIAR SUMMON CONSTANTS ==========
    private static final String RITUAL_KEY = "RitualZoglin";
    /**
     * Passed unchanged to RitualCreationUtil along with the ritual key; the {Name} token is left
     * in the text for that call to handle.
     */
    private static final String CUSTOM_MESSAGE = "The nether boar's fury is now yours to command. {Name} stands ready to charge through any opposition.";

    // Boss configuration constants
    private static final String BOSS_ZOGLIN_TAG = "InfernalRaidBoss";
    private static final double BOSS_HEALTH = 500.0;
    private static final String BOSS_NAME = "Infernal Raid Zoglin";

    // Finds zoglins that can be turned into the raid boss
    private static final WorldBossEncounter.SingleFinder<Zoglin> ZOGLIN_FINDER = new WorldBossEncounter.SingleFinder<Zoglin>() {
        // The level argument is ignored; the search goes through MethodCreationFactory using only
        // the player and radius.
        @Override
        public List<Zoglin> findNearbyEntities(Player player, net.minecraft.server.level.ServerLevel level, double radius) {
            return MethodCreationFactory.findNearbyEntities(player, Zoglin.class, radius);
        }

        // Rejects any zoglin whose m_19880_() set holds the boss tag or the "TransformingZoglin"
        // string, which the activation callback adds with m_20049_ before the transformation
        // starts, so one zoglin cannot start two transformations.
        @Override
        public boolean isValidTarget(Zoglin zoglin) {
            // Skip bosses and zoglins that are already transforming
            return !zoglin.m_19880_().contains(BOSS_ZOGLIN_TAG) &&
                   !zoglin.m_19880_().contains("TransformingZoglin");
        }
    };

    // Quest 2: Zoglin Endurance
    private static final int INFERNAL_HIDE_AMPLIFIER = 0;
    private static final String ZOGLIN_ENDURANCE_QUEST = "zoglinEnduranceQuest";
    /**
     * Twenty zoglin attacks must be endured without dying; resetEnduranceOnDeath sends any partial
     * count back to zero.
     */
    private static final int ZOGLIN_ENDURANCE_TARGET = 20;
    private static final int ENDURANCE_PARTICLE_COUNT = 5;

    // Quest 3: Hoglin Conversion Quest
    private static final int NETHER_BORN_ENDURANCE_AMPLIFIER = 0;
    private static final String HOGLIN_CONVERSION_QUEST = "hoglinConversionQuest";
    /**
     * Five zoglins must appear near the player, each counted once per player standing in range.
     */
    private static final int HOGLIN_CONVERSION_TARGET = 5;
    private static final int CONVERSION_PARTICLE_COUNT = 8;

    // Ability: Infernal Guardian
    private static final int INFERNAL_GUARDIAN_COOLDOWN = 600;
    /**
     * Distance handed to findSafeSpawnLocation along with the raycast point when placing a new
     * guardian.
     */
    private static final double GUARDIAN_SPAWN_DISTANCE = 3.0;
    /**
     * Half-width of the box searched for this player's old guardians; a guardian farther away than
     * this survives a recast.
     */
    private static final double GUARDIAN_CLEAR_RADIUS = 50.0;

    // ========== QUEST 1: Infernal Awakening Quest ==========

    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = INFERNAL_AWAKENING_TARGET)
    @SubscribeEvent
    public static void infernalAwakeningQuest(TickEvent.PlayerTickEvent event) {
        // Runs every player tick but returns early unless the quest checks pass and the 10-tick
        // interval gate opens, which keeps the entity search down to twice a second.
        Player player = event.player;

        // Unlike the other quest handlers, this check is also given the event, so it can also
        // judge the tick event itself.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, INFERNAL_AWAKENING_QUEST, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return;

        // A null level means the player is not on a server level, so no boss can be spawned.
        net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Looks for a valid zoglin within 32 blocks and fires the callback when the player comes
        // within 3 blocks of it; the callback receives the found zoglin as boss and the player as
        // thrower.
        WorldBossEncounter.checkForSingleBossActivation(
            player,                    // Player
            serverLevel,               // ServerLevel
            32.0,                      // searchRadius
            3.0,                       // triggerDistance
            INFERNAL_AWAKENING_QUEST, // questId
            ZOGLIN_FINDER,            // encounter finder
            (boss, thrower, level) -> {
                // The tag must be added before the transformation starts so the very next 10-tick
                // scan already skips this zoglin through isValidTarget.
                boss.m_20049_("TransformingZoglin"); // Prevent re-detection
                // Starts a 200-step sequence; the zoglin only becomes a RaidZoglinEntity when that
                // sequence reaches step 200.
                startZoglinTransformation(thrower, boss);
            }
        );
    }

    /**
     * Fires for every living death; only RaidZoglinEntity deaths whose damage source yields a
     * Player through m_7639_() are handled, so a boss killed by the environment or a mob grants
     * nothing.
     */
    @SubscribeEvent
    public static void handleBossZoglinDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof RaidZoglinEntity)) return;

        RaidZoglinEntity raidBoss = (RaidZoglinEntity) event.getEntity();
        // Credit goes to the player returned by the killing damage source, not to the player
        // recorded as the boss owner.
        if (!(event.getSource().m_7639_() instanceof Player)) return;

        Player player = (Player) event.getSource().m_7639_();
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Adds the target amount (1) toward a target of 1; all rewards below run only when this
        // call reports that progress was updated.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, INFERNAL_AWAKENING_QUEST, INFERNAL_AWAKENING_TARGET, INFERNAL_AWAKENING_TARGET);

        // Everything in this block, including the loot and the familiar ritual, runs once per
        // qualifying kill.
        if (progressUpdated) {
            // Cinematic defeat effects
            EffectCreationFactory.createParticleExplosion(
                    level,
                    raidBoss.m_20182_().m_82520_(0, 2, 0),
                    ParticleTypes.f_123756_,
                    40);

            // One wide ring of 32 particles with radius 8 at the boss's feet.
            EffectCreationFactory.createParticleRing(
                    level,
                    raidBoss.m_20182_(),
                    ParticleTypes.f_123745_,
                    8.0f,
                    32,
                    1.0);

            // Escalating rings
            for (int i = 1; i <= 4; i++) {
                // Four rings half a block up whose radius and count grow together: i = 1 gives
                // radius 2 with 8 particles, i = 4 gives radius 8 with 32.
                EffectCreationFactory.createParticleRing(
                        level,
                        raidBoss.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123813_,
                        i * 2.0f,
                        i * 8,
                        0.3);
            }

            // Boss loot drop
            spawnBossLoot(level, raidBoss.m_20182_());

            // Spawn a plain zoglin, then transform it into the familiar
            net.minecraft.world.entity.monster.Zoglin ritualZoglin =
                new net.minecraft.world.entity.monster.Zoglin(net.minecraft.world.entity.EntityType.f_20500_, level);
            // The plain zoglin takes the boss's exact coordinates, so the familiar appears where
            // the boss fell.
            ritualZoglin.m_6034_(raidBoss.m_20185_(), raidBoss.m_20186_(), raidBoss.m_20189_());
            // The zoglin has to be in the level before it is handed to the ritual utility, which
            // turns that spawned entity into the familiar.
            level.m_7967_(ritualZoglin);

            // Progress was just raised to the target, so this check against
            // INFERNAL_AWAKENING_TARGET sees the quest as met and uses RITUAL_KEY, FAMILIAR_ID,
            // the burst particle, sound and message for the transformation.
            RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                player,
                ritualZoglin,
                INFERNAL_AWAKENING_QUEST,
                INFERNAL_AWAKENING_TARGET,
                RITUAL_KEY,
                FAMILIAR_ID,
                ParticleTypes.f_123756_,                // Center burst particle
                SoundEvents.f_12592_,                  // Transformation sound
                CUSTOM_MESSAGE
            );

            // Boss defeat message
            MethodCreationFactory.displayPlayerMessage(player, "The Infernal Raid Zoglin has been vanquished!",
                                                       ChatFormatting.GOLD);
        }
    }

    // ========== QUEST 2: Zoglin Endurance ==========

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:infernal_hide", amplifier = INFERNAL_HIDE_AMPLIFIER)
    @AbilityFormat(color = INFERNAL_HIDE_COLOR)
    public static void infernalHide(Player player) {
        // Checks run first so players without this ability unlocked get nothing.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalHide")) return;

        // Integer.MAX_VALUE duration with amplifier 0 makes the effect last for as long as the
        // player keeps it; the two booleans are passed through to applyPotionEffect.
        EffectCreationFactory.applyPotionEffect(player, INFERNAL_HIDE.get(), Integer.MAX_VALUE,
                                                INFERNAL_HIDE_AMPLIFIER, false, true);
    }

    /**
     * Counts every attack a zoglin makes on a player, including the hits this handler cancels.
     */
    @QuestCategory(value = "survivalQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ZOGLIN_ENDURANCE_TARGET, currentInt = 0, targetString = "Zoglin Hits Survived")
    @SubscribeEvent
    public static void zoglinEnduranceQuest(LivingAttackEvent event) {
        // LivingAttackEvent fires for all living targets; only players can make progress.
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // Quest checks come before the attacker test so players without this quest active are
        // dropped before any other work.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ZOGLIN_ENDURANCE_QUEST)) return;

        // The attacker is read from m_7639_() of the damage source, so only hits whose source
        // resolves to a zoglin count.
        if (!(event.getSource().m_7639_() instanceof net.minecraft.world.entity.monster.Zoglin)) return;

        // A zoglin hit that would be fatal leaves the player at 1 health instead
        if (player.m_21223_() - event.getAmount() <= 0.0f) {
            // A hit is fatal when current health minus the damage is at most zero: at 6 health an
            // 8-point hit gives -2, so health is set to 1 and the attack cancelled; at 10 health
            // the same hit passes through unchanged.
            player.m_21153_(1.0f);
            // Cancelling means the hit never lands, so this quest cannot end in death from a
            // zoglin attack; deaths from other causes still reach resetEnduranceOnDeath.
            event.setCanceled(true);
        }

        // Adds one per hit toward 20; the particle burst only plays when the tracker accepted the
        // increment.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, ZOGLIN_ENDURANCE_QUEST, 1, ZOGLIN_ENDURANCE_TARGET);
        if (progressUpdated) {
            net.minecraft.server.level.ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        player.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123746_,
                        ENDURANCE_PARTICLE_COUNT);
            }
        }

        // Completion is checked separately from the increment because zTRACKER_NoCompletion never
        // completes the quest by itself.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, ZOGLIN_ENDURANCE_QUEST);
        // At 20 or more the quest is finished through the manual check; later hits keep entering
        // this branch.
        if (currentProgress >= ZOGLIN_ENDURANCE_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, ZOGLIN_ENDURANCE_QUEST, ZOGLIN_ENDURANCE_TARGET);
        }
    }

    /**
     * Runs for every living death and ignores anything that is not a player.
     */
    @SubscribeEvent
    public static void resetEnduranceOnDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, ZOGLIN_ENDURANCE_QUEST);

        // Only a partial run (1 to 19) is wiped; a player at zero or who already reached 20 keeps
        // their count and gets no message.
        if (currentProgress > 0 && currentProgress < ZOGLIN_ENDURANCE_TARGET) {
            // Resets under FAMILIAR_ID so only this familiar's endurance quest is cleared.
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, ZOGLIN_ENDURANCE_QUEST, FAMILIAR_ID);
            MethodCreationFactory.displayPlayerMessage(player, "Zoglin Endurance Trial Failed! Progress reset to 0/20.",
                                                       ChatFormatting.RED);
        }
    }

    // ========== QUEST 3: Hoglin Conversion Quest ==========

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:nether_born_endurance", amplifier = NETHER_BORN_ENDURANCE_AMPLIFIER)
    @AbilityFormat(color = NETHER_BORN_ENDURANCE_COLOR)
    public static void netherBornEndurance(Player player) {
        // Same gate as infernalHide, checked against the "netherBornEndurance" ability key.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherBornEndurance")) return;

        // Applied with the same endless duration and flags as Infernal Hide.
        EffectCreationFactory.applyPotionEffect(player, NETHER_BORN_ENDURANCE.get(), Integer.MAX_VALUE,
                                                NETHER_BORN_ENDURANCE_AMPLIFIER, false, true);
    }

    /**
     * Triggered by every zoglin that joins a world, however it got there, as long as the checks
     * below pass.
     */
    @QuestCategory(value = "conversionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = HOGLIN_CONVERSION_TARGET, currentInt = 0, targetString = "Hoglin Conversions Witnessed")
    @SubscribeEvent
    public static void hoglinConversionQuest(EntityJoinWorldEvent event) {
        // Non-zoglin entities leave at once, before any world lookup.
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.Zoglin)) return;

        net.minecraft.world.entity.monster.Zoglin zoglin = (net.minecraft.world.entity.monster.Zoglin) event.getEntity();
        // Client worlds are skipped, which also makes the ServerLevel cast below valid.
        if (event.getWorld().m_5776_()) return;

        net.minecraft.server.level.ServerLevel serverLevel =
                (net.minecraft.server.level.ServerLevel) event.getWorld();

        // Counts only zoglins that appear in the dimension identified by Level.f_46428_.
        if (serverLevel.m_46472_() != net.minecraft.world.level.Level.f_46428_) return;

        // Collects every player inside the zoglin's bounding box grown by 16 blocks on each side;
        // several players nearby can each gain progress from one zoglin.
        java.util.List<Player> nearbyPlayers = serverLevel.m_45976_(Player.class,
                                                                    zoglin.m_142469_().m_82400_(16.0));

        // Each nearby player is judged alone, so one player without the quest does not stop the
        // others from counting.
        for (Player player : nearbyPlayers) {
            // continue rather than return keeps the loop going for the remaining players.
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HOGLIN_CONVERSION_QUEST)) continue;

            // One conversion adds one point toward 5; the particles and message play only when
            // that point was accepted.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, HOGLIN_CONVERSION_QUEST, 1,
                                                                                HOGLIN_CONVERSION_TARGET);
            if (progressUpdated) {
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        zoglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123745_,
                        CONVERSION_PARTICLE_COUNT);
                MethodCreationFactory.displayPlayerMessage(player, "A hoglin has succumbed to the overworld's corruption!",
                                                           ChatFormatting.DARK_RED);
            }

            // As with the endurance quest, completion is a separate manual check once progress
            // reaches the target.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, HOGLIN_CONVERSION_QUEST);
            if (currentProgress >= HOGLIN_CONVERSION_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, HOGLIN_CONVERSION_QUEST,
                                                                   HOGLIN_CONVERSION_TARGET);
            }
        }
    }

    // ========== ABILITY: Infernal Guardian ==========

    @AbilityCategory(value = "hotkey", cooldown = INFERNAL_GUARDIAN_COOLDOWN)
    @LinkedAbilities(primed = "infernalGuardianVisual")
    @AbilityFormat(color = INFERNAL_HIDE_COLOR)
    public static void infernalGuardian(Player player) {
        // Gates the cast on the "infernalGuardian" ability; the cooldown itself is declared on the
        // annotation, not checked here.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalGuardian")) return;

        // A null level ends the cast before any effects play or old guardians are removed.
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Target point from a raycast of up to 16 blocks, with 5.0 and 0.5 as the fallback
        // distance and offset arguments.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, 5.0, 0.5);

        // Casting effects for immediate feedback
        EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_().m_82520_(0, 0.1, 0),
                ParticleTypes.f_123756_,
                3.0f,
                20,
                0.1f);
        // Sound plays before the summon, so it is heard even when the spawn later fails.
        MethodCreationFactory.playSound(player, SoundEvents.f_12593_, 0.8f, 0.6f);

        // Old guardians are cleared before the new one spawns so the filter in
        // clearExistingGuardianSummons cannot catch and remove the guardian just made.
        clearExistingGuardianSummons(player, level);
        // A failure while spawning is caught inside spawnGuardianEntity, so the success message
        // below still runs after one.
        spawnGuardianEntity(player, level, spawnPos);
        MethodCreationFactory.displayPlayerMessage(player, "Infernal guardian rises from the depths!", ChatFormatting.DARK_RED);
    }

    /**
     * Removes every ZoglinSummonEntity within GUARDIAN_CLEAR_RADIUS whose owner UUID equals this
     * player's, leaving other players' guardians alone.
     */
    private static void clearExistingGuardianSummons(Player player, net.minecraft.server.level.ServerLevel level) {
        java.util.UUID playerUUID = player.m_142081_();
        // The owner test is in the query predicate, so guardians with a null owner UUID are left
        // out instead of matched.
        java.util.List<ZoglinSummonEntity> existingGuardians = level.m_6443_(
                ZoglinSummonEntity.class,
                player.m_142469_().m_82400_(GUARDIAN_CLEAR_RADIUS),
                summon -> playerUUID.equals(summon.getOwnerUUID())
        );

        // Each removed guardian gets its own burst, placed half its m_20192_() height above its
        // position.
        for (ZoglinSummonEntity guardian : existingGuardians) {
            // Position at guardian's chest center
            Vec3 pos = guardian.m_20182_().m_82520_(0, guardian.m_20192_() / 2.0F, 0);

            // Particle burst as the old guardian is removed
            EffectCreationFactory.createParticleExplosion(
                    level,
                    pos,
                    ParticleTypes.f_123755_,
                    8);

            // Removal follows the particles because the position is read from the guardian first.
            guardian.m_146870_();
        }
    }

    /**
     * Builds, positions, initialises and adds one guardian; any exception along the way is
     * swallowed and shown to the player as a failure burst and message.
     */
    private static void spawnGuardianEntity(Player player, net.minecraft.server.level.ServerLevel level, Vec3 spawnPos) {
        // The try covers entity construction too, so an unregistered or failing entity type also
        // ends up in the catch.
        try {
            ZoglinSummonEntity guardian = new ZoglinSummonEntity(ModEntityTypes.ZOGLIN_SUMMON_ENTITY.get(), level);

            // The raycast point is adjusted by the guardian's own placement search before it is
            // applied.
            Vec3 safeSpawnPos = guardian.findSafeSpawnLocation(player, spawnPos, GUARDIAN_SPAWN_DISTANCE, 5);
            guardian.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);

            // Owner data is set before the entity joins the level, so the ownership filter in
            // clearExistingGuardianSummons can match it on later casts.
            guardian.initializeSummon(player);
            // Effects use the guardian's position after it was added, which is the adjusted spot
            // rather than the raw raycast point.
            level.m_7967_(guardian);

            // Plays only when nothing above threw.
            createGuardianSpawnEffects(level, guardian.m_20182_());
        } catch (Exception e) {
            // The failure burst marks the raw raycast point, since the adjusted position may never
            // have been found.
            EffectCreationFactory.createParticleExplosion(
                    level,
                    spawnPos,
                    ParticleTypes.f_123755_,
                    10);
            MethodCreationFactory.displayPlayerMessage(player, "Guardian summoning failed!", ChatFormatting.RED);
        }
    }

    /**
     * Purely visual and audible: a ground ring, a burst one block up, a circle of eight rising
     * particles and a sound.
     */
    private static void createGuardianSpawnEffects(net.minecraft.server.level.ServerLevel level, Vec3 position) {
        // Ground ring for spawn indication
        EffectCreationFactory.createParticleRing(
                level,
                position.m_82520_(0, 0.1, 0),
                ParticleTypes.f_123755_,
                2.0f,
                12,
                0.1f);

        // Burst at spawn point
        EffectCreationFactory.createParticleExplosion(
                level,
                position.m_82520_(0, 1, 0),
                ParticleTypes.f_123756_,
                15);

        // Circle of rising particles around the spawn point
        for (int i = 0; i < 8; i++) {
            // Splits the circle into eighths: i = 0 gives angle 0, i = 2 gives π/2, so the eight
            // particles sit 45 degrees apart.
            double angle = (i / 8.0) * 2 * Math.PI;
            double x = position.f_82479_ + Math.cos(angle) * 1.5;
            double z = position.f_82481_ + Math.sin(angle) * 1.5;
            double y = position.f_82480_ + 0.1;
            // Each point spawns one particle with a Y spread of 0.2 and speed 0.05, on a circle of
            // radius 1.5 lifted 0.1 above the spawn point.
            level.m_8767_(ParticleTypes.f_123744_, x, y, z, 1, 0.0, 0.2, 0.0, 0.05);
        }

        // Passing null as the first argument plays the sound for all nearby players.
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                        SoundEvents.f_12592_, net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 0.7f);
    }

    /**
     * A ticking potion ability that keeps the marker effect and spawn preview in step with the
     * Infernal Guardian cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:infernal_guardian", amplifier = 0, ticking = true)
    public static void infernalGuardianVisual(Player player) {
        // Checked against "infernalGuardian", not this method's own name, so the marker only runs
        // for players who have the hotkey ability.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalGuardian")) return;
        // An interval of 1 means this passes on every tick that reaches it.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;

        // Both flags are read once so the two branches below act on the same snapshot.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "infernalGuardian");
        boolean hasEffect = player.m_21023_(INFERNAL_GUARDIAN.get());

        // The marker is added when the ability is ready and missing and removed when on cooldown
        // and present; the other two combinations already match and are left as they are.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, INFERNAL_GUARDIAN.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Removing the marker the moment the cooldown starts makes its icon vanish while the
            // ability is unusable.
            player.m_21195_(INFERNAL_GUARDIAN.get());
        }

        // The spawn-location preview raycast (16 blocks, 0.5) only runs on the server and only
        // while the ability is ready.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
        }
    }

    // ========== ZOGLIN SEQUENCE PROCESSORS ==========

    /**
     * Starts the 200-tick transformation of a zoglin into the raid boss
     */
    private static void startZoglinTransformation(Player player, Zoglin zoglin) {
        // The per-player sequence map is created on first use, so every player gets their own map
        // keyed by sequence name.
        UUID playerUUID = player.m_142081_();
        // Without this the get() below would return null for a player with no active sequences.
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        // The state keeps direct references to the player and the zoglin, so later steps act on
        // that same zoglin even if it moves.
        ZoglinTransformationState state = new ZoglinTransformationState(player, zoglin);
        // The key must equal the name registered in register(); storing under it replaces any
        // transformation this player already had running.
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("zoglinTransformation", state);

        MethodCreationFactory.displayPlayerMessage(player, "The zoglin begins to channel infernal power!",
                                                   ChatFormatting.DARK_RED);
    }

    /**
     * Called once per processor step: the zoglin is held in place and invulnerable for steps 1 to
     * 199, then turned into the boss at step 200.
     */
    static void processZoglinTransformation(Player player, ZoglinTransformationState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // The step is advanced before any check, so the first call works on step 1 and the boss
        // appears on the 200th call.
        state.incrementStep();
        Zoglin zoglin = state.targetZoglin;

        // When m_146910_() reports true the sequence ends and no boss spawns.
        if (zoglin.m_146910_()) {
            state.forceComplete();
            return;
        }

        // Channel phase: hold the zoglin in place, invulnerable
        if (state.currentStep < 200) {
            // Re-applied each step with m_20331_(true) and zero motion so the zoglin stays put for
            // the whole channel.
            zoglin.m_20331_(true);
            zoglin.m_20256_(Vec3.f_82478_);

            // Effects grow stronger every second
            if (state.currentStep % 20 == 0) {
                // Intensity rises once per 20 steps: step 20 gives 2, step 100 gives 6, step 180
                // gives 10, so the ring goes from radius 1.0 with 8 particles to radius 5.0 with
                // 40.
                int intensity = state.currentStep / 20 + 1;
                EffectCreationFactory.createParticleRing(
                        level,
                        zoglin.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123756_,
                        intensity * 0.5f,
                        intensity * 4,
                        0.1);
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, intensity * 0.2, 0),
                        ParticleTypes.f_123745_,
                        intensity * 2);
                level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_12563_, SoundSource.HOSTILE, 0.5f + intensity * 0.05f, 0.5f + intensity * 0.1f);
            }

            // Refreshed every 10 steps with 25 as its argument, so each application is renewed
            // before the previous one can run out.
            if (state.currentStep % 10 == 0) {
                EffectCreationFactory.applyGlowingEffect(zoglin, 25, 0);
            }
        } else if (state.currentStep == 200) {
            // The boss spawns before the state is marked complete; with no step past 200 run, the
            // zoglin is only invulnerable and frozen until then.
            transformToBossZoglin(level, zoglin, player);
            state.forceComplete();
        }
    }

    /**
     * Public state class for Zoglin transformation sequence
     */
    public static class ZoglinTransformationState {
        /**
         * Progress counter advanced only by processZoglinTransformation; the 200-step limit is
         * enforced there, not by isComplete.
         */
        public int currentStep = 0;
        /**
         * isComplete does not compare against this value; only forceComplete ends this sequence.
         */
        public final int totalSteps = 200; // 10 seconds @ 20 ticks/sec
        public final Player caster;
        public final Zoglin targetZoglin;
        /**
         * Set only by forceComplete, when the zoglin check fails or the boss has been spawned.
         */
        private boolean complete = false;

        public ZoglinTransformationState(Player caster, Zoglin targetZoglin) {
            this.caster = caster;
            this.targetZoglin = targetZoglin;
        }

        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        public boolean isComplete() { return complete; }
    }

    /**
     * Raid Zoglin Stare Sequence (100 ticks total)
     * 20 ticks of eye tracking/stillness ending in debuffs, completes at 100 ticks
     */
    static void processRaidZoglinStareSequence(Player player, RaidZoglinStareSequenceState state) {
        // The sequence ends at once when there is no server level or the boss is missing or fails
        // m_6084_(); nothing below runs in that case.
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null || state.raidZoglin == null || !state.raidZoglin.m_6084_()) {
            state.forceComplete();
            return;
        }

        RaidZoglinEntity zoglin = state.raidZoglin;
        Player target = state.targetPlayer;

        // Also ends when the stored target is gone, fails m_6084_(), or is more than 25 blocks
        // from the boss; the range check is made every step, not only at the start.
        if (target == null || !target.m_6084_() || zoglin.m_20270_(target) > 25.0f) {
            state.forceComplete();
            return;
        }

        // The step advances only after all abort checks, so an aborted sequence never reaches its
        // debuff step.
        state.incrementStep();

        // First 20 ticks: Hold eye contact, remain still
        if (state.currentStep <= 20) {
            // Remain completely still
            zoglin.m_21573_().m_26573_();
            zoglin.m_20256_(Vec3.f_82478_);

            // Maintain constant eye contact
            zoglin.m_21563_().m_24960_(target, 360.0f, 360.0f);

            // Steps 4, 8, 12, 16 and 20 draw a six-point line; rings follow at 6, 12 and 18, head
            // bursts at 8 and 16.
            if (state.currentStep % 4 == 0) {
                // Particle line from zoglin's head to target's chest
                EffectCreationFactory.createParticleLine(
                        level,
                        zoglin.m_20182_().m_82520_(0, 2.0, 0),
                        target.m_20182_().m_82520_(0, 1.5, 0),
                        ParticleTypes.f_123745_,
                        6);
            }

            // Low-density ring around the target
            if (state.currentStep % 6 == 0) {
                EffectCreationFactory.createParticleRing(
                        level,
                        target.m_20182_().m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123746_,
                        2.0f,
                        8,
                        0.1);
            }

            // Small burst from zoglin's head
            if (state.currentStep % 8 == 0) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 2.2, 0),
                        ParticleTypes.f_123745_,
                        1);
            }
        }

        // At 20 ticks: Apply debuffs to the target
        if (state.currentStep == 20) {
            // Both effects last 300 ticks (15 seconds) at amplifier 1 and are applied once,
            // exactly at step 20; steps 21 to 99 do nothing but keep the range checks running.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 1, false, true, true)); // 15s, level II
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 1, false, true, true)); // 15s, level II
        }

        // At 100 ticks: Complete sequence with cleanup effect
        if (state.currentStep >= 100) {
            // Burst of particles at the target
            EffectCreationFactory.createParticleExplosion(
                    level,
                    target.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123746_,
                    8);

            // The closing burst and sound play at step 100, and forceComplete is called at the
            // same moment isComplete would have turned true by count.
            level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_12404_, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.2f);

            // Setting the flag is redundant with the step count at 100 but harmless, and keeps the
            // ending explicit.
            state.forceComplete();
        }
    }

    /**
     * Raid Zoglin Charge Sequence (80 ticks total)
     * 20t telegraph → 20t lock direction → 40t charge → crater slam
     */
    static void processRaidZoglinChargeSequence(Player player, RaidZoglinChargeSequenceState state) {
        // Same opening guards as the stare sequence, except there is no range limit: a charge
        // continues however far the target runs.
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null || state.raidZoglin == null || !state.raidZoglin.m_6084_()) {
            state.forceComplete();
            return;
        }

        RaidZoglinEntity zoglin = state.raidZoglin;
        Player target = state.targetPlayer;

        // The target is checked every step even after the position lock, so the charge is
        // abandoned if the target stops passing m_6084_().
        if (target == null || !target.m_6084_()) {
            state.forceComplete();
            return;
        }

        // Steps 1 to 40 wind up, 41 to 80 charge, and 80 also runs the fallback impact.
        state.incrementStep();

        // Phase 1: Telegraph (Ticks 1-40)
        if (state.currentStep <= 40) {
            // Remain stationary
            zoglin.m_21573_().m_26573_();
            zoglin.m_20256_(Vec3.f_82478_);

            // Lock-on look at target
            zoglin.m_21563_().m_24960_(target, 360.0f, 360.0f);

            // At tick 20, capture target position for lock-in
            if (state.currentStep == 20) {
                // The lock takes the target's position at step 20; later movement by the target
                // does not change where the charge goes.
                state.targetPosition = target.m_20182_();
            }

            // Outward pulses at steps 8, 16, 24, 32 and 40.
            if (state.currentStep % 8 == 0) {
                // Ring pulse from zoglin outward
                EffectCreationFactory.createParticleRing(
                        level,
                        zoglin.m_20182_().m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123745_,
                        3.0f,
                        12,
                        0.2);
            }

            // Warning ring at lock-on position every 6 ticks
            if (state.currentStep % 6 == 0 && state.targetPosition != null) {
                // The % 6 steps at 6, 12 and 18 come before the lock at step 20, so the null test
                // makes the warning markers start at step 24 (then 30 and 36).
                BlockPos targetPos = new BlockPos(state.targetPosition);

                // Small warning ring at target position
                EffectCreationFactory.createParticleRing(
                        level,
                        state.targetPosition.m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123762_,
                        2.0f,
                        8,
                        0.2);

                // Tiny burst at lock-in center
                EffectCreationFactory.createParticleExplosion(
                        level,
                        state.targetPosition.m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123762_,
                        3);

                // GROUND_CHIP burst around the lock-in point
                CustomParticleGroup chargeChips = new CustomParticleGroup(
                        ModParticles.GROUND_CHIP.get(), state.targetPosition.m_82520_(0, 0.1, 0));
                // Five chips, one every 72 degrees; each X and Z offset uses its own random scale
                // between 0.5 and 2.0.
                for (int ci = 0; ci < 5; ci++) {
                    // ci = 1 gives 2π/5, about 1.26 radians; ci = 4 gives 8π/5.
                    double angle = 2 * Math.PI * ci / 5.0;
                    CustomParticleGroup.CustomParticleGroupMember chip = chargeChips.addParticleWithProperties(
                            new Vec3(
                                    Math.cos(angle) * (0.5 + level.f_46441_.nextDouble() * 1.5),
                                    0,
                                    Math.sin(angle) * (0.5 + level.f_46441_.nextDouble() * 1.5)
                            ));
                    chip.setVelocity(new Vec3(
                            Math.cos(angle) * 0.1,
                            0.1 + level.f_46441_.nextDouble() * 0.2,
                            Math.sin(angle) * 0.1
                    ));
                    // Each chip lives 12 to 19 ticks, since nextInt(8) returns 0 to 7.
                    chip.setLifetime(12 + level.f_46441_.nextInt(8));
                }
                // The chip group goes as one packet to players near the lock point within 64
                // blocks in this dimension; these particles are drawn on the client from the
                // packet.
                net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.send(net.minecraftforge.network.PacketDistributor.NEAR.with(() ->
                    new net.minecraftforge.network.PacketDistributor.TargetPoint(
                        state.targetPosition.f_82479_, state.targetPosition.f_82480_, state.targetPosition.f_82481_,
                        64.0, level.m_46472_())), new net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket(chargeChips));
            }
        }

        // Phase 2: Charge (Ticks 41-80)
        if (state.currentStep >= 41 && state.currentStep <= 80) {
            // Set velocity toward locked-in target position
            if (state.currentStep == 41) {
                // Launch in fixed direction
                Vec3 direction = state.targetPosition.m_82546_(zoglin.m_20182_()).m_82541_();
                // Speed 1.5 along the unit vector to the locked point; targetPosition is always
                // set by now because step 20 runs before step 41.
                double chargeSpeed = 1.5;
                zoglin.m_20256_(direction.m_82490_(chargeSpeed));

                // Charge start sound
                level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_12593_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.8f);
            }

            // Check distance to locked position for early completion
            double distanceToTarget = zoglin.m_20182_().m_82554_(state.targetPosition);
            // Ending within 2 blocks of the lock point triggers the impact and finishes early, so
            // the step-80 fallback below does not run for this charge.
            if (distanceToTarget <= 2.0) {
                // Force completion early once the locked position is reached
                zoglin.m_20256_(Vec3.f_82478_);

                // Burst at impact
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123813_,
                        8);

                // Crater deformation at impact point
                EffectCreationFactory.createCraterEffect(
                        level,
                        zoglin.m_142538_(),
                        4,
                        8);

                // Damage and knock back nearby players
                List<Player> nearbyPlayers = level.m_6443_(Player.class,
                        zoglin.m_142469_().m_82400_(4.0),
                        LivingEntity::m_6084_);

                // Every player inside the boss's box grown by 4 that passes m_6084_() takes 12
                // damage and is pushed 1.5 away horizontally with an extra 0.3 upward.
                for (Player nearbyPlayer : nearbyPlayers) {
                    nearbyPlayer.m_6469_(DamageSource.m_19370_(zoglin), 12.0f);
                    Vec3 knockback = nearbyPlayer.m_20182_().m_82546_(zoglin.m_20182_()).m_82541_().m_82490_(1.5);
                    nearbyPlayer.m_20256_(knockback.m_82520_(0, 0.3, 0));
                }

                // Impact sound
                level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.6f);

                // After this call the processor sees the state as complete, so no later step of
                // this charge runs.
                state.forceComplete();
            } else {
                // Continue moving toward locked position
                Vec3 fixedDirection = state.targetPosition.m_82546_(zoglin.m_20182_()).m_82541_();
                // Direction is recomputed each step from the current position, so the boss re-aims
                // at the fixed point if pushed aside.
                double chargeSpeed = 1.5;
                zoglin.m_20256_(fixedDirection.m_82490_(chargeSpeed));
            }

            // Trail while charging
            if (state.currentStep % 2 == 0) {
                // A small trail burst on even steps while charging.
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123745_,
                        2);
            }
        }

        // Phase 3: Impact (Tick 80+) - reached when the charge did not end early
        if (state.currentStep >= 80) {
            // Stop movement
            zoglin.m_20256_(Vec3.f_82478_);

            // Burst at impact
            EffectCreationFactory.createParticleExplosion(
                    level,
                    zoglin.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123813_,
                    8);

            // Crater deformation at impact point
            EffectCreationFactory.createCraterEffect(
                    level,
                    zoglin.m_142538_(),
                    4,
                    8);

            // Damage and knock back nearby players
            List<Player> nearbyPlayers = level.m_6443_(Player.class,
                    zoglin.m_142469_().m_82400_(4.0),
                    LivingEntity::m_6084_);

            // Same damage, knockback and sound as the early impact, run when the boss has not got
            // within 2 blocks by step 80.
            for (Player nearbyPlayer : nearbyPlayers) {
                nearbyPlayer.m_6469_(DamageSource.m_19370_(zoglin), 12.0f);
                Vec3 knockback = nearbyPlayer.m_20182_().m_82546_(zoglin.m_20182_()).m_82541_().m_82490_(1.5);
                nearbyPlayer.m_20256_(knockback.m_82520_(0, 0.3, 0));
            }

            // Impact sound
            level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.6f);

            // By step 80 the count has also reached totalSteps, so isComplete would already be
            // true.
            state.forceComplete();
        }
    }

    /**
     * Raid Zoglin attack state classes
     */
    public static class RaidZoglinStareSequenceState {
        /**
         * Field values are read by processRaidZoglinStareSequence; currentStep starts at 0 and is
         * incremented before use.
         */
        public int currentStep = 0;
        public final int totalSteps = 100; // 100 ticks total
        public final RaidZoglinEntity raidZoglin;
        public final Player targetPlayer;
        private boolean complete = false;

        public RaidZoglinStareSequenceState(RaidZoglinEntity raidZoglin, Player targetPlayer) {
            this.raidZoglin = raidZoglin;
            this.targetPlayer = targetPlayer;
        }

        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        /**
         * Completes either on forceComplete or once the step count reaches 100, whichever comes
         * first.
         */
        public boolean isComplete() { return complete || currentStep >= totalSteps; }
    }

    /**
     * Charge Attack State - tracks 80-tick charge sequence
     */
    public static class RaidZoglinChargeSequenceState {
        /**
         * Shared counter for the wind-up (1 to 40) and charge (41 to 80) phases.
         */
        public int currentStep = 0;
        public final int totalSteps = 80; // 80 ticks total (40 telegraph + 40 charge)
        public final RaidZoglinEntity raidZoglin;
        public final Player targetPlayer;
        /**
         * Null until step 20 of the charge; code that reads it in the wind-up checks for null
         * first.
         */
        public Vec3 targetPosition; // Locked-in target position
        private boolean complete = false;

        public RaidZoglinChargeSequenceState(RaidZoglinEntity raidZoglin, Player targetPlayer) {
            this.raidZoglin = raidZoglin;
            this.targetPlayer = targetPlayer;
            this.targetPosition = null; // Unset until lock-in
        }

        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        /**
         * Reaching 80 steps also ends the sequence, matching the fallback impact step.
         */
        public boolean isComplete() { return complete || currentStep >= totalSteps; }
    }

    /**
     * Ground Slam Attack State - tracks 240-tick slam sequence (12 seconds)
     */
    public static class RaidZoglinSlamSequenceState {
        /**
         * May be jumped forward to 80 by processRaidZoglinSlamSequence when the charge arrives
         * early.
         */
        public int currentStep = 0;
        public final int totalSteps = 240; // 240 ticks total (40 lock-in + 40 charge + 160 fixed slam)
        public final RaidZoglinEntity raidZoglin;
        /**
         * Stored from the constructor; processRaidZoglinSlamSequence does not read it.
         */
        public final Vec3 slamPosition;
        public Vec3 targetPosition; // Locked-in target position for charge
        /**
         * Set at step 81 from the boss's position and used as the anchor for every slam and the
         * tremor ring.
         */
        public Vec3 fixedSlamPosition; // Fixed position for the slam phase
        private boolean complete = false;

        public RaidZoglinSlamSequenceState(RaidZoglinEntity raidZoglin, Vec3 slamPosition) {
            this.raidZoglin = raidZoglin;
            this.slamPosition = slamPosition;
            this.targetPosition = null; // Unset until lock-in
        }

        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        /**
         * Ends at 240 steps: 40 lock-in, up to 40 charge, and 160 siege.
         */
        public boolean isComplete() { return complete || currentStep >= totalSteps; }
    }

    /**
     * Projectile Attack State
     * 81 tick duration: 40t telegraph, 40t stomping, 1t throw projectile
     */
    public static class RaidZoglinProjectileSequenceState {
        /**
         * A fixed-length sequence whose throw happens on its last step, 81.
         */
        public int currentStep = 0;
        public final int totalSteps = 81; // 1-40: telegraph, 41-80: stomping, 81: projectile
        public final RaidZoglinEntity raidZoglin;
        public final Player targetPlayer;
        private boolean complete = false;

        public RaidZoglinProjectileSequenceState(RaidZoglinEntity raidZoglin, Player targetPlayer) {
            this.raidZoglin = raidZoglin;
            this.targetPlayer = targetPlayer;
        }

        public void incrementStep() { currentStep++; }
        public void forceComplete() { complete = true; }
        /**
         * The throw step calls forceComplete itself; the count check ends the sequence at 81 in
         * any case.
         */
        public boolean isComplete() { return complete || currentStep >= totalSteps; }
    }

    /**
     * Ground Slam Attack - siege mode under Raid Zoglin
     * 240-tick sequence: 2-second lock-in, 2-second charge, then 8-second fixed position siege
     */
    static void processRaidZoglinSlamSequence(Player player, RaidZoglinSlamSequenceState state) {
        // Ends early for the same reasons as the other raid attacks; the player argument is only
        // used to find the level.
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null || state.raidZoglin == null || !state.raidZoglin.m_6084_()) {
            state.forceComplete();
            return;
        }

        RaidZoglinEntity zoglin = state.raidZoglin;
        // The target comes from the boss's own m_5448_() each step rather than from the state, so
        // a change of target mid-sequence redirects the lock.
        Player target = (Player) zoglin.m_5448_();

        if (target == null || !target.m_6084_()) {
            state.forceComplete();
            return;
        }

        // Stepping happens after the guards, so an aborted slam never reaches the siege phase.
        state.incrementStep();

        // Phase 1: Lock-in (Ticks 1-40)
        if (state.currentStep <= 40) {
            // Remain stationary
            zoglin.m_21573_().m_26573_();
            zoglin.m_20256_(Vec3.f_82478_);

            // At tick 20, capture target position for charge
            if (state.currentStep == 20) {
                // The charge destination is fixed at step 20, as in the charge attack.
                state.targetPosition = target.m_20182_();
            }

            if (state.currentStep % 8 == 0) {
                // Ring pulse outward from the zoglin
                EffectCreationFactory.createParticleRing(
                        level,
                        zoglin.m_20182_().m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123745_,
                        4.0f,
                        16,
                        0.2);
            }

            // Marker at target slam position
            if (state.currentStep % 6 == 0 && state.targetPosition != null) {
                // From step 24 (24, 30, 36) a larger ring, a burst and eight chips mark where the
                // siege will take place.
                BlockPos targetPos = new BlockPos(state.targetPosition);

                // Ring at target slam position indicating where the siege will occur
                EffectCreationFactory.createParticleRing(
                        level,
                        state.targetPosition.m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123762_,
                        4.0f,
                        16,
                        0.2);

                // Burst around lock-in position
                EffectCreationFactory.createParticleExplosion(
                        level,
                        state.targetPosition.m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123762_,
                        8);

                // GROUND_CHIP ring radiating from target slam point
                CustomParticleGroup telegraphChips = new CustomParticleGroup(
                        ModParticles.GROUND_CHIP.get(), state.targetPosition.m_82520_(0, 0.1, 0));
                // Eight chips at 45-degree spacing, each with its own random radius.
                for (int ci = 0; ci < 8; ci++) {
                    double angle = 2 * Math.PI * ci / 8.0;
                    // Radius ranges from 0.5 up to but not including 4.0.
                    double radius = 0.5 + level.f_46441_.nextDouble() * 3.5;
                    CustomParticleGroup.CustomParticleGroupMember chip = telegraphChips.addParticleWithProperties(
                            new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
                    chip.setVelocity(new Vec3(
                            Math.cos(angle) * 0.15,
                            0.15 + level.f_46441_.nextDouble() * 0.25,
                            Math.sin(angle) * 0.15
                    ));
                    chip.setLifetime(15 + level.f_46441_.nextInt(10));
                }
                // Same 64-block NEAR send as the charge attack, centred on the locked point.
                net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.send(net.minecraftforge.network.PacketDistributor.NEAR.with(() ->
                    new net.minecraftforge.network.PacketDistributor.TargetPoint(
                        state.targetPosition.f_82479_, state.targetPosition.f_82480_, state.targetPosition.f_82481_,
                        64.0, level.m_46472_())), new net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket(telegraphChips));
            }
        }

        // Phase 2: Charge (Ticks 41-80) - Move to target position
        if (state.currentStep >= 41 && state.currentStep <= 80) {
            // Charge toward locked-in target position
            if (state.currentStep == 41) {
                // Launch toward the coordinates defined in lock-in
                Vec3 direction = state.targetPosition.m_82546_(zoglin.m_20182_()).m_82541_();
                // Launch speed 1.5 toward the locked point; it is re-aimed on each later charge
                // step.
                double chargeSpeed = 1.5;
                zoglin.m_20256_(direction.m_82490_(chargeSpeed));

                // Charge start sound
                level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_12593_, net.minecraft.sounds.SoundSource.HOSTILE, 2.0f, 0.8f);
            }

            // Check distance to locked position for early completion
            double distanceToTarget = zoglin.m_20182_().m_82554_(state.targetPosition);
            // Arriving within 2 blocks jumps the counter to 80, so the next step is 81 and the
            // siege starts early; the siege then still runs its full 160 steps.
            if (distanceToTarget <= 2.0) {
                // Skip to slam phase after reaching target
                state.currentStep = 80;
            } else {
                // Continue moving toward locked position
                Vec3 direction = state.targetPosition.m_82546_(zoglin.m_20182_()).m_82541_();
                double chargeSpeed = 1.5;
                zoglin.m_20256_(direction.m_82490_(chargeSpeed));
            }

            // Charge trail
            if (state.currentStep % 2 == 0) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123745_,
                        2);
            }
        }

        // Phase 3: Siege (Ticks 81-240) - Fix position and slam every 20 ticks
        if (state.currentStep >= 81 && state.currentStep <= 240) {
            // Record the position on entering the siege phase
            if (state.currentStep == 81) {
                // The siege anchor is wherever the boss is when step 81 begins, which can fall
                // short of the locked point if the charge ran out of time.
                state.fixedSlamPosition = zoglin.m_20182_();
            }

            // Enforce position throughout slam phase
            if (state.currentStep % 2 == 0) {
                // Every other step the boss is moved back to the anchor with m_6021_, so knockback
                // or pathing cannot drag the siege away.
                zoglin.m_6021_(state.fixedSlamPosition.f_82479_, state.fixedSlamPosition.f_82480_, state.fixedSlamPosition.f_82481_);
            }

            // Slam every 20 ticks during the 160-tick siege
            if ((state.currentStep - 80) % 20 == 1) {  // +1 to account for entry at 81
                // Crater deformation at fixed position
                Vec3 slamPos = state.fixedSlamPosition;
                // (step - 80) % 20 == 1 holds at steps 81, 101, 121, 141, 161, 181, 201 and 221,
                // giving eight slams.
                BlockPos slamBlockPos = new BlockPos(slamPos);
                // Each slam calls createCraterEffect at the anchor with 12 and 4 as its size
                // arguments.
                EffectCreationFactory.createCraterEffect(
                        level,
                        slamBlockPos,
                        12,
                        4);

                // Find players within 15-block radius for damage
                List<Player> nearbyPlayers = level.m_6443_(Player.class,
                        new AABB(slamPos.f_82479_ - 15.0, slamPos.f_82480_ - 15.0, slamPos.f_82481_ - 15.0,
                                slamPos.f_82479_ + 15.0, slamPos.f_82480_ + 15.0, slamPos.f_82481_ + 15.0),
                        LivingEntity::m_6084_);

                // The box query is a cube of half-width 15; the distance test below trims it to a
                // sphere, so corner players are left out.
                for (Player nearbyPlayer : nearbyPlayers) {
                    double distance = nearbyPlayer.m_20182_().m_82554_(slamPos);
                    // Damage falls off linearly: at distance 0 it is 25, at 6 it is 25 × (1 − 0.4)
                    // = 15, and at 15 it is 0.
                    if (distance <= 15.0) {
                        // Deal 25 damage with distance falloff
                        float damage = (float) (25.0 * (1.0 - (distance / 15.0)));
                        // The source is built from the boss, the same as in the charge impact.
                        nearbyPlayer.m_6469_(DamageSource.m_19370_(zoglin), damage);

                        // Apply knockback away from the slam center
                        Vec3 knockback = nearbyPlayer.m_20182_().m_82546_(slamPos).m_82541_().m_82490_(1.2);
                        // Knockback is 1.2 along the direction away from the anchor plus 0.6
                        // upward, stronger upward than the charge impact's 0.3.
                        nearbyPlayer.m_20256_(knockback.m_82520_(0, 0.6, 0));
                    }
                }

                level.m_6263_(null, slamPos.f_82479_, slamPos.f_82480_, slamPos.f_82481_,
                        SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.8f);
            }

            // Continuous tremor particles during the siege
            if (state.currentStep % 4 == 0) {
                EffectCreationFactory.createParticleRing(
                        level,
                        state.fixedSlamPosition.m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123797_,
                        4.0f,
                        12,
                        0.1);
            }
        }

        // Complete sequence after 240 ticks
        if (state.currentStep >= 240) {
            // Step 240 runs the siege block above first, then ends the sequence here.
            state.forceComplete();
        }
    }

    /**
     * Projectile Attack - telegraphed ticked sequence
     * 81-tick duration: 40t telegraph, 40t stomping, 1t projectile throw
     */
    static void processRaidZoglinProjectileSequence(Player player, RaidZoglinProjectileSequenceState state) {
        // Guards match the stare and charge attacks; the target comes from the state, not the
        // boss.
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null || state.raidZoglin == null || !state.raidZoglin.m_6084_()) {
            state.forceComplete();
            return;
        }

        RaidZoglinEntity zoglin = state.raidZoglin;
        Player target = state.targetPlayer;

        if (target == null || !target.m_6084_()) {
            state.forceComplete();
            return;
        }

        // Incremented after the guards, so phases are chosen by steps 1 to 81.
        state.incrementStep();

        // Always maintain stillness
        zoglin.m_21573_().m_26573_();
        // The boss is frozen on every step of this attack, including the throw step.
        zoglin.m_20256_(Vec3.f_82478_);

        // Phase 1: Pre-attack telegraph (1-40 ticks)
        if (state.currentStep >= 1 && state.currentStep <= 40) {
            // The lock-on ring and sound play only once, on the first step.
            if (state.currentStep == 1) {
                // Lock-on initiation
                EffectCreationFactory.createParticleRing(
                        level,
                        zoglin.m_20182_(),
                        ParticleTypes.f_123762_,
                        3.0f,
                        12,
                        0.5);
                level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                        SoundEvents.f_12593_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 0.8f);
            }

            // Small bursts on steps 8, 16, 24, 32 and 40 during the telegraph.
            if (state.currentStep % 8 == 0) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123762_,
                        2);
            }
        }

        // Stomping Phase (41-80 ticks)
        else if (state.currentStep >= 41 && state.currentStep <= 80) {
            // Read once per stomp step and used for the crater one block below the boss.
            BlockPos zoglinPos = zoglin.m_142538_();

            // Chip bursts on every fourth step from 44 to 80.
            if (state.currentStep % 4 == 0) {
                // GROUND_CHIP burst around the zoglin
                CustomParticleGroup projChips = new CustomParticleGroup(
                        ModParticles.GROUND_CHIP.get(), zoglin.m_20182_().m_82520_(0, 0.1, 0));
                for (int ci = 0; ci < 5; ci++) {
                    // Unlike the other chip bursts, angles here are random, and each axis offset
                    // uses its own random scale up to 2.0.
                    double angle = level.f_46441_.nextDouble() * Math.PI * 2;
                    CustomParticleGroup.CustomParticleGroupMember chip = projChips.addParticleWithProperties(
                            new Vec3(Math.cos(angle) * level.f_46441_.nextDouble() * 2.0, 0, Math.sin(angle) * level.f_46441_.nextDouble() * 2.0));
                    chip.setVelocity(new Vec3(
                            Math.cos(angle) * 0.1,
                            0.1 + level.f_46441_.nextDouble() * 0.2,
                            Math.sin(angle) * 0.1
                    ));
                    chip.setLifetime(12 + level.f_46441_.nextInt(8));
                }
                net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.send(net.minecraftforge.network.PacketDistributor.NEAR.with(() ->
                    new net.minecraftforge.network.PacketDistributor.TargetPoint(
                        zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(), 64.0, level.m_46472_())),
                        new net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket(projChips));
            }

            // Small crater pits during stomping
            if (state.currentStep % 6 == 0) {
                // Small crater below the boss on steps 42, 48, 54, 60, 66, 72 and 78.
                EffectCreationFactory.createCraterEffect(
                        level,
                        zoglinPos.m_7495_(),
                        2,
                        6);
            }

            // One-particle puff on steps 50, 60, 70 and 80.
            if (state.currentStep % 10 == 0) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        zoglin.m_20182_().m_82520_(0, 0.1, 0),
                        ParticleTypes.f_123813_,
                        1);
            }
        }

        // Phase 3: Projectile Throw (Tick 81)
        else if (state.currentStep == 81) {
            // The throw step runs once, at step 81; the projectile is built from the block below
            // this position.
            BlockPos zoglinPos = zoglin.m_142538_();

            // GROUND_CHIP explosion of terrain blocks at zoglin's feet
            CustomParticleGroup throwChips = new CustomParticleGroup(
                    ModParticles.GROUND_CHIP.get(), zoglin.m_20182_().m_82520_(0, 0.1, 0));
            // Ten chips with random angles and a radius from 0.5 up to 3.5, thrown faster than the
            // stomping chips.
            for (int ci = 0; ci < 10; ci++) {
                double angle = level.f_46441_.nextDouble() * Math.PI * 2;
                double radius = 0.5 + level.f_46441_.nextDouble() * 3.0;
                CustomParticleGroup.CustomParticleGroupMember chip = throwChips.addParticleWithProperties(
                        new Vec3(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
                chip.setVelocity(new Vec3(
                        Math.cos(angle) * 0.2,
                        0.2 + level.f_46441_.nextDouble() * 0.3,
                        Math.sin(angle) * 0.2
                ));
                chip.setLifetime(15 + level.f_46441_.nextInt(10));
            }
            net.eltario.familiarsreimaginedapi.network.ModNetworking.INSTANCE.send(net.minecraftforge.network.PacketDistributor.NEAR.with(() ->
                new net.minecraftforge.network.PacketDistributor.TargetPoint(
                    zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(), 64.0, level.m_46472_())),
                    new net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket(throwChips));

            EffectCreationFactory.createCraterEffect(
                    level,
                    zoglinPos.m_7495_(),
                    3,
                    10);

            EffectCreationFactory.createParticleExplosion(
                    level,
                    zoglin.m_20182_().m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123813_,
                    3);


            // Throw projectile at target's position
            Vec3 zoglinThrowPos = zoglin.m_20182_().m_82520_(0, 1.5, 0); // Spawn from upper torso

            // Target the player's current position directly
            Vec3 targetPos = target.m_20182_();

            // Calculate throw direction
            Vec3 throwDirection = targetPos.m_82546_(zoglinThrowPos).m_82541_();

            // Check for obstructions
            BlockPos spawnBlockPos = new BlockPos(
                    zoglinThrowPos.f_82479_, zoglinThrowPos.f_82480_, zoglinThrowPos.f_82481_);
            // If the block at the throw point, 1.5 above the boss, passes the m_60804_ check, the
            // sequence ends with no projectile; the chips, crater and puff above have already
            // played.
            if (level.m_8055_(spawnBlockPos).m_60804_(level, spawnBlockPos)) {
                state.forceComplete();
                return;
            }

            // Create and configure projectile from the block under the zoglin
            RaidHoglinProjectile projectile = new RaidHoglinProjectile(level, zoglin,
                    level.m_8055_(zoglin.m_142538_().m_7495_()));
            // The projectile starts 1.5 blocks above the boss's feet.
            projectile.m_6034_(zoglinThrowPos.f_82479_, zoglinThrowPos.f_82480_, zoglinThrowPos.f_82481_);

            // Speed scales with distance
            double distance = zoglinThrowPos.m_82554_(targetPos);
            // Horizontal speed is 5% of the distance, held between 0.8 and 2.0: 10 blocks gives
            // 0.5, raised to 0.8; 30 gives 1.5; 50 gives 2.5, capped at 2.0.
            double velocity = Math.max(0.8, Math.min(2.0, distance * 0.05));
            // Vertical speed grows without a cap: 10 blocks gives 0.6, 30 gives 1.0, 50 gives 1.4.
            double yVelocity = 0.4 + (distance * 0.02); // Add arc for distance

            // Only the X and Z parts of the unit direction are used; its Y part is replaced by
            // yVelocity, so the throw always arcs upward.
            projectile.m_20334_(
                    throwDirection.f_82479_ * velocity,
                    yVelocity,
                    throwDirection.f_82481_ * velocity
            );

            // Added before the release burst and sound, which play at the throw point afterwards.
            level.m_7967_(projectile);

            // Release burst effect at throw point
            EffectCreationFactory.createParticleExplosion(
                    level,
                    zoglinThrowPos,
                    ParticleTypes.f_123813_,
                    5);

            // Throw sound
            level.m_6263_(null, zoglin.m_20185_(), zoglin.m_20186_(), zoglin.m_20189_(),
                    SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.HOSTILE, 1.0f, 1.2f);

            // Complete sequence
            state.forceComplete();
        }
    }

    /**
     * Replace the zoglin with the raid boss
     */
    private static void transformToBossZoglin(net.minecraft.server.level.ServerLevel level, Zoglin zoglin, Player player) {
        // Position and yaw are read before the zoglin is removed so the boss can take its place.
        Vec3 position = zoglin.m_20182_();
        float yRot = zoglin.m_146908_();
        // The original zoglin is removed before the boss is created.
        zoglin.m_146870_();

        // The boss is a new entity; only position and yaw carry over from the zoglin.
        RaidZoglinEntity raidBoss = new RaidZoglinEntity(ModEntityTypes.RAID_ZOGLIN_ENTITY.get(), level);
        raidBoss.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        raidBoss.m_146922_(yRot);
        // The yaw is applied with m_146922_ and also written to f_19859_, both with the same
        // value.
        raidBoss.f_19859_ = yRot;

        // Owner is set before initializeBossEncounter, so initialisation can use it.
        raidBoss.setOwner(player.m_142081_());
        raidBoss.initializeBossEncounter();

        // Make them aggressive toward the player
        raidBoss.m_6710_(player);

        // The boss joins the level after its owner and target are set.
        level.m_7967_(raidBoss);

        // Dramatic effects for boss transformation
        EffectCreationFactory.createParticleExplosion(level, position.m_82520_(0, 2, 0),
                                                      ParticleTypes.f_123813_, 1);

        EffectCreationFactory.createParticleRing(level, position.m_82520_(0, 1, 0),
                                                 ParticleTypes.f_123756_, 8.0f, 32, 0.5);

        // Expanding rings
        for (int i = 1; i <= 3; i++) {
            // Three rings whose radius and count grow together: i = 1 gives radius 3 with 12
            // particles, i = 3 gives radius 9 with 36.
            EffectCreationFactory.createParticleRing(level, position.m_82520_(0, 0.5, 0),
                                                     ParticleTypes.f_123745_, i * 3.0f, i * 12, 0.2);
        }

        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                        SoundEvents.f_12563_, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 0.4f);

        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                        SoundEvents.f_12593_,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.6f);

        MethodCreationFactory.displayPlayerMessage(player, "The colossal Infernal Raid Zoglin awakens! Prepare for an epic battle!",
                                                   ChatFormatting.DARK_RED);
    }

    /**
     * Drop special loot for boss defeat
     */
    private static void spawnBossLoot(net.minecraft.server.level.ServerLevel level, Vec3 position) {
        // Random counts use nextInt(n), which returns 0 to n − 1: the stacks hold 2–3, 1, 1–2,
        // 3–5, 8–15 and 16–31 items.
        List<ItemStack> loot = List.of(
                new ItemStack(Items.f_42419_, 2 + level.f_46441_.nextInt(2)),
                new ItemStack(Items.f_42686_, 1),
                new ItemStack(Items.f_42792_, 1 + level.f_46441_.nextInt(2)),
                new ItemStack(Items.f_42754_, 3 + level.f_46441_.nextInt(3)),
                new ItemStack(Items.f_42049_, 8 + level.f_46441_.nextInt(8)),
                new ItemStack(Items.f_42755_, 16 + level.f_46441_.nextInt(16))
        );

        // Each stack becomes its own item entity so the drops scatter.
        for (ItemStack item : loot) {
            // Items land within one block of the boss's position in X and Z and half a block above
            // it.
            net.minecraft.world.entity.item.ItemEntity itemEntity =
                    new net.minecraft.world.entity.item.ItemEntity(level,
                                                                   position.f_82479_ + (level.f_46441_.nextDouble() - 0.5) * 2,
                                                                   position.f_82480_ + 0.5,
                                                                   position.f_82481_ + (level.f_46441_.nextDouble() - 0.5) * 2,
                                                                   item);
            level.m_7967_(itemEntity);
        }

        // Particle explosion for boss death
        EffectCreationFactory.createParticleExplosion(level, position, ParticleTypes.f_123808_, 15);
    }

}
