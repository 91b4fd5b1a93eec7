/*
 * Adds a rare Hoglin familiar: it registers the familiar and an "infernalCharge" effect processor,
 * counts two Hoglin quests from game events, keeps a fear aura running while the feeding quest is
 * open, and runs the Infernal Charge hotkey ability. Endurance and feeding progress go through the
 * FamiliarDataFactory trackers under the names "hoglinEndurance" and "hoglinTaming", and these
 * handlers complete the quests themselves. The charge keeps its state in
 * FamiliarEffectRegistration.activeEffects, keyed by player UUID and then by "infernalCharge".
 * infernalCharge stores a fresh InfernalChargeState and freezes the client. Each call to the
 * registered processor then advances it one step, through preparation, charging and one impact,
 * and finally drops it from the map.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import static net.eltario.factory.CooldownFactory.isOnCooldown;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createBlockBreakEffect;
import static net.eltario.factory.EffectCreationFactory.createBlockBreakParticles;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleRing;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.damageEntity;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntities;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntitiesSorted;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.processTickEveryInterval;
import static net.eltario.factory.MethodCreationFactory.raycastFromPlayer;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;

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
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.RegistryObject;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.PrimalResilienceEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.ChargeSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.StopChargeSyncPacket;

/**
 * Rare Hoglin familiar with an endurance quest, a fungus feeding quest with a fear aura,
 * a resilience effect and a multi-phase Infernal Charge hotkey ability.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarHoglin {

    // ==================== CORE FAMILIAR CONSTANTS ====================
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin");

    // ==================== HOGLIN ENDURANCE SYSTEM ====================
    private static final String HOGLIN_ENDURANCE_STRING = "Hoglin attacks survived";
    private static final int HOGLIN_ENDURANCE_COLOR = 0xB22222;
    /**
     * Serves as both the quest target in the annotation and the threshold at which the attacking
     * Hoglin is handed to the ritual.
     */
    private static final int HOGLIN_ENDURANCE_TARGET = 15;
    /**
     * Key for every tracker and progress lookup of the endurance quest, so all calls must use this
     * same string.
     */
    private static final String HOGLIN_ENDURANCE_NAME = "hoglinEndurance";

    // ==================== RITUAL SYSTEM ====================
    private static final double HOGLIN_DETECTION_RADIUS = 16.0;
    private static final String CUSTOM_MESSAGE = "The stampede stills. {Name} now charges beside you, born of flame and fang.";
    /**
     * Burst size for the endurance particles; the feeding burst uses five times this, 15
     * particles.
     */
    private static final int PARTICLE_COUNT = 3;

    // ==================== RESILIENCE SYSTEM ====================
    private static final String PRIMAL_RESILIENCE_STRING = "Hardy Resilience";
    private static final int PRIMAL_RESILIENCE_COLOR = 0xB22222;

    // ==================== FUNGUS TAMING SYSTEM ====================
    private static final String HOGLIN_TAMING_STRING = "Hoglin feeding attempts";
    private static final int HOGLIN_TAMING_COLOR = 0xCD5C5C;
    /**
     * The feeding messages fire at 5 and 10, and completion fires once progress reaches this value
     * of 15.
     */
    private static final int HOGLIN_TAMING_TARGET = 15;
    private static final String HOGLIN_TAMING_NAME = "hoglinTaming";

    // ==================== FEAR AURA CONSTANTS ====================
    private static final int FEAR_CHECK_INTERVAL = 10;
    private static final double FEAR_RADIUS = 16.0;
    private static final double FEAR_FLEE_SPEED = 1.2;
    /**
     * The flee destination is the player's position plus this multiple of the player-to-hoglin
     * offset. With the player at x=0 and a hoglin at x=4, the hoglin is sent to x=8, twice as far
     * away on the same side.
     */
    private static final double FEAR_MULTIPLIER = 2.0;

    // ==================== INFERNAL CHARGE CONSTANTS ====================
    private static final String INFERNAL_CHARGE_STRING = "Infernal Charge";
    private static final int INFERNAL_CHARGE_COLOR = 0xFF4500;
    /**
     * Passed to the hotkey ability annotation and read back through isOnCooldown("infernalCharge")
     * by the indicator effect.
     */
    private static final int INFERNAL_CHARGE_COOLDOWN = 200;
    /**
     * Preparation runs while step is below this value. The target is picked at step 9, and
     * increment switches to CHARGING when step reaches 10.
     */
    private static final int CHARGE_PREP_TICKS = 10;
    /**
     * Charging ends at the latest through the fallback at step 9. The travel check treats step 5
     * (10 / 2 in integer math) as long enough.
     */
    private static final int CHARGE_DURATION_TICKS = 10;
    /**
     * Sent to the client in ChargeSyncPacket and also used to scale the launch velocity of an
     * entity that is hit.
     */
    private static final float CHARGE_STRENGTH = 2.0f;
    /**
     * Length of the raycast that picks the charge target, and the scale for the target when that
     * ray hits no block.
     */
    private static final double MAX_CHARGE_DISTANCE = 12.0;
    /**
     * Half-width of the stomp and knockup boxes. Each box spans 10 blocks in x and z, and from 1
     * below to 3 above the center in y.
     */
    private static final double STOMP_RADIUS = 5.0;
    /**
     * Replaces the vertical velocity of every entity in a stomp box instead of adding to it.
     */
    private static final float KNOCKUP_STRENGTH = 0.8f;
    private static final float STOMP_DAMAGE = 3.0f;
    /**
     * Applied to the caster when the charge runs into a block.
     */
    private static final float BLOCK_RECOIL_DAMAGE = 6.0f;
    /**
     * Passed to shouldProcessTick, which throttles how often the indicator effect is checked.
     */
    private static final int GUARANTEED_EFFECT_TICKS = 5;
    private static final double MIN_CHARGE_DISTANCE = 3.0; // Minimum distance to travel before stopping

    // ==================== ANIMATION CONSTANTS ====================
    private static final int PREP_PARTICLE_COUNT = 3;
    private static final int CHARGE_PARTICLE_COUNT = 8;
    private static final int STOMP_PARTICLE_COUNT = 30;
    private static final int RING_COUNT = 3;
    /**
     * Ring i has radius 1.5 * (i + 0.5), giving 0.75, 2.25 and 3.75, with 15, 18 and 21 particles.
     * Each inner ring is 0.3 smaller (0.45, 1.95, 3.45) with 3, 4 and 5 particles.
     */
    private static final float RING_SPACING = 1.5f;

    // ==================== SOUND CONSTANTS ====================
    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 0.8f;

    // ==================== BLOCK EFFECT CONSTANTS ====================
    private static final int BLOCK_EFFECT_DURATION = 60;
    /**
     * Radius and height passed to createBlockBreakEffect by the entity, block and area impacts.
     * The standard stomp under the player uses radius 3 instead.
     */
    private static final int BLOCK_CRACK_RADIUS = 2;
    private static final int BLOCK_CRACK_HEIGHT = 1;

    /**
     * Posts the familiar's definition on the mod event bus, then registers the processor that
     * drives every active Infernal Charge state.
     */
    public static void register() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin"),
                ModEntityTypes.FAMILIAR_HOGLIN_ENTITY,
                "Infernal Stampede",
                FamiliarRarity.RARE,
                30.0f,
                55,
                "Minecraft Pack",
                java.util.List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_hoglin.png")),
                "familiar.minecraftfamiliarspack.FamiliarHoglin.description"
        ));
        // For any state other than InfernalChargeState the processor returns false. Otherwise it
        // advances the charge one step and returns true while the charge is still running.
        FamiliarEffectRegistration.registerEffectProcessor("infernalCharge", (player, state) -> {
            if (!(state instanceof InfernalChargeState)) return false;
            processInfernalCharge(player, (InfernalChargeState) state);
            // processInfernalCharge has already removed the map entry by the time this returns
            // false, so both signals agree on when the charge ends.
            return !((InfernalChargeState) state).isComplete();
        });
    }

    // ==================== EFFECT REGISTRATION ====================

    public static final RegistryObject<MobEffect> PRIMAL_RESILIENCE = ModEffects.MOB_EFFECTS.register("primal_resilience",
            () -> new PrimalResilienceEffect(MobEffectCategory.BENEFICIAL, 0xB22222,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/primal_resilience.png"),
                    0xB22222));

    /**
     * Indicator effect with no behaviour of its own, applied and removed by infernalChargeVisual
     * to show whether the charge is ready.
     */
    public static final RegistryObject<MobEffect> INFERNAL_CHARGE = ModEffects.MOB_EFFECTS.register("infernal_charge",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFF4500,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/infernal_charge.png"),
                    0xFF4500));

    // ==================== HOGLIN ENDURANCE SYSTEM ====================

    /**
     * Tracks player survival against Hoglins with damage quest visuals.
     */
    @QuestCategory(value = "damageQuest", titleColor = 0xB22222)
    @QuestProgress(targetInt = HOGLIN_ENDURANCE_TARGET, currentInt = 0, targetString = HOGLIN_ENDURANCE_STRING)
    @SubscribeEvent
    public static void hoglinEndurance(LivingAttackEvent event) {
        // Only attacks on players count; any other living entity is ignored.
        if (!(event.getEntity() instanceof Player p)) {
            return;
        }
        // The shared quest gate runs before the source is inspected, so players it rejects never
        // reach the Hoglin check.
        if (!zInitializePreemptiveQuestChecks(p, HOGLIN_ENDURANCE_NAME)) {
            return;
        }

        // Progress counts only when the damage source's m_7639_ result is a Hoglin; every other
        // attack is ignored.
        if (event.getSource().m_7639_() instanceof Hoglin) {
            // Progress tracking with custom completion handling
            boolean updated = zTRACKER_NoCompletion(p, HOGLIN_ENDURANCE_NAME, 1, HOGLIN_ENDURANCE_TARGET);
            // The particle burst plays only on an attack the tracker actually counted.
            if (updated) {
                ServerLevel lvl = getServerLevel(p);
                if (lvl != null) {
                    createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123792_, PARTICLE_COUNT);
                }
            }

            // The quest does not complete on its own, so progress is read again here to decide
            // whether to start the ritual.
            int current = getHighestQuestProgress(p, HOGLIN_ENDURANCE_NAME);
            if (current >= HOGLIN_ENDURANCE_TARGET) {
                // Check if already has ritual entity before any expensive operations
                if (RitualEntityHelper.getRitualEntityUUID(p, "RitualHoglin") != null) {
                    return; // Player already has a Hoglin familiar, skip ritual
                }

                // The earlier instanceof check on the same source value makes this cast succeed.
                Hoglin attacker = (Hoglin) event.getSource().m_7639_();
                if (attacker != null && attacker.m_6084_()) { // Check if Hoglin is alive
                    // Turns the attacking Hoglin into the familiar through the ritual helper. The
                    // "RitualHoglin" key matches the lookup above, so once the ritual entity
                    // exists, later attacks stop at that check.
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                            p,
                            attacker,
                            HOGLIN_ENDURANCE_NAME,
                            HOGLIN_ENDURANCE_TARGET,
                            "RitualHoglin",
                            FAMILIAR_ID,
                            ParticleTypes.f_123744_,
                            SoundEvents.f_11957_,
                            CUSTOM_MESSAGE
                    );
                }
            }
        }
    }

    // ==================== RESILIENCE SYSTEM ====================

    /**
     * Applies primal resilience effect for Hoglin familiar.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:primal_resilience", amplifier = 0)
    @AbilityFormat(targetString = PRIMAL_RESILIENCE_STRING, color = PRIMAL_RESILIENCE_COLOR)
    public static void primalResilience(Player p) {
        // Nothing is applied if the shared ability gate rejects the player.
        if (!zInitializePreemptiveAbilityChecks(p, "primalResilience")) {
            return;
        }

        // Duration Integer.MAX_VALUE keeps the effect from running out; amplifier 0 matches the
        // annotation.
        applyPotionEffect(p, PRIMAL_RESILIENCE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // ==================== FUNGUS TAMING SYSTEM ====================

    /**
     * Tracks fungus feeding attempts on Hoglins with quest visuals.
     * Progressive taunting at 5 and 10 feeds, mastery at 15 feeds.
     */
    @QuestCategory(value = "feedQuest", titleColor = 0xCD5C5C)
    @QuestProgress(targetInt = HOGLIN_TAMING_TARGET, currentInt = 0, targetString = HOGLIN_TAMING_STRING)
    @SubscribeEvent
    public static void hoglinTaming(PlayerInteractEvent.EntityInteract event) {
        Player p = event.getPlayer();
        // The quest gate runs first, so players it rejects never reach the target or item checks.
        if (!zInitializePreemptiveQuestChecks(p, HOGLIN_TAMING_NAME)) {
            return;
        }

        // Interacting with any entity other than a Hoglin does nothing and leaves the event
        // uncancelled.
        if (!(event.getTarget() instanceof Hoglin target)) {
            return;
        }

        ItemStack held = getHeldItem(p, event);
        // Only Items.f_41954_ counts as a feed here, while the fear aura accepts both f_41954_ and
        // f_41955_.
        if (held.m_41720_() != Items.f_41954_) {
            return;
        }
        // Progress tracking without automatic completion
        zTRACKER_NoCompletion(p, HOGLIN_TAMING_NAME, 1, HOGLIN_TAMING_TARGET);
        consumeItemIfNotCreative(p, held, 1);

        target.m_6469_(DamageSource.f_19318_, 0); // zero-damage hit

        // Progress is read after the increment, so the messages appear on the interactions that
        // make the count exactly 5 and exactly 10.
        int current = getHighestQuestProgress(p, HOGLIN_TAMING_NAME);
        if (current == 5) {
            displayPlayerMessage(p, "The hoglin screeches in pain...", ChatFormatting.RED);
        } else if (current == 10) {
            displayPlayerMessage(p, "The hoglin seems... calmer?", ChatFormatting.RED);
        }

        playSound(p, SoundEvents.f_11961_, 1.0f, 1.2f);

        ServerLevel lvl = getServerLevel(p);
        if (lvl != null) {
            Vec3 pos = target.m_20182_().m_82520_(0, 1, 0);
            createParticleExplosion(lvl, pos, ParticleTypes.f_123784_, PARTICLE_COUNT * 5);
        }
        // Unit vector from the player to the hoglin. Its x and z parts are halved and a fixed 0.2
        // upward part is added; a hoglin due east gets velocity (0.5, 0.2, 0).
        Vec3 dir = target.m_20182_().m_82546_(p.m_20182_()).m_82541_();
        target.m_20334_(dir.f_82479_ * 0.5, 0.2, dir.f_82481_ * 0.5); // Knockback effect

        // At or past the target the quest is completed by hand, because the tracker call above
        // never completes it.
        if (current >= HOGLIN_TAMING_TARGET) {
            displayPlayerMessage(p, "The hoglin has... strengthened?", ChatFormatting.GOLD);
            if (lvl != null) {
                createParticleExplosion(lvl, target.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123745_, 25);
            }
            // Complete the quest
            zTRACKER_ManualCompletionCheck(p, "hoglinTaming", HOGLIN_TAMING_TARGET);
        }

        // Cancelling the interaction keeps the click from going on to the game's normal entity
        // interaction for this feed.
        event.setCanceled(true);
    }

    // ==================== FEAR AURA SYSTEM ====================

    /**
     * Creates fear aura that causes hoglins to flee from player.
     * Only active when fungus is in hand and quest not completed.
     */
    @SubscribeEvent
    public static void hoglinFearAura(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in a START and an END phase; filtering to END runs the aura once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        Player p = event.player;
        // This overload of the gate also receives the tick event.
        if (!zInitializePreemptiveQuestChecks(p, HOGLIN_TAMING_NAME, event)) {
            return;
        }
        if(!processTickEveryInterval(event, FEAR_CHECK_INTERVAL)) {
            return; // Only run every FEAR_CHECK_INTERVAL ticks
        }

        // Check if quest is already completed
        int progress = getHighestQuestProgress(p, HOGLIN_TAMING_NAME);
        // Once the feeding quest reaches its target, the aura stops for good.
        if (progress >= HOGLIN_TAMING_TARGET) {
            return; // Quest completed, stop fear effect
        }

        // Check if player holds fungus in either hand
        ItemStack mainHand = p.m_21205_();
        ItemStack offHand = p.m_21206_();
        // Either hand counts, and either of the two fungus items is enough.
        boolean hasFungus = mainHand.m_150930_(Items.f_41954_) || mainHand.m_150930_(Items.f_41955_)  || offHand.m_150930_(Items.f_41954_) || offHand.m_150930_(Items.f_41955_);

        if (!hasFungus) {
            return;
        }

        // Find hoglins within fear radius
        List<Hoglin> hoglins = findNearbyEntities(p, Hoglin.class, FEAR_RADIUS);

        // Each nearby hoglin gets a flee destination mirrored away from the player, with the y
        // taken from the player's own height.
        for (Hoglin hoglin : hoglins) {
            // Make them flee from player
            hoglin.m_21573_().m_26519_(
                    p.m_20185_() + (hoglin.m_20185_() - p.m_20185_()) * FEAR_MULTIPLIER,
                    p.m_20186_(),
                    p.m_20189_() + (hoglin.m_20189_() - p.m_20189_()) * FEAR_MULTIPLIER,
                    FEAR_FLEE_SPEED
            );
            // Stop attacking player if they were
            if (hoglin.m_5448_() == p) {
                // Clears the hoglin's target only when that target is this player, so its interest
                // in other entities is kept.
                hoglin.m_6710_(null);
            }

            // Visual indicator of fear
            ServerLevel lvl = getServerLevel(p);
            // About one check in five per hoglin shows the fear particles, which keeps the effect
            // sparse.
            if (p.m_21187_().nextFloat() < 0.2f && lvl != null) {
                lvl.m_8767_(ParticleTypes.f_123785_,
                        hoglin.m_20185_(), hoglin.m_20186_() + 1, hoglin.m_20189_(),
                        3, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    // ==================== INFERNAL CHARGE SYSTEM ====================
    /**
     * State class for tracking Infernal Charge multi-phase execution.
     */
    public static class InfernalChargeState {
        /**
         * Phases advance only forward: PREPARATION to CHARGING to COMPLETED.
         */
        public enum Phase {
            PREPARATION,
            CHARGING,
            COMPLETED
        }

        /**
         * Counts processor calls within the current phase and is reset to 0 when charging starts.
         */
        public int step;
        public Vec3 startPosition;
        /**
         * Null until the last preparation step sets it; processCharging reads it only after that.
         */
        public Vec3 targetPosition;
        public Player caster;
        public Phase currentPhase;
        public boolean complete;
        /**
         * Guards the single impact, so the entity hit, block hit or stomp runs at most once per
         * charge.
         */
        public boolean effectsApplied;

        /**
         * A new state starts in PREPARATION at step 0, holding the position the charge starts
         * from.
         */
        public InfernalChargeState(Player caster, Vec3 start) {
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
         * CHARGING moves to COMPLETED and sets complete. Any call in COMPLETED just sets complete
         * again, so a late extra call changes nothing.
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
         * Trace: preparation sees steps 1 to 9. The call that raises step to 10 switches to
         * CHARGING and resets step to 0, and that same call still runs processCharging with step
         * 0. Charging then sees steps 1 to 9, and a call reaching 10 completes the charge before
         * processCharging runs.
         */
        public void increment() {
            step++;
            if (currentPhase == Phase.PREPARATION && step >= CHARGE_PREP_TICKS) {
                nextPhase();
            } else if (currentPhase == Phase.CHARGING && step >= CHARGE_DURATION_TICKS) {
                // Automatically transition to completed when charge duration expires
                nextPhase();
            }
        }

        public boolean isComplete() {
            return complete;
        }

        /**
         * Fraction of the current phase done. In preparation, step 3 gives 0.3 and step 9 gives
         * 0.9.
         */
        public float getPhaseProgress() {
            switch (currentPhase) {
                case PREPARATION -> {
                    return (float) step / CHARGE_PREP_TICKS;
                }
                case CHARGING -> {
                    return (float) step / CHARGE_DURATION_TICKS;
                }
                default -> {
                    return 1.0f;
                }
            }
        }
    }

    /**
     * Executes Infernal Charge - a multi-phase ability with preparation and charging.
     * Includes particle effects and a stomp impact.
     */
    @AbilityCategory(value = "hotkey", cooldown = INFERNAL_CHARGE_COOLDOWN)
    @LinkedAbilities(primed = "infernalChargeVisual")
    @AbilityFormat(targetString = INFERNAL_CHARGE_STRING, color = INFERNAL_CHARGE_COLOR)
    public static void infernalCharge(Player p) {
        // If the shared ability gate fails, no state is created and the client is not frozen.
        if (!zInitializePreemptiveAbilityChecks(p, "infernalCharge")) {
            return;
        }
        UUID id = p.m_142081_();

        // Records where the charge starts, which the minimum-distance check in processCharging
        // measures from.
        InfernalChargeState state = new InfernalChargeState(p, p.m_20182_());
        // Creates the player's effect map on first use. Any existing "infernalCharge" state is
        // replaced, which restarts the charge.
        FamiliarEffectRegistration.activeEffects.computeIfAbsent(id, k -> new HashMap<>())
                .put("infernalCharge", state);
        displayPlayerMessage(p, "You prepare to charge forward...", ChatFormatting.GOLD);
        // Freezes the client during preparation; the final preparation step sends the matching
        // unfreeze.
        if(p instanceof ServerPlayer sp) ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(true), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Keeps the Infernal Charge indicator effect applied while the ability is ready
     * and removes it during cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:infernal_charge", ticking = true)
    public static void infernalChargeVisual(Player p) {
        // Uses the same ability name as the hotkey, so the indicator appears only for players who
        // pass that ability's checks.
        if (!zInitializePreemptiveAbilityChecks(p, "infernalCharge")) {
            return;
        }
        // Returns early on ticks that shouldProcessTick rejects.
        if(!shouldProcessTick(p, GUARANTEED_EFFECT_TICKS)) {
            return; // Guaranteed to run every GUARANTEED_EFFECT_TICKS ticks
        }

        boolean isOnCooldown = isOnCooldown(p, "infernalCharge");
        boolean hasEffect = p.m_21023_(INFERNAL_CHARGE.get());

        // Only run logic when state changes
        if (!isOnCooldown && !hasEffect) {
            applyPotionEffect(p, INFERNAL_CHARGE.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            p.m_21195_(INFERNAL_CHARGE.get());
        }
    }

    /**
     * Main processor for Infernal Charge execution across all phases.
     * Each phase includes visual and auditory feedback.
     */
    public static void processInfernalCharge(Player p, InfernalChargeState state) {
        // Without a server level the call returns before increment, so the step does not advance
        // on that call.
        ServerLevel lvl = getServerLevel(p);
        if (lvl == null) return;

        // Incrementing before the switch means a phase change takes effect on the same call, as in
        // the CHARGING call at step 0.
        state.increment();

        switch (state.currentPhase) {
            case PREPARATION -> processChargePreparation(p, state, lvl);
            case CHARGING -> processCharging(p, state, lvl);
            case COMPLETED -> {
            }
        }

        // Clean up state when complete
        if (state.isComplete()) {
            if(p instanceof ServerPlayer sp) net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            // Removing the entry ends the charge; the processor's false return on the same call
            // reports the same result.
            Map<String, Object> playerEffects = FamiliarEffectRegistration.activeEffects.get(p.m_142081_());
            playerEffects.remove("infernalCharge");
        }
    }

    private static void processChargePreparation(Player p, InfernalChargeState state, ServerLevel lvl) {
        // Preparation particles - circular pattern only
        if (state.step % PREP_PARTICLE_COUNT == 0) {
            float prog = state.getPhaseProgress();
            createParticleRing(lvl, p.m_20182_().m_82520_(0, 0.2, 0),
                    ParticleTypes.f_123744_, 0.5f + prog, PREP_PARTICLE_COUNT + (int)(prog * 8), 0.1f);
        }
        // The opening sound plays on the first preparation step only.
        if (state.step == 1) playSound(p, SoundEvents.f_11956_, 0.6f, 0.8f);
        // Final preparation: pick the charge target and release the player
        if (state.step == CHARGE_PREP_TICKS - 1) {
            Vec3 lookVec = p.m_20154_();
            BlockHitResult hit = raycastFromPlayer(p, MAX_CHARGE_DISTANCE, false);
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // The target stops half a block short of the hit point along the look direction. A
                // hit at x=10 while looking along +x gives x=9.5.
                state.setTargetPosition(hit.m_82450_().m_82546_(lookVec.m_82541_().m_82490_(0.5))); // 0.5 block before collision point
            } else {
                // With no block in range, the target is the look vector scaled by
                // MAX_CHARGE_DISTANCE from the player's position.
                state.setTargetPosition(p.m_20182_().m_82549_(lookVec.m_82490_(MAX_CHARGE_DISTANCE)));
            }

            // Preparation burst particles - radial pattern
            createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123755_, 6);

            // Final prep sound and start of the charge
            playSound(p, SoundEvents.f_11957_, 1.0f, 0.8f);
            // The unfreeze is sent before the charge sync, so the client is released as the charge
            // motion starts.
            if(p instanceof ServerPlayer sp) {
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new ChargeSyncPacket(CHARGE_STRENGTH), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            }
        }
    }

    /**
     * Runs the collision checks in order: entity first, then block, then the distance, time and
     * target test. The first one that matches applies its impact and ends the charge.
     */
    private static void processCharging(Player p, InfernalChargeState state, ServerLevel lvl) {
        // Circular charging trail particles
        if (state.step % 2 == 0) {
            createParticleRing(lvl, p.m_20182_().m_82520_(0, 0.3, 0),
                    ParticleTypes.f_123744_, 0.5f, 8, 0.1f);
            lvl.m_8767_(ParticleTypes.f_123755_,
                    p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(),
                    1, 0.1, 0.1, 0.1, 0.01);
        }

        // Check for collision during charging
        if (!state.effectsApplied) {
            // Check for entity collision
            List<LivingEntity> hits = findNearbyEntitiesSorted(p, LivingEntity.class, 1.5, e -> e != p && !(e instanceof BaseFamiliarEntity));
            if (!hits.isEmpty()) {
                if(p instanceof ServerPlayer sp) net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                handleEntityHit(p, lvl, hits.get(0));
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }

            // Check for block collision
            BlockHitResult bh = raycastFromPlayer(p, 1.5, false);
            if (bh.m_6662_() == HitResult.Type.BLOCK) {
                if(p instanceof ServerPlayer sp) net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                handleBlockHit(p, lvl, bh);
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }

            // Calculate distance traveled from start position
            double distanceTraveled = p.m_20182_().m_82554_(state.startPosition);

            // Check if we've traveled far enough
            boolean traveledFarEnough = distanceTraveled >= MIN_CHARGE_DISTANCE;

            // Check if we've charged long enough (CHARGE_DURATION_TICKS / 2)
            boolean chargedLongEnough = state.step >= CHARGE_DURATION_TICKS / 2;

            // Also check if we've reached the intended end position
            double distToTarget = p.m_20182_().m_82554_(state.targetPosition);
            // Within one block of the chosen target, the charge stops no matter how far it has
            // gone or how long it has run.
            boolean reachedTarget = distToTarget < 1.0;

            // End charge if we've traveled far enough AND charged long enough
            // OR if we've reached the intended target
            if (reachedTarget || (traveledFarEnough && chargedLongEnough)) {
                if(p instanceof ServerPlayer sp) net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                handleStandardStomp(p, lvl);
                state.effectsApplied = true;
                state.nextPhase();
                return;
            }
        }

        // Fallback: ensure charge doesn't last forever
        if (state.step >= CHARGE_DURATION_TICKS - 1 && !state.effectsApplied) {
            if(p instanceof ServerPlayer sp) net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(new StopChargeSyncPacket(), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
            handleStandardStomp(p, lvl);
            state.effectsApplied = true;
            state.nextPhase();
        }
    }

    /**
     * The hit entity takes stomp damage, is launched, and then the area knockup around it pushes
     * and damages everything nearby.
     */
    private static void handleEntityHit(Player p, ServerLevel lvl, LivingEntity target) {
        // Damage with stomp source
        damageEntity(target, new DamageSourceInfernalStomp(p), STOMP_DAMAGE);

        // Launch target along the player's look direction
        Vec3 dir = p.m_20154_().m_82541_();
        // Looking level along +x gives (2.0, 0.4, 0). A look vector with y=0.5 gives vertical 0.5
        // * 2 * 0.5 + 0.4 = 0.9.
        target.m_20334_(dir.f_82479_ * CHARGE_STRENGTH, (dir.f_82480_ * CHARGE_STRENGTH * 0.5) + 0.4, dir.f_82481_ * CHARGE_STRENGTH);
        // Every velocity change on another entity in this code sets this flag right after the new
        // velocity.
        target.f_19812_ = true;

        // Effects are centred halfway up the target by half of its m_20192_ value.
        Vec3 impactPos = target.m_20182_().m_82520_(0, target.m_20192_() * 0.5, 0);
        createParticleExplosion(lvl, impactPos, ParticleTypes.f_123797_, 16);
        createParticleRing(lvl, impactPos, ParticleTypes.f_123755_, 1.0f, 16, 0.2f);
        createParticleExplosion(lvl, impactPos.m_82520_(0, 0.3, 0), ParticleTypes.f_123808_, 8);

        playSound(p, SoundEvents.f_11958_, 1.0f, 0.8f);

        // Area knockup around the target
        performAreaKnockup(p, lvl, target.m_20182_());

        // Create block breaking effect at impact spot
        if(p instanceof ServerPlayer) {
            // Cracks start at the block just below the target's position.
            BlockPos blockPos = target.m_142538_().m_7495_();
            createBlockBreakEffect(p, blockPos, BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
        }
    }

    /**
     * A wall hit costs the caster recoil damage and knocks up the entities around the impact
     * point, leaving out the caster.
     */
    private static void handleBlockHit(Player p, ServerLevel lvl, BlockHitResult hit) {
        BlockPos blockPos = hit.m_82425_();

        createParticleExplosion(lvl, hit.m_82450_(), ParticleTypes.f_123797_, 16);
        createParticleRing(lvl, hit.m_82450_(), ParticleTypes.f_123755_, 1.0f, 16, 0.2f);
        createBlockBreakParticles(lvl, blockPos, 20);

        playSound(p, SoundEvents.f_11963_, 1.0f, 0.8f);
        // A second sound plays at the struck block's position in the BLOCKS category.
        lvl.m_5594_(null, blockPos, SoundEvents.f_12442_, SoundSource.BLOCKS, 1.0f, 0.8f);

        // Recoil damage with stomp source
        damageEntity(p, new DamageSourceInfernalStomp(p), BLOCK_RECOIL_DAMAGE);

        // Area knockup at block hit location
        performAreaKnockup(p, lvl, hit.m_82450_());

        // Create block breaking effect at hit spot
        createBlockBreakEffect(p, blockPos, BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
    }

    /**
     * Stomp centred on the caster, used when the charge ends without hitting an entity or block.
     */
    private static void handleStandardStomp(Player p, ServerLevel lvl) {
        lvl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11963_, SoundSource.PLAYERS, 1.0f, 0.8f);
        // Create block breaking effect under player
        createBlockBreakEffect(p, p.m_142538_().m_7495_(), 3, BLOCK_CRACK_HEIGHT, 5);

        List<LivingEntity> entities = lvl.m_6443_(LivingEntity.class,
                new AABB(p.m_20185_() - STOMP_RADIUS, p.m_20186_() - 1, p.m_20189_() - STOMP_RADIUS,
                        p.m_20185_() + STOMP_RADIUS, p.m_20186_() + 3, p.m_20189_() + STOMP_RADIUS),
                e -> e != p && !(e instanceof BaseFamiliarEntity));

        for (LivingEntity e : entities) {
            e.m_6469_(new DamageSourceInfernalStomp(p), STOMP_DAMAGE);
            double dx = e.m_20185_() - p.m_20185_();
            double dz = e.m_20189_() - p.m_20189_();
            // Only horizontal distance is used, so the outward push has a fixed length of 0.3. An
            // entity 2 blocks east gets scale 0.15 and knockX 0.3.
            double dist = Math.sqrt(dx * dx + dz * dz);
            double knockX = 0, knockZ = 0;
            // An entity exactly above or below the caster has dist 0 and gets no horizontal push,
            // which avoids dividing by zero.
            if (dist > 0) {
                double scale = 0.3 / dist;
                knockX = dx * scale;
                knockZ = dz * scale;
            }
            // Horizontal velocity is added to, while vertical velocity is set to KNOCKUP_STRENGTH
            // outright.
            e.m_20334_(e.m_20184_().f_82479_ + knockX, KNOCKUP_STRENGTH, e.m_20184_().f_82481_ + knockZ);
            e.f_19812_ = true;
        }

        for (int i = 0; i < RING_COUNT; i++) {
            final int index = i;
            // Each ring pair is wrapped in a TickTask with value i * 2 and passed to the server
            // through m_6937_. The lambda reads the caster's position when it runs, not when it is
            // queued.
            lvl.m_142572_().m_6937_(new TickTask(i * 2, () -> {
                createParticleRing(lvl, p.m_20182_(), ParticleTypes.f_123744_,
                        RING_SPACING * (index + 0.5f), 15 + (index * 3), 0.1f);
                createParticleRing(lvl, p.m_20182_(), ParticleTypes.f_123756_,
                        RING_SPACING * (index + 0.5f) - 0.3f, 3 + index, 0.15f);
            }));
        }
        createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 0.1, 0), ParticleTypes.f_123813_, 2);
    }

    /**
     * Like the standard stomp but centred on a given point. It pushes each entity before damaging
     * it, then draws the rings and cracks at the center.
     */
    private static void performAreaKnockup(Player p, ServerLevel lvl, Vec3 center) {
        List<LivingEntity> entities = lvl.m_6443_(LivingEntity.class,
                new AABB(center.f_82479_ - STOMP_RADIUS, center.f_82480_ - 1, center.f_82481_ - STOMP_RADIUS,
                        center.f_82479_ + STOMP_RADIUS, center.f_82480_ + 3, center.f_82481_ + STOMP_RADIUS),
                e -> e != p && !(e instanceof BaseFamiliarEntity));
        // Same push as in the standard stomp: 0.3 outward horizontally, vertical set to
        // KNOCKUP_STRENGTH, and no horizontal push at dist 0.
        for (LivingEntity e : entities) {
            double dx = e.m_20185_() - center.f_82479_;
            double dz = e.m_20189_() - center.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            double knockX = 0;
            double knockZ = 0;
            if (dist > 0) {
                double scale = 0.3 / dist;
                knockX = dx * scale;
                knockZ = dz * scale;
            }
            e.m_20334_(e.m_20184_().f_82479_ + knockX, KNOCKUP_STRENGTH, e.m_20184_().f_82481_ + knockZ);
            e.f_19812_ = true;

            // Also apply stomp damage to affected entities
            e.m_6469_(new DamageSourceInfernalStomp(p), STOMP_DAMAGE);
        }
        for (int i = 0; i < RING_COUNT; i++) {
            final int index = i;
            // Unlike the standard stomp, these tasks capture a fixed center, so the rings stay at
            // the impact point.
            lvl.m_142572_().m_6937_(new TickTask(i * 2, () -> {
                createParticleRing(lvl, center, ParticleTypes.f_123744_,
                        RING_SPACING * (index + 0.5f), 15 + (index * 3), 0.1f);
                createParticleRing(lvl, center, ParticleTypes.f_123756_,
                        RING_SPACING * (index + 0.5f) - 0.3f, 3 + index, 0.15f);
            }));
        }
        createParticleExplosion(lvl, center.m_82520_(0, 0.1, 0), ParticleTypes.f_123813_, 2);

        // Create crack effect at the ground level
        BlockPos groundPos = new BlockPos(center.f_82479_, center.f_82480_, center.f_82481_);
        createBlockBreakEffect(p, groundPos, BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
    }

    // ==================== DAMAGE SOURCE CLASS ====================

    /**
     * Custom damage source for Infernal Charge stomp attacks.
     */
    public static class DamageSourceInfernalStomp extends EntityDamageSource {
        /**
         * Names the damage "infernalStomp" and credits the caster as its source entity.
         */
        public DamageSourceInfernalStomp(Player player) {
            super("infernalStomp", player);
            this.m_19380_();
        }

        @Override
        public String m_19385_() {
            return "infernalStomp";
        }
    }
}
