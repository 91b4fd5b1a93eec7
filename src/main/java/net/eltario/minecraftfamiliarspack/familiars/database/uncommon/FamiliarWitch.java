/*
 * Registers a witch familiar with the ritual system and implements its quest and its hotkey
 * ability. The quest fires when a player interacts with a Witch: progress is tracked and drawn
 * with particles, and once the target is reached the held item is consumed and the witch is handed
 * to RitualCreationUtil for transformation. The ability builds a pool of potion stacks and stores
 * a WitchSummonState for the player in FamiliarEffectRegistration.activeEffects under
 * "witchSummon". The processor installed by register then calls processWitchSummon once per
 * invocation, advancing one step through appear, brew, throw and disappear phases until the state
 * is complete. brewMastersGiftVisual separately keeps a marker effect in step with the ability's
 * cooldown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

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
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarWitch {

    /**
     * Must run for the familiar to exist in rituals and for summon states to advance; without the
     * processor below, states stored by startWitchSummonSequence are never stepped.
     */
    public static void register() {
        // Register familiar for rituals
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The ResourceLocation posted here is the same id as FAMILIAR_ID, which the quest passes
        // on when transforming the witch, so the two must stay equal.
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_witch"),
            ModEntityTypes.FAMILIAR_WITCH_ENTITY,
            "Hexa, Mistress of the Arcane",
            FamiliarRarity.UNCOMMON,
            26f,
            80,
            "Minecraft Pack",
            List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_witch.png")),
            "familiar.minecraftfamiliarspack.FamiliarWitch.description"
        ));
        // The processor returns true while the effect should keep running: false for any state
        // that is not a WitchSummonState, and false after the step that makes isComplete() true.
        FamiliarEffectRegistration.registerEffectProcessor("witchSummon", (player, state) -> {
            if (!(state instanceof WitchSummonState)) return false;
            processWitchSummon(player, (WitchSummonState) state);
            return !((WitchSummonState) state).isComplete();
        });
    }
    /**
     * Marker effect with no behaviour of its own; brewMastersGiftVisual applies it while the
     * ability is off cooldown and removes it while on cooldown.
     */
    public static final RegistryObject<MobEffect> BREWMASTERS_GIFT = ModEffects.MOB_EFFECTS.register("brewmasters_gift", () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x663399, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/brewmasters_gift.png"), 0x663399));
    private static final String COVEN_INITIATION_STRING = "Potion Offering";
    private static final int QUEST_COLOR = 0x993399;
    /**
     * With a target of 1, a single successful offering completes the quest.
     */
    private static final int COVEN_INITIATION_TARGET = 1; 
    private static final String QUEST_NAME = "covenInitiation";
    private static final net.minecraft.resources.ResourceLocation FAMILIAR_ID = new net.minecraft.resources.ResourceLocation("minecraftfamiliarspack", "familiar_witch");
    /**
     * Passed unchanged to RitualCreationUtil, which receives the {Name} placeholder as written.
     */
    private static final String CUSTOM_MESSAGE = "{Name} has accepted your offering, binding you to the arcane!";
    private static final String BREWMASTERS_GIFT_STRING = "3 Random Potions";
    private static final int BREWMASTERS_GIFT_COLOR = 0x663399;
    private static final int BREWMASTERS_GIFT_COOLDOWN = 1200;
    /**
     * Sizes both per-summon arrays and the throw loop. Throw frames are 5 + 20i and receive frames
     * 10 later, inside a 60-frame throw phase: with 3 potions receipt lands on frames 15, 35 and
     * 55, but a fourth would need frame 75, which is never reached.
     */
    private static final int POTIONS_TO_GIVE = 3;
    /**
     * Used as both the first and second distance argument of the raycast helper.
     */
    private static final double WITCH_SPAWN_DISTANCE = 3.0;
    private static final String TEMP_WITCH_NAME = "Hexa";

    @QuestCategory(value = "giveQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = COVEN_INITIATION_TARGET, currentInt = 0, targetString = COVEN_INITIATION_STRING)
    @SubscribeEvent
    public static void covenInitiation(PlayerInteractEvent.EntityInteract event) {

        Player player = event.getPlayer();
        // Stops before any checks on the target or item when the shared quest preconditions fail
        // for this player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }
        // The pattern match both filters out non-witch targets and binds the witch used for
        // particles and transformation.
        if (!(event.getTarget() instanceof Witch witchToOffer)) {
            return;
        }
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Only one item type counts as an offering; any other held stack leaves the event ignored.
        if (!heldItem.m_150930_(Items.f_42589_)) {
            return;
        }
        // Adds 1 toward the target; particles are drawn only when the tracker reports that
        // progress actually changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, COVEN_INITIATION_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Both endpoints are offset by (0, 1.0, 0) before the explosion at the witch and
                // the line from player to witch are drawn.
                Vec3 playerPos = player.m_20182_().m_82520_(0, 1.0, 0);
                Vec3 witchPos = witchToOffer.m_20182_().m_82520_(0, 1.0, 0);
                EffectCreationFactory.createParticleExplosion(serverLevel, witchPos, ParticleTypes.f_123771_, 15);
                EffectCreationFactory.createParticleLine(serverLevel, playerPos, witchPos, ParticleTypes.f_123809_, 12);
            }
        }

        // Progress is read back rather than relying on progressUpdated, so the offering is
        // consumed and the transformation attempted whenever stored progress is already at target,
        // including on the interaction that reached it.
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (progress >= COVEN_INITIATION_TARGET) {
            // The item is taken before the transformation call, so one offering is consumed per
            // completing interaction.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                witchToOffer,
                QUEST_NAME,
                COVEN_INITIATION_TARGET,
                "RitualWitch",
                FAMILIAR_ID,
                ParticleTypes.f_123808_,
                SoundEvents.f_12548_,
                CUSTOM_MESSAGE
            );
        }
    }

    /**
     * Hotkey ability; its cooldown constant is shared with the annotation, and it is linked to
     * brewMastersGiftVisual as the primed indicator.
     */
    @AbilityCategory(value = "hotkey", cooldown = BREWMASTERS_GIFT_COOLDOWN)
    @LinkedAbilities(primed = "brewMastersGiftVisual")
    @AbilityFormat(targetString = BREWMASTERS_GIFT_STRING, color = BREWMASTERS_GIFT_COLOR)
    public static void brewmastersGift(Player player) {

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brewmastersGift")) {
            return;
        }
        
        // Without a server level nothing is summoned and the method simply returns.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }
        
        // Sixteen templates: the first eight use one container item and the last eight another,
        // each paired with a potion. WitchSummonState picks three indexes from 0 to 15
        // independently, so the same potion can be given more than once.
        ItemStack[] potionOptions = {
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43623_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43587_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43590_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43612_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43610_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43605_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43621_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43603_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43623_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43587_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43590_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43612_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43582_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43584_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43615_),
            PotionUtils.m_43549_(new ItemStack(Items.f_42736_), Potions.f_43593_)
        };
        
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, WITCH_SPAWN_DISTANCE, WITCH_SPAWN_DISTANCE, 0);
        // 120 becomes totalSteps: appear 1–20, brew 21–40, throw 41–100, disappear 101–120, with
        // the witch removed at step 119 and the state finished at step 120.
        int duration = 120;
        startWitchSummonSequence(player, spawnPos, duration, TEMP_WITCH_NAME, potionOptions);
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:brewmasters_gift", ticking = true)
    @AbilityFormat(targetString = BREWMASTERS_GIFT_STRING, color = BREWMASTERS_GIFT_COLOR)
    
    public static void brewMastersGiftVisual(Player player) {
        // Uses the same check key as the hotkey ability, so the indicator only runs when that
        // ability would be allowed.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "brewmastersGift")) {
            return;
        }
        // Throttles the sync below through the shared tick helper with an interval argument of 5.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "brewmastersGift");
        boolean hasEffect = player.m_21023_(BREWMASTERS_GIFT.get());
        // Only two of the four combinations act: ready without the marker applies it with
        // Integer.MAX_VALUE duration and amplifier 0, and on cooldown with the marker removes it.
        // The other two are left alone, so the effect is not reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, BREWMASTERS_GIFT.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BREWMASTERS_GIFT.get());
        }
    }

    /**
     * Creates the per-player map on first use. Storing under the fixed key "witchSummon" means a
     * new call replaces any earlier state for the same player rather than running alongside it.
     */
    public static void startWitchSummonSequence(Player player, Vec3 spawnPos, int duration, String witchName, ItemStack[] potionOptions) {
        java.util.UUID playerUUID = player.m_142081_();
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new java.util.HashMap<>());
        }
        
        WitchSummonState state = new WitchSummonState(spawnPos, duration, player, witchName, potionOptions);
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("witchSummon", state);
    }

    /**
     * Mutable per-summon progress shared between startWitchSummonSequence and processWitchSummon;
     * currentStep counts processor calls, and the phase fields below map step ranges to behaviour.
     */
    public static class WitchSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean witchSpawned = false;
        /**
         * Set on step 1 and cleared when the witch is discarded at disappear frame 19; most phase
         * code checks it for null.
         */
        public Witch witch = null;
        public final String witchName;
        public final ItemStack[] potionOptions;
        /**
         * Fixed at construction, so the three potions are decided before the witch appears.
         */
        public int[] potionIndexes = new int[POTIONS_TO_GIVE];
        /**
         * Each flag turns true at that potion's receive frame, and all throw steps for that potion
         * are skipped afterwards.
         */
        public boolean[] potionsGiven = new boolean[POTIONS_TO_GIVE];
        
        public final int appearPhaseEnd = 20;
        public final int brewPhaseEnd = 40;
        /**
         * Equal to brewPhaseEnd, and the phase tests use strict > on the start, so brew ends at
         * step 40 and throwing begins at 41 with no overlap.
         */
        public final int throwPhaseStart = 40;
        public final int throwPhaseEnd = 100;
        public final int disappearPhaseStart = 100;
        
        public WitchSummonState(Vec3 spawnPos, int totalSteps, Player caster, String witchName, ItemStack[] potionOptions) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.witchName = witchName;
            this.potionOptions = potionOptions;
            // Picks come from the caster's random source; potionOptions must not be empty, since
            // nextInt(0) throws IllegalArgumentException.
            java.util.Random rand = caster.m_21187_();
            for (int i = 0; i < POTIONS_TO_GIVE; i++) {
                potionIndexes[i] = rand.nextInt(potionOptions.length);
            }
        }
        
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }
        
        public void incrementStep() {
            currentStep++;
        }
    }
    
    /**
     * Advances exactly one step per call. The player's level is cast to ServerLevel unchecked, so
     * this must only run on the server side.
     */
    static void processWitchSummon(Player player, WitchSummonState state) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        // Incrementing first means the first call sees step 1, which is where the witch is
        // created.
        state.incrementStep();
        
        // If entity creation returns null, the step jumps to totalSteps and the method returns
        // early; the processor then reports false because isComplete() already holds.
        if (state.currentStep == 1) {
            Witch tempWitch = EntityType.f_20495_.m_20615_(level);
            if (tempWitch != null) {
                tempWitch.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);
                tempWitch.m_6593_(new TextComponent(state.witchName));
                tempWitch.m_20340_(true);
                tempWitch.m_20331_(true);
                tempWitch.m_21530_();
                tempWitch.m_21557_(true);
                // m_6842_ is set true here, switched to false at appear frame 10, and set true
                // again at disappear frame 10.
                tempWitch.m_6842_(true);
                level.m_7967_(tempWitch);
                state.witch = tempWitch;
                state.witchSpawned = true;
            } else {
                state.currentStep = state.totalSteps;
                return;
            }
        }
        
        // Faces the witch toward the player every step. The yaw is atan2(dz, dx) in degrees minus
        // 90: a player 5 blocks along +z gives atan2 = 90 and yRot 0, while one along +x gives 0 −
        // 90 = −90.
        if (state.witch != null && state.witch.m_6084_() && player.m_6084_()) {
            double dx = player.m_20185_() - state.witch.m_20185_();
            double dz = player.m_20189_() - state.witch.m_20189_();
            float yRot = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            state.witch.m_146922_(yRot);
            state.witch.m_5618_(yRot);
            state.witch.m_5616_(yRot);
            state.witch.m_21563_().m_24950_(player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(), 10.0F, state.witch.m_8132_());
        }
        
        if (state.currentStep > 0 && state.currentStep <= state.appearPhaseEnd) {
            int frame = state.currentStep;
            // The swirl grows through the appear phase: frame 1 gives 1 particle, frame 10 gives
            // 6, and frame 20 gives 11.
            int particleCount = 1 + (frame / 2);
            level.m_8767_(ParticleTypes.f_123771_, state.spawnPos.f_82479_, state.spawnPos.f_82480_ + 1.0, state.spawnPos.f_82481_, particleCount, 0.4, 0.8, 0.4, 0.05);
            // Frame 10 (half of 20) is where m_6842_ is set false and the first sound plays.
            if (frame == state.appearPhaseEnd / 2 && state.witch != null) {
                state.witch.m_6842_(false);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_12548_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
            // The final appear frame adds a 20-particle burst and a second sound.
            if (frame == state.appearPhaseEnd && state.witch != null) {
                level.m_8767_(ParticleTypes.f_123771_, state.spawnPos.f_82479_, state.spawnPos.f_82480_ + 1.0, state.spawnPos.f_82481_, 20, 0.5, 1.0, 0.5, 0.05);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_12549_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
        }

        if (state.currentStep > state.appearPhaseEnd && state.currentStep <= state.brewPhaseEnd) {
            // Brew frames run 1–20, so the modulo-4 test gives bursts at frames 4, 8, 12, 16 and
            // 20, and the single sound plays at frame 10 (step 30).
            int frame = state.currentStep - state.appearPhaseEnd;
            if (frame % 4 == 0 && state.witch != null) {
                level.m_8767_(ParticleTypes.f_123772_, state.witch.m_20185_(), state.witch.m_20186_() + 0.2, state.witch.m_20189_(), 5, 0.3, 0.1, 0.3, 0.01);
            }
            if (frame == 10 && state.witch != null) {
                level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(), SoundEvents.f_11772_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
        }

        if (state.currentStep > state.throwPhaseStart && state.currentStep <= state.throwPhaseEnd) {
            // Throw frames run 1–60. For potion i the cue is at 20i, the throw at 5 + 20i and the
            // receipt at 15 + 20i; for i = 0 the cue frame is 0, which this range never reaches,
            // so only the second and third throws get it.
            int frame = state.currentStep - state.throwPhaseStart;
            for (int i = 0; i < POTIONS_TO_GIVE; i++) {
                int throwFrame = 5 + (i * 20);
                int receiveFrame = throwFrame + 10;
                if (frame == throwFrame - 5 && !state.potionsGiven[i] && state.witch != null) {
                    if (player.m_6084_()) {
                        double dx = player.m_20185_() - state.witch.m_20185_();
                        double dz = player.m_20189_() - state.witch.m_20189_();
                        float yRot = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                        state.witch.m_146922_(yRot);
                        state.witch.m_5618_(yRot);
                        state.witch.m_5616_(yRot);
                    }
                    level.m_8767_(ParticleTypes.f_123771_, state.witch.m_20185_(), state.witch.m_20186_() + 2.0, state.witch.m_20189_(), 5, 0.1, 0.1, 0.1, 0.01);
                }
                if (frame == throwFrame && !state.potionsGiven[i] && state.witch != null) {
                    // Called with (0, 0.1, 0) at the moment of each throw, alongside the throw
                    // sound with a pitch randomised between 0.8 and 1.2.
                    state.witch.m_20334_(0, 0.1, 0);
                    level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(), SoundEvents.f_12553_, SoundSource.NEUTRAL, 1.0F, 0.8F + player.m_21187_().nextFloat() * 0.4F);
                    
                    Vec3 start = new Vec3(state.witch.m_20185_(), state.witch.m_20186_() + 1.5, state.witch.m_20189_());
                    Vec3 end = new Vec3(player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());
                    // The arc is a quadratic Bezier whose control point sits midway horizontally
                    // and 2.0 above the higher endpoint, so the path bows upward.
                    Vec3 control = new Vec3((start.f_82479_ + end.f_82479_) / 2, Math.max(start.f_82480_, end.f_82480_) + 2.0, (start.f_82481_ + end.f_82481_) / 2);
                    float t = 0;
                    float step = 0.1F;
                    // t advances by 0.1 before each sample, giving ten points from t = 0.1 to 1.0;
                    // the start point is skipped and the clamp keeps float drift from passing 1.
                    // At t = 0.5 each coordinate is 0.25·start + 0.5·control + 0.25·end.
                    for (int j = 0; j < 10; j++) {
                        t += step;
                        if (t > 1) t = 1;
                        double x = (1-t)*(1-t)*start.f_82479_ + 2*(1-t)*t*control.f_82479_ + t*t*end.f_82479_;
                        double y = (1-t)*(1-t)*start.f_82480_ + 2*(1-t)*t*control.f_82480_ + t*t*end.f_82480_;
                        double z = (1-t)*(1-t)*start.f_82481_ + 2*(1-t)*t*control.f_82481_ + t*t*end.f_82481_;
                        level.m_8767_(ParticleTypes.f_123771_, x, y, z, 1, 0.01, 0.01, 0.01, 0);
                    }
                }
                // Unlike the cue and throw, receipt does not test state.witch, so the potion is
                // still delivered after the witch has gone.
                if (frame == receiveFrame && !state.potionsGiven[i]) {
                    ItemStack randomPotion = state.potionOptions[state.potionIndexes[i]].m_41777_();
                    
                    // The second call runs only when the first returns false for the potion stack.
                    if (!player.m_36356_(randomPotion)) {
                        player.m_36176_(randomPotion, false);
                    }
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.5F, 1.0F + player.m_21187_().nextFloat() * 0.4F);
                    level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 8, 0.2, 0.2, 0.2, 0.01);
                    state.potionsGiven[i] = true;
                }
            }
        }

        if (state.currentStep > state.disappearPhaseStart) {
            // Disappear frames start at 1 (step 101); with 120 total steps the last frame is 20.
            int frame = state.currentStep - state.disappearPhaseStart;
            if (frame == 1 && state.witch != null) {
                if (player.m_6084_()) {
                    double dx = player.m_20185_() - state.witch.m_20185_();
                    double dz = player.m_20189_() - state.witch.m_20189_();
                    float yRot = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                    state.witch.m_146922_(yRot);
                    state.witch.m_5618_(yRot);
                    state.witch.m_5616_(yRot);
                }
                level.m_8767_(ParticleTypes.f_123771_, state.witch.m_20185_(), state.witch.m_20186_() + 2.0, state.witch.m_20189_(), 10, 0.2, 0.2, 0.2, 0.05);
                level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(), SoundEvents.f_12548_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            }
            if (state.witch != null) {
                // Particles grow again as the witch fades: frame 1 gives 1 particle, frame 18
                // gives 10.
                int particleCount = 1 + (frame / 2);
                level.m_8767_(ParticleTypes.f_123771_, state.witch.m_20185_(), state.witch.m_20186_() + 1.0, state.witch.m_20189_(), particleCount, 0.4, 0.8, 0.4, 0.05);
                if (frame == 10) {
                    state.witch.m_6842_(true);
                }
                if (frame == 19) {
                    level.m_8767_(ParticleTypes.f_123771_, state.witch.m_20185_(), state.witch.m_20186_() + 1.0, state.witch.m_20189_(), 30, 0.6, 1.2, 0.6, 0.1);
                    level.m_6263_(null, state.witch.m_20185_(), state.witch.m_20186_(), state.witch.m_20189_(), SoundEvents.f_12549_, SoundSource.NEUTRAL, 0.7F, 1.3F);
                    // Clearing the reference after discarding skips every later witch block,
                    // including the discard in the completion check.
                    state.witch.m_142687_(Entity.RemovalReason.DISCARDED);
                    state.witch = null;
                }
            }
        }

        // At completion any remaining witch is discarded and the entry is removed. The per-player
        // map exists because startWitchSummonSequence created it before storing this state.
        if (state.isComplete()) {
            if (state.witch != null) {
                state.witch.m_142687_(Entity.RemovalReason.DISCARDED);
            }
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("witchSummon");
        }
    }
}
