/*
 * Defines the Ravager familiar: two mob effects registered into ModEffects.MOB_EFFECTS, a
 * register() method that posts the familiar's RegisterFamiliarEvent and installs a processor under
 * the key "ravagingCharge", two event-driven quests, a permanent Destroyer's Might effect and the
 * Ravaging Charge hotkey. The hotkey stores a RavagingChargeState in
 * FamiliarEffectRegistration.activeEffects under "ravagingCharge". The registered processor then
 * hands that state to processRavagingCharge, which advances it through a preparation phase and a
 * charge phase ending in performAoeImpact. ravagingChargeVisual keeps an indicator effect in step
 * with the hotkey's cooldown. The processor only exists once register() has run, and the hotkey,
 * the processor and the cleanup all rely on the same "ravagingCharge" key.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.DestroyersMightEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.ChargeSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.StopChargeSyncPacket;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarRavager {

    // === EFFECTS ===
    public static final RegistryObject<MobEffect> DESTROYERS_MIGHT = ModEffects.MOB_EFFECTS.register("destroyers_might",
            () -> new DestroyersMightEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x8B0000,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/destroyers_might.png"),
                    0x8B0000
            ));

    /**
     * Indicator effect that ravagingChargeVisual adds and removes; the colour 0x8B4513 is passed
     * twice and matches RAVAGING_CHARGE_COLOR.
     */
    public static final RegistryObject<MobEffect> RAVAGING_CHARGE = ModEffects.MOB_EFFECTS.register("ravaging_charge",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x8B4513,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/ravaging_charge.png"),
                    0x8B4513
            ));

    // === REGISTRATION ===
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Posted on the mod event bus fetched on the previous line; the ResourceLocation repeats
        // FAMILIAR_ID, so changing only one would make conquerorsPledge pass
        // getColoredFamiliarName a different id than the one registered here.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_ravager"),
                ModEntityTypes.FAMILIAR_RAVAGER_ENTITY,
                "The Iron Juggernaut",
                FamiliarRarity.RARE,
                22.0f,
                56,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_ravager.png")),
                "familiar.minecraftfamiliarspack.FamiliarRavager.description"
        ));

        // Register the effect processor that drives the charge state each tick
        FamiliarEffectRegistration.registerEffectProcessor("ravagingCharge", (player, state) -> {
            // A state under this key that is not a RavagingChargeState yields false at once;
            // otherwise the state advances by one step, and the lambda returns true until the call
            // in which the charge completes, which returns false.
            if (!(state instanceof FamiliarRavager.RavagingChargeState racs)) return false;
            FamiliarRavager.processRavagingCharge(player, racs);
            return !racs.isComplete();
        });
    }

    // Configuration constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_ravager");
    /**
     * Key under which RitualEntityHelper keeps the ritual entity UUID for a player;
     * conquerorsPledge starts a ritual only while no UUID is stored under it.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualRavager";
    private static final String CUSTOM_MESSAGE = " acknowledges your strength and loyalty in battle!";
    private static final int RITUAL_PARTICLE_COUNT = 25;
    private static final float RITUAL_SOUND_VOLUME = 1.0F;
    private static final float RITUAL_SOUND_PITCH = 0.8F;
    private static final String DESTROYERS_MIGHT_STRING = "Destroyer's Might + Weakness II on Hit";
    private static final int DESTROYERS_MIGHT_COLOR = 0x8B0000; // Dark red for powerful/destructive

    private static final String CONQUERORS_PLEDGE_STRING = "Defeat a Ravager";
    private static final int QUEST_COLOR = 0x8B0000; // Dark red for powerful/destructive
    /**
     * With a target of 1, a single qualifying interaction satisfies the progress >= 1 test in
     * conquerorsPledge; the same value is handed to transformToRitualEntity.
     */
    private static final int CONQUERORS_PLEDGE_TARGET = 1;
    private static final String QUEST_NAME = "conquerorsPledge";

    // Titan's Stampede quest constants
    private static final String TITANS_STAMPEDE_STRING = "times trampling enemies";
    private static final int TITANS_STAMPEDE_COLOR = 0xFF4500; // Trampling theme color
    private static final int TITANS_STAMPEDE_TARGET = 15;
    private static final String TITANS_STAMPEDE_NAME = "titansStampede";
    /**
     * Largest value of player.m_20270_(target) that titansStampede still counts as a trample,
     * combined with a height test on the same line.
     */
    private static final double TRAMPLE_RADIUS = 2.0;
    private static final int PROGRESS_PARTICLE_COUNT = 10;

    // Ravaging Charge ability constants
    private static final String RAVAGING_CHARGE_STRING = "Ravaging Charge";
    private static final int RAVAGING_CHARGE_COLOR = 0x8B4513; // Saddle brown
    private static final int RAVAGING_CHARGE_COOLDOWN = 300; // 15 seconds at 20 TPS
    /**
     * The preparation handler only sees steps 1 to 9. When increment() reaches 10 it switches to
     * CHARGING and resets step to 0 before any handler runs, which is why the target is fixed at
     * step CHARGE_PREP_TICKS - 1.
     */
    private static final int CHARGE_PREP_TICKS = 10; // Preparation phase
    /**
     * Caps the charge: processCharging gets steps 0 to 9, and its timeout forces the impact at
     * step 9. A cast therefore finishes within 19 processor calls: 9 preparation calls, then 10
     * charging calls.
     */
    private static final int CHARGE_DURATION_TICKS = 10; // Actual charge phase
    /**
     * Sent to the client in ChargeSyncPacket at the end of preparation; nothing in this class
     * moves the player, so the distance tests in processCharging only change as the player's
     * position changes elsewhere.
     */
    private static final float CHARGE_STRENGTH = 2.0f;
    /**
     * Reach of the target raycast at preparation step 9; without a block hit, the target is the
     * player's position plus the look vector scaled by 12.
     */
    private static final double MAX_CHARGE_DISTANCE = 12.0;
    /**
     * Half-width of the impact box: 4 on each side horizontally, giving 8 by 8, with heights from
     * 1 below to 3 above the impact point.
     */
    private static final double AOE_RADIUS = 4.0;
    private static final float KNOCKUP_STRENGTH = 0.8f;
    /**
     * Dealt once to each entity in the impact box, before its vertical velocity is set to
     * KNOCKUP_STRENGTH.
     */
    private static final float CHARGE_DAMAGE = 4.0f;
    private static final int WEAKNESS_AOE_DURATION = 100; // 5 seconds
    private static final int SLOWNESS_AOE_DURATION = 100; // 5 seconds
    /**
     * Amplifier 0, the base level, is used for both impact debuffs, each lasting 100 ticks.
     */
    private static final int EFFECT_AMPLIFIER = 0; // Level 1 effects

    /**
     * targetInt uses the same constant the method passes to the tracker and to
     * transformToRitualEntity, so the displayed target and the checked target stay equal.
     */
    @QuestCategory(value = "raidQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = CONQUERORS_PLEDGE_TARGET, currentInt = 0, targetString = CONQUERORS_PLEDGE_STRING)
    @SubscribeEvent
    public static void conquerorsPledge(PlayerInteractEvent.EntityInteract event) {
        // Runs for every player entity interaction; everything below stops when
        // zInitializePreemptiveQuestChecks returns false for this quest.
        Player player = event.getPlayer();

        // Pre-emptive quest validation
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        if (event.getTarget() instanceof Ravager ravager) {
            // Reads the stack in the hand that made the interaction, so an offering held in the
            // other hand does not count.
            ItemStack heldItem = player.m_21120_(event.getHand());

            // Check if player is holding the offering item
            if (!heldItem.m_150930_(Items.f_42747_)) {
                // Only a stack matching Items.f_42747_ advances the quest; any other item,
                // including an empty hand, ends here.
                return;
            }

            // Update quest progress
            FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, CONQUERORS_PLEDGE_TARGET, 1);

            // Check if we can create the ritual entity
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // Progress was advanced just above, so a first qualifying interaction already passes
            // the >= 1 test. The UUID test stops a second ritual while one is stored for this
            // player; in that case progress is still recorded but the offering is kept.
            if (progress >= 1 && RitualEntityHelper.getRitualEntityUUID(player, RITUAL_ENTITY_KEY) == null) {

                // Consume the offering item
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

                // Ritual effects
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // Without a server level the particles and sound are skipped, but the offering is
                // already consumed and the transformation below still runs.
                if (level != null) {
                    // Dramatic particle explosion
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            ravager.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123783_,
                            RITUAL_PARTICLE_COUNT
                    );

                    // Expanding wave effect
                    EffectCreationFactory.createExpandingWave(
                            level,
                            ravager.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123762_,
                            0.5f,
                            3.0f,
                            8,
                            0.2f
                    );

                    // Play sound
                    level.m_6263_(null, ravager.m_20185_(), ravager.m_20186_(), ravager.m_20189_(),
                            SoundEvents.f_12356_, SoundSource.HOSTILE, RITUAL_SOUND_VOLUME, RITUAL_SOUND_PITCH);
                }

                // Create the ritual binding with overhead message
                String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
                // Converts the interacted ravager itself, reusing the ritual particle and sound
                // and passing the quest name and target; the overhead text is the coloured
                // familiar name followed by CUSTOM_MESSAGE.
                RitualEntityHelper.transformToRitualEntity(
                        player,
                        ravager,
                        RITUAL_ENTITY_KEY,
                        overheadName,
                        overheadName + CUSTOM_MESSAGE,
                        ParticleTypes.f_123783_,
                        SoundEvents.f_12356_,
                        false,
                        QUEST_NAME,
                        CONQUERORS_PLEDGE_TARGET
                );
            }
        }
    }

    /**
     * potionEffect must match the "destroyers_might" name passed to MOB_EFFECTS.register above,
     * within the same mod namespace.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:destroyers_might")
    @AbilityFormat(
            targetString = DESTROYERS_MIGHT_STRING,
            color = DESTROYERS_MIGHT_COLOR
    )
    public static void destroyersMight(Player player) {
        // Pre-emptive ability validation
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "destroyersMight")) {
            // When the ability checks fail, nothing is applied, and an effect already on the
            // player is left untouched.
            return;
        }

        // Integer.MAX_VALUE ticks is over three years at 20 ticks per second, so the effect stays
        // until something removes it; amplifier 0 is the base level.
        EffectCreationFactory.applyPotionEffect(player, DESTROYERS_MIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // ── RAVAGING CHARGE STATE MACHINE ─────────────────────────────────────────────

    /**
     * State machine for Ravaging Charge - handles preparation phase then charge
     */
    public static class RavagingChargeState {
        /**
         * Phases only move forward, PREPARATION to CHARGING to COMPLETED, and only through
         * nextPhase().
         */
        public enum Phase {
            PREPARATION,    // Initial setup and particle effects
            CHARGING,       // Moving toward target
            COMPLETED       // Final cleanup
        }

        /**
         * Counts processor calls within the current phase: 1 to 10 during preparation, then reset
         * to 0 on entering CHARGING.
         */
        public int step;
        public Vec3 startPosition;
        /**
         * Null until preparation step 9; processCharging reads it, and CHARGING is only entered
         * after that step has set it.
         */
        public Vec3 targetPosition;
        public Player caster;
        public Phase currentPhase;
        public boolean complete;
        /**
         * Set once the impact has run, so processCharging never calls performAoeImpact twice in
         * one charge.
         */
        public boolean effectsApplied;

        /**
         * Every charge starts in PREPARATION at step 0; start is the caster's position when
         * casting, against which processCharging measures distance travelled.
         */
        public RavagingChargeState(Player caster, Vec3 start) {
            this.caster = caster;
            this.startPosition = start;
            this.step = 0;
            this.currentPhase = Phase.PREPARATION;
            this.complete = false;
            this.effectsApplied = false;
        }

        public void setTargetPosition(Vec3 target) {
            this.targetPosition = target;
        }

        /**
         * From CHARGING or COMPLETED this marks the state complete. It is reached from increment()
         * when a phase's step count runs out, or from processCharging as soon as an impact
         * happens, whichever comes first.
         */
        public void nextPhase() {
            switch (currentPhase) {
                case PREPARATION:
                    currentPhase = Phase.CHARGING;
                    step = 0;
                    break;
                case CHARGING:
                    currentPhase = Phase.COMPLETED;
                    complete = true;
                    break;
                default:
                    complete = true;
                    break;
            }
        }

        public void increment() {
            step++;
            // Check for phase transitions
            if (currentPhase == Phase.PREPARATION && step >= CHARGE_PREP_TICKS) {
                // The tenth call switches to CHARGING and resets step within this same increment,
                // so processRavagingCharge dispatches that call to processCharging with step 0.
                nextPhase();
            } else if (currentPhase == Phase.CHARGING && step >= CHARGE_DURATION_TICKS) {
                // processCharging's timeout at step 9 normally completes the charge first, so this
                // branch rarely decides the ending.
                nextPhase();
            }
        }

        public boolean isComplete() { return complete; }

        /**
         * Fraction of the current phase elapsed; for example, step 4 in preparation gives 4 / 10 =
         * 0.4, and COMPLETED always reports 1.0.
         */
        public float getPhaseProgress() {
            switch (currentPhase) {
                case PREPARATION:
                    return (float) step / CHARGE_PREP_TICKS;
                case CHARGING:
                    return (float) step / CHARGE_DURATION_TICKS;
                default:
                    return 1.0f;
            }
        }
    }

    /**
     * Instant ability that initiates the two-phase charge ability
     */
    @AbilityCategory(value = "hotkey", cooldown = RAVAGING_CHARGE_COOLDOWN)
    @LinkedAbilities(primed = "ravagingChargeVisual")
    @AbilityFormat(targetString = RAVAGING_CHARGE_STRING, color = RAVAGING_CHARGE_COLOR)
    public static void ravagingCharge(Player player) {
        // Uses the same ability name as the processor key and as the cooldown lookup in
        // ravagingChargeVisual.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ravagingCharge")) {
            return;
        }

        UUID id = player.m_142081_();
        RavagingChargeState st = new RavagingChargeState(player, player.m_20182_());
        // computeIfAbsent creates this player's effect map on first use; put replaces any charge
        // already stored for the player, so recasting restarts from PREPARATION.
        FamiliarEffectRegistration.activeEffects.computeIfAbsent(id, k -> new HashMap<>()).put("ravagingCharge", st);

        MethodCreationFactory.displayPlayerMessage(player, "You prepare to charge forward...", ChatFormatting.DARK_RED);

        // Freeze the player on the client during preparation
        if (player instanceof ServerPlayer sp) {
            // The matching FreezePlayerPacket(false) is sent only at preparation step 9, together
            // with ChargeSyncPacket; a Player that is not a ServerPlayer gets neither packet.
            ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(true), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }
        // charge sync is scheduled after prep in processor
    }

    /**
     * Shows the charge-ready effect while the ability is off cooldown
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:ravaging_charge", ticking = true)
    public static void ravagingChargeVisual(Player player) {
        // Checks the "ravagingCharge" ability rather than this method's own name, so the indicator
        // follows whether the hotkey ability passes its checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ravagingCharge")) {
            return;
        }

        // Returns early unless shouldProcessTick(player, 5) allows this call, so the cooldown
        // comparison below only runs at that interval.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }

        // Check if the ability is on cooldown
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "ravagingCharge");
        boolean hasEffect = player.m_21023_(RAVAGING_CHARGE.get());

        // Only the two mismatched cases act: when ready but missing, the indicator is added; when
        // cooling down but present, it is removed. Matching cases are left alone, so the effect is
        // not reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, RAVAGING_CHARGE.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(RAVAGING_CHARGE.get());
        }
    }

    /**
     * Process the Ravaging Charge state machine
     */
    public static void processRavagingCharge(Player player, RavagingChargeState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Returning before increment() means the state does not advance on a call without a server
        // level.
        if (level == null) return;

        // Incrementing first means the dispatch below already sees any phase change, so the call
        // that ends preparation is handled as CHARGING step 0.
        state.increment();

        // COMPLETED reaches default when increment() itself finished the charge, leaving only the
        // cleanup below.
        switch (state.currentPhase) {
            case PREPARATION:
                processChargePreparation(player, state, level);
                break;

            case CHARGING:
                processCharging(player, state, level);
                break;

            default:
                break;
        }

        // Clean up when complete
        if (state.isComplete()) {
            // Sent whenever the state is complete, including after processCharging has already
            // sent one at impact, so in that case the client receives it twice.
            if (player instanceof ServerPlayer sp) {
                net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
            // Removes the entry placed by ravagingCharge; the map exists for states stored there,
            // because its computeIfAbsent creates it.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("ravagingCharge");
        }
    }

    /**
     * Handles the preparation phase with visual buildup effects
     */
    private static void processChargePreparation(Player player, RavagingChargeState state, ServerLevel level) {
        // Charging particles around player
        if (state.step % 2 == 0) {
            // The ring grows with progress: at step 2, progress 0.2 gives radius 0.8 and 5 +
            // (int)1.4 = 6 particles; at step 8, progress 0.8 gives radius 1.4 and 5 + 5 = 10.
            float progress = state.getPhaseProgress();
            EffectCreationFactory.createParticleRing(
                    level,
                    player.m_20182_().m_82520_(0, 0.2, 0),
                    ParticleTypes.f_123797_,
                    0.6f + progress,
                    5 + (int)(progress * 7),
                    0.1f
            );
        }

        // Powerful sound buildup
        if (state.step == 1) {
            // Plays at the first preparation call, since step 0 never reaches this handler.
            MethodCreationFactory.playSound(player, SoundEvents.f_12363_, 0.5f, 1.2f);
        }

        // Final preparation effect
        if (state.step == CHARGE_PREP_TICKS - 1) {
            // Step 9 is the last preparation call, so the target, the pre-charge blast, the
            // unfreeze and the charge start all happen together just before CHARGING begins.
            Vec3 lookVec = player.m_20154_();
            BlockHitResult hitResult = MethodCreationFactory.raycastFromPlayer(player, MAX_CHARGE_DISTANCE, false);
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                // On a block hit, the target is computed from the hit location and the look vector
                // with a 0.5 factor; otherwise, it comes from the player's position and the look
                // vector scaled by MAX_CHARGE_DISTANCE.
                state.setTargetPosition(hitResult.m_82450_().m_82546_(lookVec.m_82541_().m_82490_(0.5)));
            } else {
                state.setTargetPosition(player.m_20182_().m_82549_(lookVec.m_82490_(MAX_CHARGE_DISTANCE)));
            }

            // Pre-charge blast
            EffectCreationFactory.createParticleExplosion(
                    level,
                    player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123762_,
                    10
            );

            // On the same call, the ServerPlayer receives two packets: one releases the freeze set
            // when casting, the other passes CHARGE_STRENGTH to the client.
            MethodCreationFactory.playSound(player, SoundEvents.f_12357_, 1.0f, 0.9f);
            if (player instanceof ServerPlayer sp) {
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new ChargeSyncPacket(CHARGE_STRENGTH), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
        }

    }

    /**
     * Handles the charging phase - trail effects and impact detection
     */
    private static void processCharging(Player player, RavagingChargeState state, ServerLevel level) {
        // Trailing particles during charge
        if (state.step % 2 == 0) {
            // Runs on steps 0, 2, 4, 6 and 8, so a full charge emits at most five trail rings and
            // five speed-line particles.
            EffectCreationFactory.createParticleRing(
                    level,
                    player.m_20182_().m_82520_(0, 0.3, 0),
                    ParticleTypes.f_123797_,
                    0.5f,
                    10,
                    0.1f
            );

            // Speed lines
            level.m_8767_(ParticleTypes.f_123762_,
                    player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                    1, 0.1, 0.1, 0.1, 0.01);
        }

        // Check for block collision first
        if (!state.effectsApplied) {
            // The short 1.5 reach makes this a wall-ahead test on each call; a hit places the
            // impact at the hit location rather than at the player.
            BlockHitResult hitResult = MethodCreationFactory.raycastFromPlayer(player, 1.5, false);
            if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
                if (player instanceof ServerPlayer sp) {
                    net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
                // Block impact - apply AoE
                performAoeImpact(player, level, hitResult.m_82450_());
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }

            // Check distance traveled or target reached
            double distanceTraveled = player.m_20182_().m_82554_(state.startPosition);
            // Example: at step 5 after moving 3.2 from startPosition, both conditions hold and the
            // impact fires at the player, while at step 4 it waits however far the player has
            // gone; coming within 1.0 of targetPosition ends it at any step.
            boolean hasTraveledEnough = distanceTraveled >= MIN_CHARGE_DISTANCE;
            boolean hasChargedEnough = state.step >= CHARGE_DURATION_TICKS / 2;
            double currentDistance = player.m_20182_().m_82554_(state.targetPosition);
            boolean hasReachedTarget = currentDistance < 1.0;

            // Auto-hit if we've traveled far enough after charging enough, or reached target
            if (hasReachedTarget || (hasTraveledEnough && hasChargedEnough)) {
                // Sent before the impact, on the same call; the state becomes complete here, and
                // processRavagingCharge then removes it.
                if (player instanceof ServerPlayer sp) {
                    net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
                // Perform AoE impact at destination
                performAoeImpact(player, level, player.m_20182_());
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }
        }

        // Emergency timeout
        if (state.step >= CHARGE_DURATION_TICKS - 1 && !state.effectsApplied) {
            // Step 9 is the last CHARGING call that processCharging receives, because increment()
            // completes the state on reaching 10; this ensures an impact at the player's position
            // even without a block hit or enough travel.
            if (player instanceof ServerPlayer sp) {
                net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
            performAoeImpact(player, level, player.m_20182_());
            state.effectsApplied = true;
            state.nextPhase();
        }
    }

    /**
     * Performs the AoE impact effects
     */
    private static void performAoeImpact(Player player, ServerLevel level, Vec3 position) {
        // The sound plays at the impact point, which for a block hit lies up to 1.5 ahead of the
        // player.
        level.m_6263_(null, position.f_82479_, position.f_82480_, position.f_82481_,
                SoundEvents.f_12361_, SoundSource.PLAYERS, 1.0f, 0.9f);

        // Block break effect at the impact point
        BlockPos impactPos = new BlockPos(position.f_82479_, position.f_82480_ - 0.5, position.f_82481_);
        // The point is taken half a block lower before BlockPos floors it; for example, an impact
        // at y 64.0 becomes 63.5, giving block y 63.
        EffectCreationFactory.createBlockBreakEffect(player, impactPos, 3, 1, 5);

        // Other players are included; the filter leaves out only the caster and any
        // BaseFamiliarEntity.
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                new AABB(position.f_82479_ - AOE_RADIUS, position.f_82480_ - 1, position.f_82481_ - AOE_RADIUS,
                        position.f_82479_ + AOE_RADIUS, position.f_82480_ + 3, position.f_82481_ + AOE_RADIUS),
                e -> e != player && !(e instanceof BaseFamiliarEntity)
        );

        // Apply impact effects to all targets
        for (LivingEntity target : targets) {
            // Apply damage
            target.m_6469_(DamageSource.m_19344_(player), CHARGE_DAMAGE);

            // Knock upward, keeping horizontal motion
            target.m_20334_(
                    target.m_20184_().f_82479_,
                    KNOCKUP_STRENGTH,
                    target.m_20184_().f_82481_
            );
            // Each target gets damage first, then the vertical velocity, then the two 100-tick
            // debuffs on the following lines.
            target.f_19812_ = true;

            // Apply debuffs using EffectCreationFactory
            EffectCreationFactory.applyPotionEffect(target, MobEffects.f_19613_, WEAKNESS_AOE_DURATION, EFFECT_AMPLIFIER, false, true);
            EffectCreationFactory.applyPotionEffect(target, MobEffects.f_19597_, SLOWNESS_AOE_DURATION, EFFECT_AMPLIFIER, false, true);
        }

        // Expanding ring animation with delayed effects
        for (int i = 0; i < RING_COUNT; i++) {
            // Copied into a final local because the lambda captures it; the TickTasks receive i *
            // 2, that is 0, 2 and 4 for the three rings.
            final int ringIndex = i;
            level.m_142572_().m_6937_(new TickTask(i * 2, () -> {
                // Outer rings sit at radius 1.2, 2.4 and 3.6 with 12, 16 and 20 particles; the
                // second ring lies 0.3 inside each, at 0.9, 2.1 and 3.3, with 8, 9 and 10
                // particles.
                EffectCreationFactory.createParticleRing(
                        level,
                        position,
                        ParticleTypes.f_123797_,
                        RING_SPACING * (ringIndex + 1),
                        12 + (ringIndex * 4),
                        0.1f
                );

                EffectCreationFactory.createParticleRing(
                        level,
                        position,
                        ParticleTypes.f_123762_,
                        (RING_SPACING * (ringIndex + 1)) - 0.3f,
                        8 + ringIndex,
                        0.15f
                );
            }));
        }

        // Central explosion
        EffectCreationFactory.createParticleExplosion(
                level,
                position.m_82520_(0, 0.5, 0),
                ParticleTypes.f_123813_,
                2
        );

        // Impact ground effects
        EffectCreationFactory.createParticleExplosion(
                level,
                position.m_82520_(0, 1, 0),
                ParticleTypes.f_123755_,
                20
        );
    }

    // Constants for ability configuration
    private static final int PREP_PARTICLE_COUNT = 5;
    /**
     * These are compile-time constants, so methods above can use them before this point in the
     * file; RING_COUNT and RING_SPACING shape the impact rings, and MIN_CHARGE_DISTANCE shapes the
     * travel test.
     */
    private static final int CHARGE_PARTICLE_COUNT = 10;
    private static final int IMPACT_PARTICLE_COUNT = 20;
    private static final int RING_COUNT = 3;
    private static final float RING_SPACING = 1.2f;
    private static final float RC_SOUND_VOLUME = 1.0f;
    private static final float RC_SOUND_PITCH = 0.9f;
    private static final double MIN_CHARGE_DISTANCE = 3.0;

    // === TITAN'S STAMPEDE QUEST ===
    @QuestCategory(value = "combatQuest", titleColor = TITANS_STAMPEDE_COLOR)
    @QuestProgress(targetInt = TITANS_STAMPEDE_TARGET, currentInt = 0, targetString = TITANS_STAMPEDE_STRING)
    @SubscribeEvent
    public static void titansStampede(LivingAttackEvent event) {
        // Counts only attacks whose source's m_7639_() is a Player; every other attack ends here,
        // before any quest check.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // Pre-emptive quest validation
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, TITANS_STAMPEDE_NAME)) {
            return;
        }

        // Narrows the attacked entity to LivingEntity so the distance and height test below can
        // use it.
        if (!(event.getEntity() instanceof LivingEntity target)) return;

        // Check if player is trampling the target
        double distance = player.m_20270_(target);
        // Both parts are required: at distance 1.5 and 1.0 higher the hit counts, while exactly
        // 0.5 higher does not, because the comparison is strict.
        boolean isTrampling = distance <= TRAMPLE_RADIUS && player.m_20186_() > target.m_20186_() + 0.5;

        if (isTrampling) {
            // Update quest progress using ability slot tracking
            boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion_AbilitySlotSpecific(
                    player,
                    TITANS_STAMPEDE_NAME,
                    1, // Progress increment
                    TITANS_STAMPEDE_TARGET
            );

            // Feedback particles and sound appear only when the tracker reports that progress was
            // recorded.
            if (updated) {
                // Particle effects for progress feedback
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            target.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123797_,
                            PROGRESS_PARTICLE_COUNT
                    );

                    // Play trampling sound
                    MethodCreationFactory.playSound(player, SoundEvents.f_12361_, 0.5f, 1.2f);
                }
            }

            // Check for quest completion
            var activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
            // Progress is re-read for the active familiar even when updated was false, so the
            // completion check below can also run on later tramples once the target has been
            // reached.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), activeFamiliarId, TITANS_STAMPEDE_NAME);

            if (currentProgress >= TITANS_STAMPEDE_TARGET) {
                // Runs on every qualifying trample while progress is at or above 15, together with
                // the ground slam when a level is found.
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, TITANS_STAMPEDE_NAME, TITANS_STAMPEDE_TARGET);

                // Special completion effects
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // The slam is created from the player rather than from the level; the level lookup
                // only decides whether it runs.
                if (level != null) {
                    // Create a ground slam effect to celebrate completion
                    EffectCreationFactory.createGroundSlamEffect(
                            player,
                            2,
                            1,
                            25
                    );
                }
            }
        }
    }
}
