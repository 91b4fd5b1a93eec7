/*
 * Defines the witch familiar. It registers the familiar and a per-player "witchSummon" sequence
 * callback. It unlocks through a quest where the player uses a held Items.f_42589_ on witches five
 * times, and it adds a hotkey ability that summons a temporary witch who hands the caster three
 * random potions. brewmastersGift builds the potion list and calls startWitchSummonSequence, which
 * stores a WitchSummonState in FamiliarSequenceProcessor.activeSequences under the caster's UUID.
 * The callback registered in register() runs processWitchSummon, which advances that state one
 * step per call through appear, brew, throw and disappear phases and removes the entry once
 * totalSteps is reached. The "witchSummon" key names the callback, the stored state and the entry
 * that gets removed, so all three uses must stay identical.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_witch", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarWitch {
    /**
     * Scale and vertical offset handed to RegisterFamiliarEvent as the familiar's menu scale and y
     * offset.
     */
    private static final float MENU_SCALE = 26.0f;
    private static final int MENU_Y_OFFSET = 80;
    /**
     * Shared ID for the registration event and the ritual transformation in covenInitiation, so
     * both refer to the same familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_witch");

    /**
     * Packed RGB colour (0x663399), used for the marker effect and the ability formatting
     * annotations.
     */
    private static final int ABILITY_COLOR = 6697881;

    /**
     * Posts the registration event on the mod event bus and registers the sequence callback; the
     * sequence part must be registered before startWitchSummonSequence stores any state under
     * "witchSummon".
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_WITCH_ENTITY, // EntityType<T> entityType - passed directly
                "Hexa, Mistress of the Arcane", // String displayName
                FamiliarRarity.UNCOMMON, // FamiliarRarity rarity
                MENU_SCALE, // float menuScale
                MENU_Y_OFFSET, // int yOffset
                "Minecraft Pack", // String packName
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_witch.png")), // List<ResourceLocation> spritePaths
                // String loreKey - points to the translation file
                "familiar.familiarsminecraftpack.FamiliarWitch.description"
        ));

        // The callback returns false for any state that is not a WitchSummonState; otherwise it
        // advances one step and returns true while steps remain, so the return value reports
        // whether the sequence is still running.
        FamiliarSequenceProcessor.registerSequence("witchSummon", (player, state) -> {
            if (!(state instanceof WitchSummonState)) return false;
            processWitchSummon(player, (WitchSummonState) state);
            return !((WitchSummonState) state).isComplete();
        });
    }

    /**
     * Registered through the deferred MOB_EFFECTS register; its id "brewmasters_gift" must match
     * the potionEffect string on brewMastersGiftVisual.
     */
    public static final RegistryObject<MobEffect> BREWMASTERS_GIFT = ModEffects.MOB_EFFECTS.register("brewmasters_gift",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/brewmasters_gift.png"),
                    ABILITY_COLOR
            ));

    /**
     * Quest key passed to every FamiliarDataFactory call and to the ritual helper; changing it
     * splits stored progress from the checks.
     */
    private static final String QUEST_NAME = "covenInitiation";
    private static final int COVEN_INITIATION_TARGET = 5;
    private static final int QUEST_COLOR = 0x993399;
    private static final String CUSTOM_MESSAGE = "{Name} has accepted your offering, binding you to the arcane!";
    private static final int BREWMASTERS_GIFT_COOLDOWN = 600;
    /**
     * Number of potions given per summon; it sizes potionIndexes and potionsGiven and bounds the
     * throw loop.
     */
    private static final int POTIONS_TO_GIVE = 3;
    /**
     * Distance used for the raycast that picks where the summoned witch stands.
     */
    private static final double WITCH_SPAWN_DISTANCE = 3.0;
    private static final String TEMP_WITCH_NAME = "Hexa";

    /**
     * Each right-click on a witch with the required item in hand counts as one offering; after
     * five, the ritual helper transforms the clicked witch into the familiar.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = COVEN_INITIATION_TARGET)
    @SubscribeEvent
    public static void covenInitiation(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // Stops before any item is consumed when the preemptive quest checks fail.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (event.getTarget() instanceof Witch witch) {
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Only a held stack matching Items.f_42589_ goes on; any other item leaves the
            // interaction untouched.
            if (!heldItem.m_150930_(Items.f_42589_)) return;

            // The item is consumed before the tracker call, so it is taken whether or not the
            // tracker reports an update.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, COVEN_INITIATION_TARGET);
            // Particles appear only when progress actually moved, centred half a block above the
            // witch's position.
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                            witch.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123771_, 8);
                }
            }

            // Progress is re-read rather than taken from the tracker result, so a player already
            // at or above 5 reaches the transformation on any later offering.
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (progress >= COVEN_INITIATION_TARGET) {
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player, witch, QUEST_NAME, COVEN_INITIATION_TARGET,
                        "RitualWitch", FAMILIAR_ID, ParticleTypes.f_123808_, SoundEvents.f_12548_,
                        "{Name} has accepted your offering, binding you to the arcane!");
            }
        }
    }

    /**
     * Hotkey ability in slot 1 with a 600-tick cooldown; it picks a spot in front of the player
     * and starts the summon sequence there, and the sequence then hands over three potions.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "hotkey", cooldown = BREWMASTERS_GIFT_COOLDOWN)
    @LinkedAbilities(primed = "brewMastersGiftVisual")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void brewmastersGift(Player player) {
        // Uses the same ability key as brewMastersGiftVisual and the cooldown lookup there.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brewmastersGift")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A null server level ends the ability before any sequence state is created.
        if (serverLevel == null) return;

        // Sixteen choices: the first eight are built on Items.f_42589_ and the last eight on
        // Items.f_42736_, and each of the three throws draws its index from this array
        // independently.
        ItemStack[] potionOptions = {
                // Regular potions
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43623_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43587_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43590_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43612_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43610_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43605_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43621_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43603_),
                // Splash potions
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43587_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43590_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43612_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43582_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43584_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43615_),
                PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43593_)
        };

        // The last two arguments are passed through to the raycast helper as given; the witch
        // stands at the hit point or its fallback.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, WITCH_SPAWN_DISTANCE, 3.0, 0.0);
        // Duration 120 is the sum of the four 20/20/60/20 phase lengths, matching the disappear
        // phase's final steps in processWitchSummon.
        startWitchSummonSequence(player, spawnPos, 20 + 20 + 60 + 20, TEMP_WITCH_NAME, potionOptions);
    }

    /**
     * Ticking visual ability that shows the marker effect while brewmastersGift is ready and hides
     * it while it is cooling down.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:brewmasters_gift", amplifier = 0, ticking = true)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void brewMastersGiftVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brewmastersGift")) return;
        // Runs the rest only on ticks accepted by shouldProcessTick with interval 5, so effect
        // changes can lag the cooldown by a few ticks.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "brewmastersGift");
        boolean hasEffect = player.m_21023_(BREWMASTERS_GIFT.get());

        // Only two of the four combinations act: ready without the effect adds it, cooling down
        // with it removes it, and the other two already match and are left alone.
        if (!isOnCooldown && !hasEffect) {
            // Integer.MAX_VALUE duration keeps the marker effectively permanent until the cooldown
            // branch removes it.
            EffectCreationFactory.applyPotionEffect(player, BREWMASTERS_GIFT.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BREWMASTERS_GIFT.get());
        }
    }

    /**
     * Creates the per-player map on first use and stores a fresh state under "witchSummon"; a
     * second call for the same player replaces the earlier state under that key.
     */
    public static void startWitchSummonSequence(Player player, Vec3 spawnPos, int duration, String witchName, ItemStack[] potionOptions) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        WitchSummonState state = new WitchSummonState(spawnPos, duration, player, witchName, potionOptions);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("witchSummon", state);
    }

    /**
     * Mutable progress for one summon: a step counter, the spawned witch, the potion indexes
     * rolled up front, and flags so each potion is handed over once.
     */
    public static class WitchSummonState {
        /**
         * Zero until the first processWitchSummon call, which increments before reading, so the
         * phases see steps 1 through totalSteps.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean witchSpawned = false;
        public Witch witch = null;
        public final String witchName;
        public final ItemStack[] potionOptions;
        /**
         * Indexes into potionOptions, fixed at construction; rolls are independent, so the same
         * potion can come up more than once.
         */
        public int[] potionIndexes = new int[POTIONS_TO_GIVE]; // Which potions to throw
        public boolean[] potionsGiven = new boolean[POTIONS_TO_GIVE]; // Track which potions have been given
        /**
         * Phase boundaries in steps: appear 1-20, brew 21-40, throw 41-100, disappear 101 onward.
         * totalSteps is set separately and must reach past disappearPhaseStart for the witch to
         * vanish.
         */
        public final int appearPhaseEnd = 20; // First 20 frames: appear & brew
        public final int brewPhaseEnd = 40;   // Next 20 frames: continue brewing
        public final int throwPhaseStart = 40; // Frame when potions start being thrown
        public final int throwPhaseEnd = 100;  // Next 60 frames: throw 3 potions
        public final int disappearPhaseStart = 100; // Frame when witch disappears

        /**
         * Rolls all potion indexes now with the caster's random, so later phases only read them;
         * an empty potionOptions makes nextInt(0) throw IllegalArgumentException here.
         */
        public WitchSummonState(Vec3 spawnPos, int totalSteps, Player caster, String witchName, ItemStack[] potionOptions) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.witchName = witchName;
            this.potionOptions = potionOptions;

            // Pre-generate which potions to throw
            Random rand = caster.m_21187_();
            for (int i = 0; i < POTIONS_TO_GIVE; i++) {
                potionIndexes[i] = rand.nextInt(potionOptions.length);
            }
        }

        /**
         * True once the counter reaches totalSteps; the callback in register() reports the
         * sequence as finished when this holds.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Advances the sequence one step and runs every phase block whose step range contains the new
     * value. Step 1 spawns the witch, and step totalSteps removes the witch and the sequence
     * entry.
     */
    static void processWitchSummon(Player player, WitchSummonState state) {
        // Assumes the player's level is a ServerLevel; the cast throws ClassCastException
        // otherwise.
        ServerLevel level = (ServerLevel) player.f_19853_;

        // Incrementing first makes the first call see step 1, which is what the spawn block checks
        // for.
        state.incrementStep();

        // Initialize witch and set up
        if (state.currentStep == 1) {
            Witch tempWitch = EntityType.f_20495_.m_20615_(level);
            // If creation returns null, the counter jumps to totalSteps so isComplete() holds and
            // the callback returns false; the early return skips the rest of this call.
            if (tempWitch == null) {
                state.currentStep = state.totalSteps;
                return;
            }

            tempWitch.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);
            tempWitch.m_6593_(new TextComponent(state.witchName));
            tempWitch.m_20340_(true);
            tempWitch.m_20331_(true);
            tempWitch.m_21530_();
            tempWitch.m_21557_(true);
            tempWitch.m_6842_(true); // Start invisible

            // The witch is configured before it is passed to m_7967_, and state.witch is recorded
            // only after that.
            level.m_7967_(tempWitch);
            state.witch = tempWitch;
            state.witchSpawned = true;
        }

        // Look at player during all phases
        if (state.witch != null && state.witch.m_6084_() && player.m_6084_()) {
            // Yaw comes from the horizontal offset: with the player directly +z of the witch (dx
            // 0, dz 1) atan2 gives 90 degrees and the yaw is 0; directly +x gives 0 - 90 = -90.
            double dx = player.m_20185_() - state.witch.m_20185_();
            double dz = player.m_20189_() - state.witch.m_20189_();
            float yRot = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
            state.witch.m_146922_(yRot);
            state.witch.m_5618_(yRot);
            state.witch.m_5616_(yRot);
            // The look target is raised above the player's position by m_20192_(), using the
            // witch's own m_8132_() as the second speed argument.
            state.witch.m_21563_().m_24950_(player.m_20185_(), player.m_20186_() + player.m_20192_(),
                    player.m_20189_(), 10.0F, state.witch.m_8132_());
        }

        // APPEAR & BREW PHASE (First 20 frames)
        if (state.currentStep > 0 && state.currentStep <= state.appearPhaseEnd) {
            int frame = state.currentStep;

            // Spawn scene particles with consistent accumulation
            int particleCount = 1 + frame / 2;
            level.m_8767_(ParticleTypes.f_123771_,
                    state.spawnPos.f_82479_,
                    state.spawnPos.f_82480_ + 1.0,
                    state.spawnPos.f_82481_,
                    particleCount, 0.4, 0.8, 0.4, 0.05);

            // Witch appearing effects
            if (frame == state.appearPhaseEnd / 2 && state.witch != null) {
                state.witch.m_6842_(false); // Witch becomes visible
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                        SoundEvents.f_12548_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }

            // Completion burst
            if (frame == state.appearPhaseEnd && state.witch != null) {
                level.m_8767_(ParticleTypes.f_123771_,
                        state.spawnPos.f_82479_, state.spawnPos.f_82480_ + 1.0, state.spawnPos.f_82481_,
                        20, 0.5, 1.0, 0.5, 0.05);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                        SoundEvents.f_12549_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
        }

        // BREW PHASE (Next 20 frames)
        if (state.currentStep > state.appearPhaseEnd && state.currentStep <= state.brewPhaseEnd) {
            // Frame runs 1-20 across steps 21-40, so the particles below fire on steps 24, 28, 32,
            // 36 and 40 and the sound on step 30.
            int frame = state.currentStep - state.appearPhaseEnd;

            // Consistent brewing particles
            if (frame % 4 == 0 && state.witch != null) {
                level.m_8767_(ParticleTypes.f_123772_,
                        state.witch.m_20185_(),
                        state.witch.m_20186_() + 0.2,
                        state.witch.m_20189_(),
                        5, 0.3, 0.1, 0.3, 0.01);
            }

            // Brewing sound at midpoint
            if (frame == 10 && state.witch != null) {
                level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(),
                        SoundEvents.f_11772_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
        }

        // THROW PHASE (Next 60 frames) - Throw 3 potions
        if (state.currentStep > state.throwPhaseStart && state.currentStep <= state.throwPhaseEnd) {
            // Frame runs 1-60 across steps 41-100.
            int frame = state.currentStep - state.throwPhaseStart;

            // Each potion gets a 20 frame slot: aim, throw, then 10 frames of flight
            for (int i = 0; i < POTIONS_TO_GIVE; i++) {
                // Each potion gets a 20-frame slot. For i = 1: aim at frame 20, throw at 25,
                // receive at 35, which are steps 60, 65 and 75; i = 0 throws at step 45 and i = 2
                // receives at step 95.
                int throwFrame = 5 + (i * 20); // Frame within the throw phase
                int receiveFrame = throwFrame + 10; // 10 frames flight time

                // Witch aims at player before throwing
                if (frame == throwFrame - 5 && !state.potionsGiven[i] && state.witch != null) {
                    if (player.m_6084_()) {
                        double dx = player.m_20185_() - state.witch.m_20185_();
                        double dz = player.m_20189_() - state.witch.m_20189_();
                        float yRot = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
                        state.witch.m_146922_(yRot);
                        state.witch.m_5618_(yRot);
                        state.witch.m_5616_(yRot);
                    }

                    // Charging particles
                    level.m_8767_(ParticleTypes.f_123771_,
                            state.witch.m_20185_(),
                            state.witch.m_20186_() + 2.0,
                            state.witch.m_20189_(),
                            5, 0.1, 0.1, 0.1, 0.01);
                }

                // Throw the potion
                if (frame == throwFrame && !state.potionsGiven[i] && state.witch != null) {
                    // Small hop as throw feedback
                    state.witch.m_20334_(0, 0.1, 0);
                    level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(),
                            SoundEvents.f_12553_, SoundSource.NEUTRAL, 1.0F,
                            0.8F + player.m_21187_().nextFloat() * 0.4F);

                    // Visual projectile path
                    Vec3 start = new Vec3(state.witch.m_20185_(), state.witch.m_20186_() + 1.5, state.witch.m_20189_());
                    Vec3 end = new Vec3(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());

                    // Create arc
                    Vec3 control = new Vec3(
                            (start.f_82479_ + end.f_82479_) / 2,
                            Math.max(start.f_82480_, end.f_82480_) + 2.0,
                            (start.f_82481_ + end.f_82481_) / 2
                    );

                    float t = 0;
                    float step = 0.1f;
                    // Ten samples at t = 0.1 ... 1.0; t = 0 (the start point) is never drawn, and
                    // the last sample lands on the end point.
                    for (int j = 0; j < 10; j++) {
                        t += step;
                        // Adding 0.1f ten times can overshoot 1.0 slightly in float, so t is
                        // clamped to keep the last sample on the end point.
                        if (t > 1.0f) t = 1.0f;

                        // Quadratic Bezier B(t) = (1-t)^2*start + 2(1-t)t*control + t^2*end; at t
                        // = 0.5 each weight is 0.25, 0.5, 0.25.
                        double x = (1 - t) * (1 - t) * start.f_82479_ + 2 * (1 - t) * t * control.f_82479_ + t * t * end.f_82479_;
                        double y = (1 - t) * (1 - t) * start.f_82480_ + 2 * (1 - t) * t * control.f_82480_ + t * t * end.f_82480_;
                        double z = (1 - t) * (1 - t) * start.f_82481_ + 2 * (1 - t) * t * control.f_82481_ + t * t * end.f_82481_;

                        level.m_8767_(ParticleTypes.f_123771_,
                                x, y, z,
                                1, 0.01, 0.01, 0.01, 0.0);
                    }
                }

                // Receive the potion
                if (frame == receiveFrame && !state.potionsGiven[i]) {
                    // Copies the stored option so the shared array entry is never handed out or
                    // changed, then forces a count of 1.
                    ItemStack randomPotion = state.potionOptions[state.potionIndexes[i]].m_41777_();
                    randomPotion.m_41764_(1);

                    // Give potion to player
                    if (!player.m_36356_(randomPotion)) {
                        player.m_36176_(randomPotion, false);
                    }

                    // Reception effects
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_12019_, SoundSource.PLAYERS, 0.5F,
                            1.0F + player.m_21187_().nextFloat() * 0.4F);

                    level.m_8767_(ParticleTypes.f_123771_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            8, 0.2, 0.2, 0.2, 0.01);

                    // Marking the slot prevents a second delivery for this index.
                    state.potionsGiven[i] = true;
                }
            }
        }

        // DISAPPEAR PHASE (Last 20 frames)
        if (state.currentStep > state.disappearPhaseStart) {
            // Frame runs from 1 at step 101; with totalSteps 120 it reaches 20 on the final step.
            int frame = state.currentStep - state.disappearPhaseStart;

            // Final glance at player
            if (frame == 1 && state.witch != null) {
                if (player.m_6084_()) {
                    double dx = player.m_20185_() - state.witch.m_20185_();
                    double dz = player.m_20189_() - state.witch.m_20189_();
                    float yRot = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
                    state.witch.m_146922_(yRot);
                    state.witch.m_5618_(yRot);
                    state.witch.m_5616_(yRot);
                }

                // These particles and the sound run on frame 1 even when the player is not alive;
                // only the turn depends on that check.
                level.m_8767_(ParticleTypes.f_123771_,
                        state.witch.m_20185_(), state.witch.m_20186_() + 2.0, state.witch.m_20189_(),
                        10, 0.2, 0.2, 0.2, 0.05);

                level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(),
                        SoundEvents.f_12548_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }

            // Disappear effects
            if (state.witch != null) {
                // Scene particles continue with consistent accumulation
                int particleCount = 1 + frame / 2;

                level.m_8767_(ParticleTypes.f_123771_,
                        state.witch.m_20185_(), state.witch.m_20186_() + 1.0, state.witch.m_20189_(),
                        particleCount, 0.4, 0.8, 0.4, 0.05);

                // Witch disappearing
                if (frame == 10) {
                    state.witch.m_6842_(true); // Make invisible
                }

                // Final vanishing poof
                if (frame == 19) {
                    level.m_8767_(ParticleTypes.f_123771_,
                            state.witch.m_20185_(), state.witch.m_20186_() + 1.0, state.witch.m_20189_(),
                            30, 0.6, 1.2, 0.6, 0.1);
                    level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(),
                            SoundEvents.f_12549_, SoundSource.NEUTRAL, 0.7F, 1.3F);

                    state.witch.m_142687_(Entity.RemovalReason.DISCARDED);
                    // Clearing the reference keeps the completion block from discarding the same
                    // witch again.
                    state.witch = null;
                }
            }
        }

        // Clean up if complete
        if (state.isComplete()) {
            if (state.witch != null) {
                state.witch.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            // Removes only the "witchSummon" entry, leaving the per-player map and any other
            // sequences stored in it in place.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("witchSummon");
        }
    }
}
