/*
 * Defines a rare familiar with two unlock quests, a permanent potion ability and a hotkey charge,
 * all as static handlers on the Forge event bus or annotated ability methods. One quest counts
 * Ravager kills; once it reaches three, a fresh Ravager is spawned where the last one fell and
 * passed to the ritual helper. A second quest counts kills made from more than 1.5 above the
 * victim and unlocks slot 2. The charge is a small state machine: ravagingCharge stores a
 * RavagingChargeState in FamiliarSequenceProcessor.activeSequences under the player's UUID and the
 * key "ravagingCharge", and the sequence callback registered in register() advances it one step
 * per call through preparation, charging and impact. preventDamageDuringCharge reads that same map
 * entry, so the key string must stay identical wherever it appears.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.DestroyersMightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.ChargeSyncPacket;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.StopChargeSyncPacket;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_ravager", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarRavager {
    
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ravager");
    /**
     * Used twice in the effect constructor below; like QUEST_COLOR it feeds annotation attributes,
     * so it must stay a compile-time constant.
     */
    private static final int DESTROYERS_MIGHT_COLOR = 0x8B0000; // Dark red
    private static final int RAVAGING_CHARGE_COLOR = 0x8B4513; // Saddle brown
    private static final int QUEST_COLOR = 0x8B0000; // Dark red for slayer theme
    
    /**
     * The supplier builds the effect only when the registry calls it, so
     * DESTROYERS_MIGHT_EFFECT.get() in destroyersMight depends on that registration having run.
     */
    public static final RegistryObject<MobEffect> DESTROYERS_MIGHT_EFFECT = ModEffects.MOB_EFFECTS.register(
        "destroyers_might",
        () -> new DestroyersMightEffect(
            MobEffectCategory.BENEFICIAL,
            DESTROYERS_MIGHT_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/destroyers_might.png"),
            DESTROYERS_MIGHT_COLOR
        )
    );

    /**
     * An effect with no behaviour of its own, used as a readiness marker that ravagingChargeVisual
     * adds when the charge is off cooldown and removes while it is on cooldown.
     */
    public static final RegistryObject<MobEffect> RAVAGING_CHARGE_EFFECT = ModEffects.MOB_EFFECTS.register(
        "ravaging_charge",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            RAVAGING_CHARGE_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/ravaging_charge.png"),
            RAVAGING_CHARGE_COLOR
        )
    );
    
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Posted on the mod bus with the same id as the class annotation's familiarID, plus the
        // entity type, rarity, texture list and description key.
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_RAVAGER_ENTITY,
            "The Iron Juggernaut",
            FamiliarRarity.RARE,
            22.0f,
            0x38,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ravager.png")),
            "familiar.familiarsminecraftpack.FamiliarRavager.description"
        ));
        
        // The callback returns true while the charge is still running and false once it completes,
        // or at once if handed state of another type.
        FamiliarSequenceProcessor.registerSequence("ravagingCharge", (player, state) -> {
            if (!(state instanceof RavagingChargeState)) return false;
            processRavagingCharge(player, (RavagingChargeState) state);
            return !((RavagingChargeState) state).isComplete();
        });
    }
    
    private static final int RAVAGER_SLAYER_TARGET = 3;
    private static final String RAVAGER_SLAYER_NAME = "ravagerSlayer";
    
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = RAVAGER_SLAYER_TARGET)
    @SubscribeEvent
    public static void ravagerSlayer(LivingDeathEvent event) {
        // A kill counts only when m_7639_ of the damage source is a Player; the quest gate runs
        // before the victim is checked for being a Ravager.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, RAVAGER_SLAYER_NAME)) return;
        if (!(event.getEntity() instanceof Ravager ravager)) return;
        
        // Adds 1 toward the target of 3. The returned flag only decides the particle burst;
        // completion is judged separately from getHighestQuestProgress below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, RAVAGER_SLAYER_NAME, 1, RAVAGER_SLAYER_TARGET);
        
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    ravager.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123783_, 8
                );
            }
        }
        
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, RAVAGER_SLAYER_NAME);
        // On the third counted kill the progress reads 3, so a new Ravager is built at the slain
        // one's spot and added to the level; the dead entity itself is never reused.
        if (currentProgress >= RAVAGER_SLAYER_TARGET) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                Ravager newRavager = new Ravager(EntityType.f_20518_, level);
                newRavager.m_7678_(ravager.m_20185_(), ravager.m_20186_(), ravager.m_20189_(),
                    ravager.m_146908_(), ravager.m_146909_());
                level.m_7967_(newRavager);
                
                // The transform is queued as a TickTask instead of running inside the death event,
                // so it happens after the new Ravager has been added. The helper receives the
                // quest name and target so it can check progress itself.
                level.m_142572_().m_6937_(new TickTask(2, () -> {
                    RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                        player, newRavager, RAVAGER_SLAYER_NAME, RAVAGER_SLAYER_TARGET, 
                        "RitualRavager", FAMILIAR_ID,
                        ParticleTypes.f_123783_, SoundEvents.f_12356_,
                        "The fallen {Name} rises as your eternal battle companion!"
                    );
                }));
            }
        }
    }
    
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:destroyers_might")
    @AbilityFormat(targetString = "Destroyer's Might + Weakness I On-Hit", color = DESTROYERS_MIGHT_COLOR)
    public static void destroyersMight(Player player) {
        // The effect lasts Integer.MAX_VALUE ticks, so it does not run out by time; the amplifier
        // is the same 0 used for the area debuffs.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "destroyersMight")) return;
        
        EffectCreationFactory.applyPotionEffect(player, DESTROYERS_MIGHT_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
    
    private static final int HIGH_GROUND_TARGET = 10;
    private static final String HIGH_GROUND_NAME = "highGroundAdvantage";
    private static final double HEIGHT_ADVANTAGE = 1.5;
    
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "combatQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = HIGH_GROUND_TARGET)
    @SubscribeEvent
    public static void highGroundAdvantage(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, HIGH_GROUND_NAME)) return;
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        
        // Check if player has height advantage over the target
        boolean hasHeightAdvantage = player.m_20186_() > target.m_20186_() + HEIGHT_ADVANTAGE;
        
        // The comparison is strict. With the player at 70.0, a target at 68.4 counts (70.0 >
        // 69.9), but one at 68.5 does not (70.0 > 70.0 is false).
        if (hasHeightAdvantage) {
            // Uses the slot-specific tracker because this quest unlocks ability slot 2 rather than
            // the familiar itself.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion_AbilitySlotSpecific(player, HIGH_GROUND_NAME, 1, HIGH_GROUND_TARGET);
            
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        target.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123797_, 6
                    );
                }
            }
            
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, HIGH_GROUND_NAME);
            // The NoCompletion tracker only records progress; completion is triggered explicitly
            // here once the count reaches 10.
            if (currentProgress >= HIGH_GROUND_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, HIGH_GROUND_NAME, HIGH_GROUND_TARGET);
            }
        }
    }
    
    /**
     * Counts only together with at least 5 charging steps; reaching the target point ends the
     * charge regardless of distance.
     */
    private static final double MIN_CHARGE_DISTANCE = 3.0;
    private static final int RAVAGING_CHARGE_COOLDOWN = 300; // 15 seconds
    /**
     * Drives the phase switch, the ring's growth and the step (9) at which the target is chosen
     * and the player is released.
     */
    private static final int CHARGE_PREP_TICKS = 10; // 0.5 seconds
    private static final int CHARGE_DURATION_TICKS = 10; // Max 0.5 seconds charge
    /**
     * Never applied on the server; it is only sent to the client in ChargeSyncPacket.
     */
    private static final float CHARGE_STRENGTH = 2.0f;
    /**
     * Serves both as the raycast range and as the fallback distance when no block is hit.
     */
    private static final double MAX_CHARGE_DISTANCE = 12.0;
    /**
     * Half-width of the square impact box, not a true radius; the shockwave ring uses half of it
     * (2.0) and twice it as the particle count (8).
     */
    private static final double AOE_RADIUS = 4.0;
    private static final float KNOCKUP_STRENGTH = 0.8f;
    private static final float CHARGE_DAMAGE = 4.0f;
    private static final int WEAKNESS_AOE_DURATION = 100; // 5 seconds
    private static final int SLOWNESS_AOE_DURATION = 100; // 5 seconds
    /**
     * Shared by destroyersMight and by both impact debuffs.
     */
    private static final int EFFECT_AMPLIFIER = 0; // Weakness I and Slowness I
    
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = RAVAGING_CHARGE_COOLDOWN)
    @LinkedAbilities(primed = "ravagingChargeVisual")
    @AbilityFormat(targetString = "Ravaging Charge", color = RAVAGING_CHARGE_COLOR)
    public static void ravagingCharge(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ravagingCharge")) return;

        UUID id = player.m_142081_();
        // The position at activation is the origin for the distance check in processCharging.
        RavagingChargeState state = new RavagingChargeState(player, player.m_20182_());
        // put replaces any charge already stored under this key for the player, so a second
        // activation restarts from the preparation phase.
        FamiliarSequenceProcessor.activeSequences
                .computeIfAbsent(id, k -> new HashMap<>())
                .put("ravagingCharge", state);

        MethodCreationFactory.displayPlayerMessage(player, "You prepare to charge forward...", ChatFormatting.DARK_RED);
        // Freeze the player for the whole preparation phase
        if (player instanceof ServerPlayer sp) {
            // Only a ServerPlayer has a connection to send to; the freeze is lifted at preparation
            // step 9.
            ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(true),
                    sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }
    }
    
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:ravaging_charge", ticking = true)
    public static void ravagingChargeVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ravagingCharge")) return;
        // Uses shouldProcessTick with 5, so the check below runs only on the ticks it lets
        // through.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;
        
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "ravagingCharge");
        boolean hasEffect = player.m_21023_(RAVAGING_CHARGE_EFFECT.get());
        
        // Only the two mismatched states cause a change, so repeated ticks neither re-add an
        // effect already present nor remove one that is already absent.
        if (!isOnCooldown && !hasEffect) {
            // Cooldown just ended, apply visual
            EffectCreationFactory.applyPotionEffect(player, RAVAGING_CHARGE_EFFECT.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // On cooldown, remove visual
            player.m_21195_(RAVAGING_CHARGE_EFFECT.get());
        }
    }
    
    /**
     * Its fields are public and mutated directly by the processing methods; one instance covers a
     * single activation.
     */
    public static class RavagingChargeState {
        /**
         * Counts calls within the current phase and is reset to 0 on entering CHARGING.
         */
        public int step;
        public Vec3 startPosition;
        /**
         * Stays null until preparation step 9; CHARGING starts only on the following call, so
         * processCharging always sees it set.
         */
        public Vec3 targetPosition;
        public Player caster;
        public Phase currentPhase;
        /**
         * complete ends the sequence, while effectsApplied guards against a second impact within
         * the same charge.
         */
        public boolean complete;
        public boolean effectsApplied;
        
        public enum Phase {
            PREPARATION, // Charging up, locked in place
            CHARGING,    // Actually moving
            COMPLETED    // Done (impact handled)
        }
        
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
         * PREPARATION leads to CHARGING with a fresh step count; CHARGING leads to COMPLETED; any
         * other phase only sets complete.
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
        
        /**
         * Timeline: preparation calls run at steps 1 to 9; the tenth increment switches to
         * CHARGING with step 0, and the charging handler then runs at steps 0, 1, 2 and on.
         */
        public void increment() {
            step++;
            // Auto-advance phases based on time
            if (currentPhase == Phase.PREPARATION && step >= CHARGE_PREP_TICKS) {
                nextPhase();
            } else if (currentPhase == Phase.CHARGING && step >= 10) { // Failsafe if no block hit
                nextPhase();
            }
        }
        
        public boolean isComplete() {
            return complete;
        }
        
        /**
         * Example: at preparation step 4 this gives 4 / 10 = 0.4.
         */
        public float getPhaseProgress() {
            switch (currentPhase) {
                case PREPARATION:
                    return step / (float) CHARGE_PREP_TICKS;
                case CHARGING:
                    return step / 10.0f; // Normalized over 10 ticks max
                default:
                    return 1.0f;
            }
        }
    }
    
    /**
     * The step is incremented before dispatch, so preparation first sees step 1, and on the call
     * where the phase flips the charging handler runs at step 0.
     */
    public static void processRavagingCharge(Player player, RavagingChargeState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        state.increment();
        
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
        
        // Once the charge is complete, the client is told again to stop charge sync and the entry
        // is removed from the player's sequence map.
        if (state.isComplete()) {
            if (player instanceof ServerPlayer sp) {
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                    new StopChargeSyncPacket(),
                    sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("ravagingCharge");
        }
    }
    
    /**
     * Rings appear on steps 2, 4, 6 and 8; at step 8 progress is 0.8, giving radius 1.4 and 5 +
     * (int) 5.6 = 10 particles.
     */
    private static void processChargePreparation(Player player, RavagingChargeState state, ServerLevel level) {
        // Visual effects during preparation
        if (state.step % 2 == 0) {
            float progress = state.getPhaseProgress();
            EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_().m_82520_(0, 0.2, 0),
                ParticleTypes.f_123797_, 0.6f + progress, 5 + (int)(progress * 7), 0.1f
            );
        }
        
        if (state.step == 1) {
            MethodCreationFactory.playSound(player, SoundEvents.f_12363_, 0.5f, 1.2f);
        }

        // Runs once, at step 9, the last preparation call before CHARGING begins.
        if (state.step == CHARGE_PREP_TICKS - 1) {
            // Calculate target position
            Vec3 lookVec = player.m_20154_();
            BlockHitResult hit = MethodCreationFactory.raycastFromPlayer(player, MAX_CHARGE_DISTANCE, false);
            
            // On a block hit, the target is the hit point shifted by the look vector scaled by
            // 0.5, so it sits just short of the block; with no hit it lies MAX_CHARGE_DISTANCE
            // along the look vector from the player.
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                state.setTargetPosition(hit.m_82450_().m_82546_(lookVec.m_82541_().m_82490_(0.5)));
            } else {
                state.setTargetPosition(player.m_20182_().m_82549_(lookVec.m_82490_(MAX_CHARGE_DISTANCE)));
            }
            
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 0.5, 0),
                ParticleTypes.f_123762_, 10
            );
            
            MethodCreationFactory.playSound(player, SoundEvents.f_12357_, 1.0f, 0.9f);

            // Unfreeze at release and start movement sync
            if (player instanceof ServerPlayer sp) {
                // The freeze is released and the client is given CHARGE_STRENGTH in the same step,
                // so the movement starts at the moment of release.
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false),
                        sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new ChargeSyncPacket(CHARGE_STRENGTH),
                        sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
        }
    }
    
    /**
     * Each call tries three triggers in order: a block within 1.5, distance or target reached,
     * then the step-9 failsafe. Whichever fires first performs the single impact and completes the
     * charge.
     */
    private static void processCharging(Player player, RavagingChargeState state, ServerLevel level) {
        // Movement particles
        if (state.step % 2 == 0) {
            EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_().m_82520_(0, 0.3, 0),
                ParticleTypes.f_123797_, 0.5f, 10, 0.1f
            );
        }
        
        // Check for block collision
        if (!state.effectsApplied) {
            // A short 1.5 range makes this fire only when an obstacle is directly ahead; the
            // impact is then centred on the hit point rather than on the player.
            BlockHitResult blockHit = MethodCreationFactory.raycastFromPlayer(player, 1.5, false);
            if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
                // Stop movement tracking on collision
                if (player instanceof ServerPlayer sp) {
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
                // Hit a wall or obstacle, trigger impact immediately
                performAoeImpact(player, level, blockHit.m_82450_());
                state.effectsApplied = true;
                // Advancing from CHARGING sets complete, so processRavagingCharge removes the
                // sequence on this same call.
                state.nextPhase();
                return;
            }
            
            Vec3 currentPos = player.m_20182_();
            double distanceTraveled = currentPos.m_82554_(state.startPosition);
            
            // Check if we've traveled far enough or reached target
            boolean traveledFarEnough = distanceTraveled >= MIN_CHARGE_DISTANCE;
            // Example: at step 5, having moved 3.2 from the start, the charge impacts; at step 3
            // after 4.0 it continues unless it is within 1.0 of the target.
            boolean chargedLongEnough = state.step >= 5;
            double distToTarget = currentPos.m_82554_(state.targetPosition);
            boolean reachedTarget = distToTarget < 1.0;
            
            if (reachedTarget || (traveledFarEnough && chargedLongEnough)) {
                if (player instanceof ServerPlayer sp) {
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                }
                performAoeImpact(player, level, player.m_20182_());
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }
        }
        
        // Failsafe: force impact after too many ticks
        if (state.step >= 9 && !state.effectsApplied) {
            if (player instanceof ServerPlayer sp) {
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                    new StopChargeSyncPacket(),
                    sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
            performAoeImpact(player, level, player.m_20182_());
            state.effectsApplied = true;
            state.nextPhase();
        }
    }
    
    /**
     * Runs once per charge, with the centre supplied by the caller: the block hit point or the
     * player's current position.
     */
    private static void performAoeImpact(Player player, ServerLevel level, Vec3 impactPos) {
        // Impact sound
        level.m_6263_(null, impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
            SoundEvents.f_12361_, SoundSource.PLAYERS, 1.0f, 0.9f);
        
        // Create ground cracking effect
        BlockPos groundPos = new BlockPos(
            impactPos.f_82479_, impactPos.f_82480_ - 0.5, impactPos.f_82481_);
        
        // The ground point is taken 0.5 below the impact centre.
        EffectCreationFactory.createBlockBreakEffect(player, groundPos, 3, 1, 5);
        
        // Apply AOE effects
        List<LivingEntity> entities = level.m_6443_(LivingEntity.class, 
            new AABB(
                impactPos.f_82479_ - AOE_RADIUS, impactPos.f_82480_ - 1, impactPos.f_82481_ - AOE_RADIUS,
                impactPos.f_82479_ + AOE_RADIUS, impactPos.f_82480_ + 3, impactPos.f_82481_ + AOE_RADIUS
            ),
            entity -> entity != player && !(entity instanceof BaseFamiliarEntity));
        
        // The box reaches 4 either way horizontally and from 1 below to 3 above the centre, so a
        // target in a corner up to about 5.66 blocks away horizontally is still hit; the caster
        // and any BaseFamiliarEntity are excluded by the filter.
        for (LivingEntity entity : entities) {
            // Ravaging damage
            entity.m_6469_(DamageSource.m_19344_(player), CHARGE_DAMAGE);
            
            // Knockup
            entity.m_20334_(entity.m_20184_().f_82479_, KNOCKUP_STRENGTH, entity.m_20184_().f_82481_);
            // The new vertical velocity keeps the target's horizontal components and replaces only
            // the vertical one with KNOCKUP_STRENGTH.
            entity.f_19812_ = true;
            
            // Apply Weakness and Slowness I
            EffectCreationFactory.applyPotionEffect(entity, MobEffects.f_19613_, WEAKNESS_AOE_DURATION, EFFECT_AMPLIFIER, false, false);
            // Both debuffs last 100 ticks at amplifier 0 and are reapplied on each impact.
            EffectCreationFactory.applyPotionEffect(entity, MobEffects.f_19597_, SLOWNESS_AOE_DURATION, EFFECT_AMPLIFIER, false, false);
        }
        
        // Create shockwave particle effect
        EffectCreationFactory.createParticleRing(level, impactPos, ParticleTypes.f_123797_, 
            (float) (AOE_RADIUS / 2.0), (int)(AOE_RADIUS * 2), 0.1f);
        
        // Large explosion particles at impact
        EffectCreationFactory.createParticleExplosion(level, impactPos.m_82520_(0, 0.5, 0), 
            ParticleTypes.f_123813_, 1);
    }
    
    /**
     * Shares the preemptive ability gate with ravagingCharge, so the protection applies only to
     * players who pass it.
     */
    @SubscribeEvent
    public static void preventDamageDuringCharge(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ravagingCharge")) return;
        
        UUID playerId = player.m_142081_();
        // The map may hold other sequences or none under this key; the instanceof test below also
        // covers a missing entry.
        if (FamiliarSequenceProcessor.activeSequences.containsKey(playerId)) {
            Object state = FamiliarSequenceProcessor.activeSequences.get(playerId).get("ravagingCharge");
            if (state instanceof RavagingChargeState) {
                RavagingChargeState chargeState = (RavagingChargeState) state;
                // Cancel all incoming attacks while the charge is in motion
                if (chargeState.currentPhase == RavagingChargeState.Phase.CHARGING) {
                    // Cancels only during CHARGING; a player frozen in PREPARATION can still be
                    // hit, and after completion the entry is already gone.
                    event.setCanceled(true);
                }
            }
        }
    }
}
