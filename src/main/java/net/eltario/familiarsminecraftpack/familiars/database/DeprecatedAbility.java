/*
 * Runs a multi-phase ultimate ability that spawns ten crystals around a point above the caster,
 * pulls them together, fuses them into one large crystal, sends it at an aimed point, and
 * detonates it into eight smaller exploding crystals. crystalFusion performs the entry checks and
 * opening effects, then startCrystalFusion stores a CrystalFusionState in
 * FamiliarSequenceProcessor.activeSequences under player.m_142081_() and the key "crystalFusion".
 * Each later step comes through the registered sequence handler into processCrystalFusion, which
 * counts the tick and dispatches on currentPhase to one phase method; each phase method hands over
 * to the next by setting currentPhase and resetting the tick count. When cleanup marks the state
 * complete, the entry is removed from the map, while crystalFusionVisual separately keeps a marker
 * effect in step with the cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.dep.VariableCrystalEntity;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;

public class DeprecatedAbility {

    /**
     * Registers the handler the sequence processor calls for the "crystalFusion" key; it runs one
     * step of the state machine and returns true while the state is not yet complete, and false
     * once cleanup has finished or when the stored object is not a CrystalFusionState.
     */
    private static void deprecatedRegistrations() {
        // Register Crystal Fusion
        FamiliarSequenceProcessor.registerSequence("crystalFusion", (player, state) -> {
            if (!(state instanceof CrystalFusionState)) return false;
            processCrystalFusion(player, (CrystalFusionState) state);
            // isComplete is read after processing, so the step that runs the cleanup phase already
            // returns false.
            return !((CrystalFusionState) state).isComplete();
        });
    }

    /**
     * Entry point for the ability: it returns with no effect when the preemptive checks for
     * "crystalFusion" fail or no server level is available, so nothing is spawned or put on
     * cooldown in those cases. Otherwise it plays the opening ring and sound, queues the sequence
     * state, then sets a cooldown of 600 ticks; the queued state carries the rest of the ability.
     */
    @AbilityCategory(value = "ultimate", cooldown = 100)
    @LinkedAbilities(primed = "crystalFusionVisual")
    @AbilityFormat(targetString = "Crystal Fusion", color = 0x9F4F96)
    public static void crystalFusion(Player player) {

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "crystalFusion")) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Initial visual burst
        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123760_, 2.0f, 10, 0.3);
        MethodCreationFactory.playSound(player, SoundEvents.f_11860_, 1.0f, 0.8f);

        // Start the sequence
        startCrystalFusion(player);
        // crystalFusionVisual reads this same cooldown key to decide whether its marker effect
        // should be shown.
        CooldownFactory.setCooldown(player, "crystalFusion", 600); // 30 second cooldown
    }

    /**
     * Ticking passive that keeps CRYSTAL_FUSION_VISUAL as a readiness marker; its body runs only
     * on ticks that MethodCreationFactory.shouldProcessTick passes for an interval of 5.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:crystal_fusion_visual", ticking = true)
    public static void crystalFusionVisual(Player player) {

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "crystalFusion")) return;

        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "crystalFusion");
        boolean hasEffect = player.m_21023_(CRYSTAL_FUSION_VISUAL.get());

        // Only the two mismatched cases act: ready without the effect applies it with
        // Integer.MAX_VALUE duration so it does not run out on its own, and cooling down with the
        // effect clears it through m_21195_. The two matching cases leave the player untouched, so
        // the effect is not reapplied on every check.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, CRYSTAL_FUSION_VISUAL.get(), Integer.MAX_VALUE, 0, false, true);
        }
        else if (isOnCooldown && hasEffect) {
            player.m_21195_(CRYSTAL_FUSION_VISUAL.get());
        }
    }

    /**
     * Registered through ModEffects.MOB_EFFECTS when this class is initialised; the supplier
     * builds a BaseEmptyEffect with the given category, color and icon path, and
     * crystalFusionVisual reaches it through get().
     */
    public static final RegistryObject<MobEffect> CRYSTAL_FUSION_VISUAL = ModEffects.MOB_EFFECTS.register("crystal_fusion_visual",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x9F4F96,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/crystal_fusion_visual.png"), 0x9F4F96));

    // Crystal Fusion State Management
    public static class CrystalFusionState {
        // Phase tracking
        public int currentPhase = 0; // 0=converge, 1=shake, 2=launch, 3=impact, 4=mini, 5=cleanup
        /**
         * Counts ticks spent in the current phase; processCrystalFusion increments it before
         * dispatching, so after resetPhaseTicks the first step of a phase sees 1, which the ==1
         * and ==2 checks in the phase methods rely on.
         */
        public int currentPhaseTick = 0;

        // Core data
        public final Player caster;
        /**
         * Fixed convergence point, taken once at construction as the caster's m_20182_() offset by
         * 5 on y, so it does not follow the caster afterwards.
         */
        public final Vec3 centerPoint;
        public final Vec3 lookVec;
        /**
         * Aim point resolved once in startCrystalFusion; the launch heads here, and the impact
         * falls back to it when no crystal position is known.
         */
        public final Vec3 targetPos;

        // Entities
        public final List<VariableCrystalEntity> initialCrystals = new ArrayList<>();
        /**
         * Null until the shake phase spawns it, and set back to null once the impact phase
         * discards it.
         */
        public VariableCrystalEntity giantCrystal;
        public final List<VariableCrystalEntity> miniCrystals = new ArrayList<>();
        /**
         * Remaining life in ticks per mini crystal, started at 80 and decremented on each
         * mini-phase step; entries are removed together with the crystal from miniCrystals.
         */
        public final Map<VariableCrystalEntity, Integer> miniTimers = new HashMap<>();

        // Phase-specific data
        public Vec3 impactPos;
        /**
         * Set only by the cleanup phase; isComplete reports it, and processCrystalFusion drops the
         * stored state once it is true.
         */
        public boolean cleanupComplete = false;

        // Random for variations
        public final Random random = new Random();

        // Timing constants
        public final int convergeTicks = 80;
        /**
         * Phase lengths in ticks: convergence ends after 80 at the latest, and the shake runs 60
         * ticks before fusing.
         */
        public final int shakeTicks = 60;

        public CrystalFusionState(Player player, Vec3 lookVec, Vec3 targetPos) {
            this.caster = player;
            this.centerPoint = player.m_20182_().m_82520_(0, 5, 0);
            this.lookVec = lookVec;
            this.targetPos = targetPos;
        }

        public void nextTick() { this.currentPhaseTick++; }
        public void resetPhaseTicks() { this.currentPhaseTick = 0; }
        public boolean isComplete() { return cleanupComplete; }
        /**
         * Keeps the first position recorded; later calls do nothing while impactPos is non-null.
         */
        public void recordImpactPosition(Vec3 position) { if (impactPos == null) impactPos = position; }
    }

    /**
     * Advances the sequence by one step: it returns early without counting the tick when no server
     * level is found, otherwise bumps the phase tick and runs exactly one phase method. A phase
     * that changes currentPhase does not run the next phase in the same step, so each transition
     * takes one step. Values outside 0 to 5 match no case and leave the state unchanged.
     */
    static void processCrystalFusion(Player player, CrystalFusionState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        state.nextTick();

        // Phase State Machine
        switch (state.currentPhase) {
            case 0 -> processConvergePhase(level, state);
            case 1 -> processShakePhase(level, state);
            case 2 -> processLaunchPhase(level, state);
            case 3 -> processImpactPhase(level, state);
            case 4 -> processMiniPhase(level, state);
            case 5 -> processCleanupPhase(level, state);
        }

        if (state.isComplete()) {
            // Relies on the per-player map created in startCrystalFusion still being present when
            // the sequence finishes.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("crystalFusion");
        }
    }

    // PHASE 0: Crystal Convergence (4 second gravitational pull)
    private static void processConvergePhase(ServerLevel level, CrystalFusionState state) {
        // Spawn crystals in orbit
        if (state.currentPhaseTick == 1) {
            // Ten crystals are placed evenly on a circle of radius 4 around centerPoint at its
            // height: i=0 lands at angle 0, which is +4 on x, i=1 at 36 degrees, and so on.
            for (int i = 0; i < 10; i++) {
                double angle = 2 * Math.PI * i / 10.0;
                double x = state.centerPoint.f_82479_ + Math.cos(angle) * 4.0;
                double y = state.centerPoint.f_82480_;
                double z = state.centerPoint.f_82481_ + Math.sin(angle) * 4.0;

                Entity e = ModEntityTypes.VARIABLE_CRYSTAL_ENTITY.get().m_20615_(level);
                if (e instanceof VariableCrystalEntity vc) {
                    vc.setShowBottom(false);
                    vc.setMovementMode(VariableCrystalEntity.MovementMode.PHYSICS);
                    vc.m_5602_(state.caster);
                    vc.m_6021_(x, y, z);
                    level.m_7967_(vc);
                    state.initialCrystals.add(vc);

                    // The starting push points from the crystal toward centerPoint, normalised and
                    // scaled to 0.08, so every crystal begins drifting inward at the same speed.
                    Vec3 direction = state.centerPoint.m_82546_(vc.m_20182_()).m_82541_();
                    Vec3 velocity = direction.m_82490_(0.08);
                    vc.m_20256_(velocity);
                }
            }
        }

        // Add gentle acceleration effects and particles
        if (state.currentPhaseTick > 1 && state.currentPhaseTick % 8 == 0) {
            // Every eighth tick from tick 8 on, each live crystal emits a particle half a velocity
            // behind its position, which forms a trail, and the center gets its own burst.
            for (VariableCrystalEntity vc : state.initialCrystals) {
                if (vc.m_6084_()) {
                    Vec3 pos = vc.m_20182_();
                    Vec3 velocity = vc.m_20184_().m_82490_(-0.5);
                    level.m_8767_(ParticleTypes.f_123810_,
                            pos.f_82479_ + velocity.f_82479_, pos.f_82480_ + velocity.f_82480_, pos.f_82481_ + velocity.f_82481_,
                            2, 0.1, 0.1, 0.1, 0.02);
                }
            }

            level.m_8767_(ParticleTypes.f_123760_,
                    state.centerPoint.f_82479_, state.centerPoint.f_82480_, state.centerPoint.f_82481_,
                    3, 0.2, 0.2, 0.2, 0.05);
        }

        // Convergence time limit reached
        if (state.currentPhaseTick > state.convergeTicks) {
            // Final pull to center for perfect convergence
            for (VariableCrystalEntity vc : state.initialCrystals) {
                // Once tick 81 is reached, every live crystal is snapped onto centerPoint and
                // stopped, wherever the drift had taken it, before moving to the shake phase.
                if (vc.m_6084_()) {
                    vc.m_6021_(state.centerPoint.f_82479_, state.centerPoint.f_82480_, state.centerPoint.f_82481_);
                    vc.m_20256_(Vec3.f_82478_);
                }
            }
            state.currentPhase = 1;
            state.resetPhaseTicks();
        } else if (state.currentPhaseTick > 20) {
            // Early completion check - ALL crystals must be close
            boolean allClose = true;
            // From tick 21 on, the phase may end early. Only live crystals are tested, so dead
            // ones never block it, and if none are alive allClose stays true and the phase ends at
            // once.
            for (VariableCrystalEntity vc : state.initialCrystals) {
                if (vc.m_6084_()) {
                    double distance = vc.m_20182_().m_82554_(state.centerPoint);
                    if (distance > 0.5) {
                        allClose = false;
                        break;
                    }
                }
            }

            // Snaps the crystals the same way as the timeout path, so the shake phase always
            // starts with every live crystal at centerPoint.
            if (allClose) {
                // Same abrupt center stop here too
                for (VariableCrystalEntity vc : state.initialCrystals) {
                    if (vc.m_6084_()) {
                        vc.m_6021_(state.centerPoint.f_82479_, state.centerPoint.f_82480_, state.centerPoint.f_82481_);
                        vc.m_20256_(Vec3.f_82478_);
                    }
                }
                state.currentPhase = 1;
                state.resetPhaseTicks();
            }
        }
    }

    // PHASE 1: Crystal shake (3 second crystal vibration/shake)
    private static void processShakePhase(ServerLevel level, CrystalFusionState state) {
        // "Quivering" state where crystals vibrate and threaten
        if (state.currentPhaseTick <= state.shakeTicks) {
            // Rapid micro-vibrations and subtle movements
            for (VariableCrystalEntity vc : state.initialCrystals) {
                // Each live crystal's velocity is overwritten every tick with 10 percent of its
                // offset to centerPoint plus a wobble of amplitude 0.03, which holds it near the
                // center while it jitters.
                if (vc.m_6084_()) {
                    // Subtle rapid vibrations
                    double time = (state.currentPhaseTick + vc.hashCode()) * 0.5;
                    Vec3 vibration = new Vec3(
                            Math.sin(time) * 0.03,
                            Math.cos(time * 1.3) * 0.03,
                            Math.sin(time * 0.7) * 0.03
                    );

                    Vec3 centerOffset = state.centerPoint.m_82546_(vc.m_20182_());
                    Vec3 correctionVelocity = centerOffset.m_82490_(0.1).m_82549_(vibration);
                    vc.m_20256_(correctionVelocity);
                }
            }

            // Particle effects increase as crystals become unstable
            if (state.currentPhaseTick % 3 == 0) {
                // Every third tick a burst fires at centerPoint, 20 bursts over the 60 shake
                // ticks.
                EffectCreationFactory.createParticleExplosion(level, state.centerPoint, ParticleTypes.f_123810_, 8);
                level.m_8767_(ParticleTypes.f_123809_,
                        state.centerPoint.f_82479_, state.centerPoint.f_82480_, state.centerPoint.f_82481_,
                        5, 0.3, 0.3, 0.3, 0.1);
            }

            // Subtle sound effects
            if (state.currentPhaseTick % 10 == 0) {
                // Fires every tenth tick, so six times during the shake.
                MethodCreationFactory.playSound(state.caster, SoundEvents.f_11739_, 0.4f, 1.8f);
            }
        } else {
            // 3 seconds completed - Trigger dramatic transformation
            // Remove all small crystals
            for (VariableCrystalEntity vc : state.initialCrystals) {
                // On tick 61 the small crystals are discarded and the list is cleared, so later
                // phases never touch them again.
                if (vc.m_6084_()) {
                    vc.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
            state.initialCrystals.clear();

            // Create the massive giant crystal
            Entity e = ModEntityTypes.VARIABLE_CRYSTAL_ENTITY.get().m_20615_(level);
            // The giant is spawned at centerPoint with scale 4.0, the caster as the m_5602_
            // argument and impact detection enabled. If the spawned entity is not a
            // VariableCrystalEntity, no giant exists and the launch phase goes straight to impact.
            if (e instanceof VariableCrystalEntity giant) {
                // Giant crystal properties - MASSIVE
                giant.setCrystalScale(4.0f); // Huge scale
                giant.setShowBottom(false);
                giant.setMovementMode(VariableCrystalEntity.MovementMode.PHYSICS); // Start in physics mode
                giant.m_5602_(state.caster);
                giant.enableImpactDetection();

                giant.m_6021_(state.centerPoint.f_82479_, state.centerPoint.f_82480_, state.centerPoint.f_82481_);
                level.m_7967_(giant);
                state.giantCrystal = giant;

                // Dramatic fusion explosion effect
                EffectCreationFactory.createParticleRing(level, state.centerPoint, ParticleTypes.f_123760_, 3.0f, 20, 0.5f);
                EffectCreationFactory.createParticleExplosion(level, state.centerPoint, ParticleTypes.f_123747_, 15);
                EffectCreationFactory.createParticleRing(level, state.centerPoint, ParticleTypes.f_123799_, 2.0f, 12, 1.0f);

                MethodCreationFactory.playSound(state.caster, SoundEvents.f_11860_, 1.5f, 0.6f);
                MethodCreationFactory.playSound(state.caster, SoundEvents.f_11736_, 1.0f, 0.8f);
            }

            // The phase changes even when no giant was created; processLaunchPhase handles the
            // null case.
            state.currentPhase = 2;
            state.resetPhaseTicks();
        }
    }

    // PHASE 2: Crystal Launch (sends the giant crystal toward the target)
    private static void processLaunchPhase(ServerLevel level, CrystalFusionState state) {
        // The first launch step waits only when a giant exists, and the velocity is set on the
        // second step. Without a giant the method falls through to the impact check and ends the
        // phase on step 1.
        if (state.currentPhaseTick == 1 && state.giantCrystal != null) {
            // Giant crystal already in PHYSICS mode
            return;
        }

        // Launch toward the target on the second tick
        if (state.currentPhaseTick == 2 && state.giantCrystal != null) {
            // The direction runs from the giant's current spot to targetPos, normalised and scaled
            // to 0.4. It is set once, and later motion is left to the entity.
            Vec3 direction = state.targetPos.m_82546_(state.giantCrystal.m_20182_()).m_82541_();
            Vec3 velocity = direction.m_82490_(0.4);
            state.giantCrystal.m_20256_(velocity);

            // Dramatic acceleration effect
            MethodCreationFactory.playSound(state.caster, SoundEvents.f_11896_, 1.5f, 0.8f);
            EffectCreationFactory.createParticleExplosion(level, state.giantCrystal.m_20182_(), ParticleTypes.f_123799_, 12);

        }

        // Intense trail effects during movement
        if (state.giantCrystal != null && state.giantCrystal.m_6084_() && state.currentPhaseTick > 2) {
            // From step 3 on, two trail bursts are placed behind the giant, at 0.8 and 1.2
            // velocity lengths back.
            Vec3 pos = state.giantCrystal.m_20182_();
            Vec3 velocity = state.giantCrystal.m_20184_().m_82490_(-0.8);

            level.m_8767_(ParticleTypes.f_123799_,
                    pos.f_82479_ + velocity.f_82479_, pos.f_82480_ + velocity.f_82480_, pos.f_82481_ + velocity.f_82481_,
                    3, 0.2, 0.2, 0.2, 0.05);
            level.m_8767_(ParticleTypes.f_123760_,
                    pos.f_82479_ + velocity.f_82479_ * 1.5, pos.f_82480_ + velocity.f_82480_ * 1.5, pos.f_82481_ + velocity.f_82481_ * 1.5,
                    2, 0.1, 0.1, 0.1, 0.02);
        }

        // Check for impact (either target reached or natural termination)
        boolean shouldImpact = false;
        // Impact triggers if the giant is missing or dead, within 2.0 of targetPos, or at step 200
        // as a timeout. For example, launched from 30 away at 0.4 per step, the distance check
        // would pass after about 70 steps if the speed held constant.
        if (state.giantCrystal == null || !state.giantCrystal.m_6084_()) {
            shouldImpact = true;
        } else {
            // Distance check
            double distanceToTarget = state.giantCrystal.m_20182_().m_82554_(state.targetPos);
            if (distanceToTarget <= 2.0) {
                shouldImpact = true;
            }
            // Safety timeout check (10 seconds maximum flight time)
            else if (state.currentPhaseTick >= 200) {
                shouldImpact = true;
            }
        }

        // Both branches move to impact; only the live-giant branch records its current position,
        // so impactPos stays null otherwise and processImpactPhase picks a fallback.
        if (shouldImpact) {
            if (state.giantCrystal != null && state.giantCrystal.m_6084_()) {
                // Record impact position directly
                state.impactPos = state.giantCrystal.m_20182_();
                state.currentPhase = 3; // LAUNCH -> IMPACT
                state.resetPhaseTicks();
            } else {
                // Safety fallback
                state.currentPhase = 3; // LAUNCH -> IMPACT
                state.resetPhaseTicks();
            }
        }
    }

    // PHASE 3: IMPACT (Mass explosion + seed expansion)
    private static void processImpactPhase(ServerLevel level, CrystalFusionState state) {
        // Ensure impact position is set from giant crystal if not already recorded
        if (state.impactPos == null) {
            // Fallback order is the live giant's position, then targetPos, so impactPos is never
            // null past this block.
            if (state.giantCrystal != null && state.giantCrystal.m_6084_()) {
                state.impactPos = state.giantCrystal.m_20182_();
            } else {
                // Fallback - use target position
                state.impactPos = state.targetPos;
            }
        }

        // Remove giant crystal immediately and completely
        if (state.giantCrystal != null && state.giantCrystal.m_6084_()) {
            // The giant is discarded and the field cleared before damage is applied, so nothing
            // keeps hold of the removed entity.
            state.giantCrystal.m_142687_(Entity.RemovalReason.DISCARDED);
            state.giantCrystal = null; // Clear reference
        }

        // DRASTIC explosion effects - enhanced visuals
        EffectCreationFactory.createParticleRing(level, state.impactPos, ParticleTypes.f_123813_, 4.0f, 20, 0.2f);
        EffectCreationFactory.createParticleExplosion(level, state.impactPos, ParticleTypes.f_123747_, 15);

        MethodCreationFactory.playSound(state.caster, SoundEvents.f_11913_, 2.0f, 0.8f);

        // Apply explosion damage
        List<LivingEntity> hit = level.m_45976_(LivingEntity.class,
                new AABB(state.impactPos.m_82520_(-8, -8, -8), state.impactPos.m_82520_(8, 8, 8)));
        // Targets come from a 16-wide box around impactPos, and the distance check trims that to a
        // sphere of radius 8; the caster is skipped. Damage falls linearly from 25 at the center:
        // at distance 4 it is 25*4/8 = 12.5, and at 8 it is 0.
        for (LivingEntity target : hit) {
            if (target != state.caster) {
                double distance = target.m_20182_().m_82554_(state.impactPos);
                if (distance <= 8.0) {
                    float damage = (float) (25.0 * (8.0 - distance) / 8.0);
                    target.m_6469_(DamageSource.m_19344_(state.caster), damage);

                    // Knockback
                    Vec3 knockback = target.m_20182_().m_82546_(state.impactPos).m_82541_().m_82490_(0.8);
                    target.m_20256_(target.m_20184_().m_82520_(knockback.f_82479_, 0.3, knockback.f_82481_));
                }
            }
        }

        // Calculate 8 mini crystal directions fanned around the target direction
        double baseAngle = Math.atan2(state.targetPos.f_82481_ - state.impactPos.f_82481_, state.targetPos.f_82479_ - state.impactPos.f_82479_);
        // baseAngle is the atan2 of the z and x offsets from impactPos to targetPos. The eight
        // offsets (i-3.5)*15 degrees run from -52.5 to +52.5 in steps of 15, fanning symmetrically
        // with no crystal on the exact center line. When impactPos equals targetPos, Math.atan2(0,
        // 0) gives 0 and the fan centers on +x.
        Vec3[] directions = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            double angle = baseAngle + (i - 3.5) * (Math.PI / 12.0);
            double x = Math.cos(angle);
            double z = Math.sin(angle);
            directions[i] = new Vec3(x, 0.0, z).m_82541_();
        }

        // Spawn crystals at impact position with projectile movement
        for (Vec3 dir : directions) {
            Entity miniEntity = ModEntityTypes.VARIABLE_CRYSTAL_ENTITY.get().m_20615_(level);
            if (miniEntity instanceof VariableCrystalEntity miniCrystal) {
                miniCrystal.setShowBottom(false);
                miniCrystal.setMovementMode(VariableCrystalEntity.MovementMode.PROJECTILE);
                miniCrystal.m_5602_(state.caster);
                // Spawned one unit above impactPos; the mini phase's landing test needs y at most
                // 0.5 above impact height, so a freshly spawned crystal is not detonated at once.
                miniCrystal.m_6021_(state.impactPos.f_82479_, state.impactPos.f_82480_ + 1.0, state.impactPos.f_82481_);
                level.m_7967_(miniCrystal);
                state.miniCrystals.add(miniCrystal);
                // Gives each crystal 80 ticks of life, counted down by processMiniPhase.
                state.miniTimers.put(miniCrystal, 80); // 4 second lifetime
            }
        }

        // Set velocities on the next server tick
        level.m_142572_().m_6937_(new TickTask(1, () -> {
            for (int i = 0; i < state.miniCrystals.size() && i < directions.length; i++) {
                VariableCrystalEntity miniCrystal = state.miniCrystals.get(i);
                Vec3 dir = directions[i];

                if (miniCrystal.m_6084_()) {
                    // Each crystal gets 0.5 along its horizontal direction plus 0.6 upward, giving
                    // an arc that later comes back down to meet the landing test.
                    Vec3 velocity = dir.m_82490_(0.5).m_82520_(0, 0.6, 0); // Outward with upward arc
                    miniCrystal.m_20256_(velocity);
                }
            }
        }));

        // All impact work happens in one step; the mini phase starts on the next.
        state.currentPhase = 4; // IMPACT -> MINI
        state.resetPhaseTicks();
    }

    // PHASE 4: Mini Crystal Management (4 second max lifetime with detonation particles)
    private static void processMiniPhase(ServerLevel level, CrystalFusionState state) {
        // Uses an explicit iterator so detonated crystals can be removed from miniCrystals during
        // the loop without a ConcurrentModificationException.
        Iterator<VariableCrystalEntity> it = state.miniCrystals.iterator();

        while (it.hasNext()) {
            VariableCrystalEntity miniCrystal = it.next();

            // Update timer
            int remainingTime = state.miniTimers.getOrDefault(miniCrystal, 0) - 1;
            // getOrDefault with 0 means a crystal missing from the map gets -1 and detonates this
            // step; otherwise a crystal starting at 80 reaches 0 on its 80th mini-phase step.
            state.miniTimers.put(miniCrystal, remainingTime);

            // Add trail particles for moving crystals
            if (miniCrystal.m_6084_()) {
                Vec3 pos = miniCrystal.m_20182_();
                Vec3 velocity = miniCrystal.m_20184_().m_82490_(-0.6);

                level.m_8767_(ParticleTypes.f_123810_,
                        pos.f_82479_ + velocity.f_82479_, pos.f_82480_ + velocity.f_82480_, pos.f_82481_ + velocity.f_82481_,
                        1, 0.05, 0.05, 0.05, 0.01);

                // On about 30 percent of steps each live crystal adds a second particle.
                if (state.random.nextFloat() < 0.3f) {
                    level.m_8767_(ParticleTypes.f_123797_,
                            pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0.1, 0.1, 0.1, 0.02);
                }
            }

            // ANY of these conditions triggers immediate removal:
            boolean shouldExplode = false;

            // 1. Entity died/removed for ANY reason
            if (!miniCrystal.m_6084_()) {
                shouldExplode = true;
            }
            // 2. Timer expired (4 seconds)
            else if (remainingTime <= 0) {
                shouldExplode = true;
            }
            // 3. Back down (Y-velocity at most 0.1 and near impact height)
            else {
                Vec3 crystalVelocity = miniCrystal.m_20184_();
                // Landing test: vertical motion of no more than 0.1 and a height within 0.5 above
                // impactPos. On the first mini step the velocity task may not have run yet, but
                // the crystal sits 1.0 above impact height, so the test fails.
                if (crystalVelocity.f_82480_ <= 0.1 && miniCrystal.m_20182_().f_82480_ <= state.impactPos.f_82480_ + 0.5) {
                    shouldExplode = true;
                }
            }

            if (shouldExplode) {
                // Detonation uses the crystal's last position even when it is already dead.
                Vec3 explosionPos = miniCrystal.m_20182_();

                // Particle effects
                EffectCreationFactory.createParticleExplosion(level, explosionPos, ParticleTypes.f_123747_, 8);
                EffectCreationFactory.createParticleRing(level, explosionPos, ParticleTypes.f_123797_, 1.5f, 6, 0.1f);

                MethodCreationFactory.playSound(state.caster, SoundEvents.f_11928_, 0.6f, 1.3f);

                // Smaller explosion damage
                List<LivingEntity> nearby = level.m_45976_(LivingEntity.class,
                        new AABB(explosionPos.m_82520_(-3, -3, -3), explosionPos.m_82520_(3, 3, 3)));
                // Damage within radius 3 falls linearly from 12: at distance 1.5 the target takes
                // 12*1.5/3 = 6. The caster is excluded and no knockback is applied.
                for (LivingEntity target : nearby) {
                    if (target != state.caster) {
                        double distance = target.m_20182_().m_82554_(explosionPos);
                        if (distance <= 3.0) {
                            float damage = (float) (12.0 * (3.0 - distance) / 3.0);
                            target.m_6469_(DamageSource.m_19344_(state.caster), damage);
                        }
                    }
                }

                // Remove crystal from world if still alive
                if (miniCrystal.m_6084_()) {
                    miniCrystal.m_142687_(Entity.RemovalReason.DISCARDED);
                }

                // Clean up collections
                it.remove();
                state.miniTimers.remove(miniCrystal);
            }
        }

        // Move to cleanup when all crystals are destroyed
        if (state.miniCrystals.isEmpty()) {
            // Reached once every mini crystal has detonated, at most 80 steps after the impact,
            // since every timer expires by then.
            state.currentPhase = 5; // MINI -> CLEANUP
            state.resetPhaseTicks();
        }
    }

    // PHASE 5: Cleanup (Phase Transition)
    private static void processCleanupPhase(ServerLevel level, CrystalFusionState state) {
        // All crystals destroyed, sequence complete
        state.cleanupComplete = true;
    }

    /**
     * Builds and stores the state without checks or a cooldown of its own, so calling it directly
     * starts a sequence without crystalFusion's guards. The target is the location from m_19907_
     * with reach 50.0 unless that result is a MISS, in which case it is the point 50 units along
     * look from eyePos. The put replaces any state already stored under "crystalFusion" for that
     * player.
     */
    public static void startCrystalFusion(Player player) {
        Vec3 eyePos = player.m_20299_(1.0F);
        Vec3 look = player.m_20154_();
        HitResult hit = player.m_19907_(50.0, 0.0F, false);

        Vec3 target;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            target = hit.m_82450_();
        } else {
            target = eyePos.m_82549_(look.m_82490_(50.0));
        }

        CrystalFusionState state = new CrystalFusionState(player, look, target);
        FamiliarSequenceProcessor.activeSequences.computeIfAbsent(player.m_142081_(), k -> new HashMap<>()).put("crystalFusion", state);
    }

    /**
     * Returns the stored state for the player, or null when the player has no map, no entry, or an
     * entry of another type.
     */
    public static CrystalFusionState getActiveCrystalFusionState(Player player) {
        Map<String, Object> activeEffects = FamiliarSequenceProcessor.activeSequences.get(player.m_142081_());
        if (activeEffects != null) {
            Object state = activeEffects.get("crystalFusion");
            if (state instanceof CrystalFusionState) {
                return (CrystalFusionState) state;
            }
        }
        return null;
    }

}
