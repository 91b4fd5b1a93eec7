/*
 * Implements the Hoglin familiar: its registration, two quest listeners, a fear aura, a passive
 * effect ability and a hotkey charge ability. infernalCharge stores an InfernalChargeState in
 * FamiliarSequenceProcessor.activeSequences under the player's UUID and key "infernalCharge". The
 * handler registered in register passes that state to processInfernalCharge, which advances the
 * step counter and runs the preparation or charging logic. Charging ends in at most one impact: an
 * entity hit, a block hit or a standard stomp. These share the damage, knockup and ring-particle
 * code. Freeze, charge-sync and stop packets keep the client in step along the way.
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
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.PrimalResilienceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_hoglin", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarHoglin {

    /**
     * Posts the familiar's registration event on the mod bus, then registers the charge sequence
     * handler under the same key that infernalCharge uses when it stores its state.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(new ResourceLocation("familiarsminecraftpack", "familiar_hoglin"), ModEntityTypes.FAMILIAR_HOGLIN_ENTITY,
                "Infernal Stampede", FamiliarRarity.RARE, 30.0f, 55, "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_hoglin.png")),
                "familiar.familiarsminecraftpack.FamiliarHoglin.description"
        ));
        // Returns false for any state of another type; for a charge state it advances one step and
        // returns true until that step completes the charge. It stays true through all ten
        // preparation steps and turns false on the step that ends charging.
        FamiliarSequenceProcessor.registerSequence("infernalCharge", (player, state) -> {
            if (!(state instanceof InfernalChargeState)) {
                return false;
            }
            processInfernalCharge(player, (InfernalChargeState) state);
            return !((InfernalChargeState) state).isComplete();
        });
    }

    /**
     * The effect is built by the supplier when the mod's effect register fires, so get() is usable
     * only after registration.
     */
    public static final RegistryObject<MobEffect> PRIMAL_RESILIENCE = ModEffects.MOB_EFFECTS.register("primal_resilience",
            () -> new PrimalResilienceEffect(MobEffectCategory.BENEFICIAL, 0xB22222,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/primal_resilience.png"),
                    0xB22222
            )
    );
    /**
     * A marker effect with no behaviour of its own: infernalChargeVisual shows it while the charge
     * is off cooldown and removes it while the charge is on cooldown.
     */
    public static final RegistryObject<MobEffect> INFERNAL_CHARGE = ModEffects.MOB_EFFECTS.register("infernal_charge",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFF4500, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/infernal_charge.png"), 0xFF4500)
    );

    private static final String HOGLIN_ENDURANCE_STRING = "Hoglin attacks survived";
    private static final int HOGLIN_ENDURANCE_COLOR = 0xB22222;
    /**
     * Fifteen counted hoglin attacks are needed; the same number gates the ritual transformation
     * in hoglinEndurance.
     */
    private static final int HOGLIN_ENDURANCE_TARGET = 15;
    private static final String HOGLIN_ENDURANCE_NAME = "hoglinEndurance";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_hoglin");
    private static final double HOGLIN_DETECTION_RADIUS = 16.0;
    private static final String CUSTOM_MESSAGE = "The stampede stills. {Name} now charges beside you, born of flame and fang.";
    private static final int PARTICLE_COUNT = 3;

    /**
     * Counts attacks on a player whose source entity is a hoglin, one per LivingAttackEvent. After
     * the target is reached, a later hoglin attack can turn that hoglin into the ritual subject.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "damageQuest", titleColor = HOGLIN_ENDURANCE_COLOR)
    @QuestProgress(targetInt = HOGLIN_ENDURANCE_TARGET, currentInt = 0, targetString = HOGLIN_ENDURANCE_STRING)
    @SubscribeEvent
    public static void hoglinEndurance(LivingAttackEvent event) {
        // Only attacks on players are tracked; the pattern variable also gives the player for the
        // calls below.
        if (!(event.getEntity() instanceof Player p)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, HOGLIN_ENDURANCE_NAME)) return;
        if (event.getSource().m_7639_() instanceof Hoglin) {
            // The burst of six particles half a block above the player plays only when the tracker
            // reports that it updated the count.
            boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(p, HOGLIN_ENDURANCE_NAME, 1, HOGLIN_ENDURANCE_TARGET);
            if (updated) {
                ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
                if (lvl != null) {
                    EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0.0, 0.5, 0.0),
                            ParticleTypes.f_123792_, 6);
                }
            }
            // The count is read again after tracking, so the attack that reaches 15 can already
            // start the ritual. While a "RitualHoglin" entity is recorded for the player, no
            // second ritual starts.
            int current = FamiliarDataFactory.getHighestQuestProgress(p, HOGLIN_ENDURANCE_NAME);
            if (current >= HOGLIN_ENDURANCE_TARGET && RitualEntityHelper.getRitualEntityUUID(p, "RitualHoglin") == null) {
                Hoglin attacker = (Hoglin) event.getSource().m_7639_();
                // The attacking hoglin itself is transformed, and only if it is still alive when
                // the attack event fires.
                if (attacker != null && attacker.m_6084_()) {
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(p, attacker, HOGLIN_ENDURANCE_NAME, HOGLIN_ENDURANCE_TARGET,
                            "RitualHoglin", FAMILIAR_ID, ParticleTypes.f_123744_, SoundEvents.f_11957_, CUSTOM_MESSAGE
                    );
                }
            }
        }
    }

    private static final String PRIMAL_RESILIENCE_STRING = "Hardy Resilience";
    private static final int PRIMAL_RESILIENCE_COLOR = 0xB22222;

    /**
     * Passive ability for slot 1: after the preemptive checks pass, it applies the resilience
     * effect with duration Integer.MAX_VALUE, so it effectively lasts until removed, passing 0 as
     * the amplifier argument.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:primal_resilience", amplifier = 1)
    @AbilityFormat(targetString = PRIMAL_RESILIENCE_STRING, color = PRIMAL_RESILIENCE_COLOR)
    public static void primalResilience(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "primalResilience")) return;
        EffectCreationFactory.applyPotionEffect(p, PRIMAL_RESILIENCE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    private static final String HOGLIN_TAMING_STRING = "Hoglin feeding attempts";
    private static final int HOGLIN_TAMING_COLOR = 0xCD5C5C;
    private static final int HOGLIN_TAMING_TARGET = 15;
    private static final String HOGLIN_TAMING_NAME = "hoglinTaming";
    /**
     * The fear aura runs on every 10th player tick, reaches hoglins within 16 blocks and sends
     * them off at navigation speed 1.2.
     */
    private static final int FEAR_CHECK_INTERVAL = 10;
    private static final double FEAR_RADIUS = 16.0;
    private static final double FEAR_FLEE_SPEED = 1.2;
    private static final double FEAR_MULTIPLIER = 2.0;

    /**
     * Taming quest for slot 2. Each right-click on a hoglin while holding the feed item counts one
     * attempt, uses up one item outside creative mode and cancels the interaction.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "feedQuest", titleColor = HOGLIN_TAMING_COLOR)
    @QuestProgress(targetInt = HOGLIN_TAMING_TARGET, currentInt = 0, targetString = HOGLIN_TAMING_STRING)
    @SubscribeEvent
    public static void hoglinTaming(PlayerInteractEvent.EntityInteract event) {
        Player p = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, HOGLIN_TAMING_NAME)) return;
        if (!(event.getTarget() instanceof Hoglin target)) return;
        ItemStack held = MethodCreationFactory.getHeldItem(p, event);
        // Only this one item counts here, although the fear aura also reacts to a second item.
        if (held.m_41720_() != Items.f_41954_) return;
        FamiliarDataFactory.zTRACKER_NoCompletion(p, HOGLIN_TAMING_NAME, 1, HOGLIN_TAMING_TARGET);
        MethodCreationFactory.consumeItemIfNotCreative(p, held, 1);
        // A hurt call with 0 damage, so the feeding runs through the hoglin's hurt handling
        // without taking any health.
        target.m_6469_(DamageSource.f_19318_, 0.0f);
        int current = FamiliarDataFactory.getHighestQuestProgress(p, HOGLIN_TAMING_NAME);
        // The messages fire only on exact counts, so each one shows only when the count lands on 5
        // or on 10.
        if (current == 5) {
            MethodCreationFactory.displayPlayerMessage(p, "The hoglin screeches in pain...", ChatFormatting.RED);
        } else if (current == 10) {
            MethodCreationFactory.displayPlayerMessage(p, "The hoglin seems... calmer?", ChatFormatting.RED);
        }
        MethodCreationFactory.playSound(p, SoundEvents.f_11961_, 1.0f, 1.2f);
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        if (lvl != null) {
            Vec3 pos = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
            EffectCreationFactory.createParticleExplosion(lvl, pos, ParticleTypes.f_123784_, 15);
        }
        // Pushes the hoglin away along the unit vector from the player to the hoglin, scaled to
        // 0.5 sideways with a fixed 0.2 upward. A hoglin due east of the player gets (0.5, 0.2,
        // 0).
        Vec3 dir = target.m_20182_().m_82546_(p.m_20182_()).m_82541_();
        target.m_20334_(dir.f_82479_ * 0.5, 0.2, dir.f_82481_ * 0.5);
        // From 15 on, every feeding repeats the gold message and the 25-particle burst and asks
        // the tracker to check completion itself, because the earlier tracker call does not
        // complete the quest.
        if (current >= HOGLIN_TAMING_TARGET) {
            MethodCreationFactory.displayPlayerMessage(p, "The hoglin has... strengthened?", ChatFormatting.GOLD);
            if (lvl != null) {
                EffectCreationFactory.createParticleExplosion(lvl, target.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123745_, 25);
            }
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(p, HOGLIN_TAMING_NAME, HOGLIN_TAMING_TARGET);
        }
        // Cancelled on every path past the item check, so the default interaction with the hoglin
        // does not also run.
        event.setCanceled(true);
    }

    /**
     * While the taming quest is unfinished, hoglins near a player holding either listed item flee
     * and drop that player as their target. The aura stops once the taming progress reaches 15.
     */
    @SubscribeEvent
    public static void hoglinFearAura(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, so each player tick is handled once and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player p = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, HOGLIN_TAMING_NAME, event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, FEAR_CHECK_INTERVAL)) return;
        int progress = FamiliarDataFactory.getHighestQuestProgress(p, HOGLIN_TAMING_NAME);
        // The aura belongs to the untamed stage only, so finishing the taming quest turns it off.
        if (progress >= HOGLIN_TAMING_TARGET) return;
        ItemStack mainHand = p.m_21205_();
        ItemStack offHand = p.m_21206_();
        // Either hand holding either item is enough.
        boolean hasFungus = mainHand.m_150930_(Items.f_41954_) || mainHand.m_150930_(Items.f_41955_) ||
                offHand.m_150930_(Items.f_41954_) || offHand.m_150930_(Items.f_41955_);
        if (!hasFungus) return;
        List<Hoglin> hoglins = MethodCreationFactory.findNearbyEntities(p, Hoglin.class, FEAR_RADIUS);
        // With the player at x 0 and a hoglin at x 5, the flee goal is x 10, set at the player's
        // own height.
        for (Hoglin hoglin : hoglins) {
            // Send the hoglin to a point further out along the line from the player through it
            hoglin.m_21573_().m_26519_(p.m_20185_() + (hoglin.m_20185_() - p.m_20185_()) * FEAR_MULTIPLIER,
                    p.m_20186_(),
                    p.m_20189_() + (hoglin.m_20189_() - p.m_20189_()) * FEAR_MULTIPLIER,
                    FEAR_FLEE_SPEED);
            // The target is cleared only when it is this player, so a hoglin fighting something
            // else keeps that target.
            if (hoglin.m_5448_() == p) {
                hoglin.m_6710_(null);
            }
            ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
            // A 20% roll per hoglin on each check, so about one check in five sends 3 particles
            // one block above that hoglin.
            if (p.m_21187_().nextFloat() < 0.2f && lvl != null) {
                lvl.m_8767_(ParticleTypes.f_123785_,
                        hoglin.m_20185_(), hoglin.m_20186_() + 1.0, hoglin.m_20189_(),
                        PARTICLE_COUNT, 0.2, 0.2, 0.2, 0.02);
            }
        }
    }

    private static final String INFERNAL_CHARGE_STRING = "Infernal Charge";
    private static final int INFERNAL_CHARGE_COLOR = 0xFF4500;
    /**
     * 200 ticks, which is 10 seconds at the standard 20 ticks per second.
     */
    private static final int INFERNAL_CHARGE_COOLDOWN = 200;
    /**
     * Preparation and charging each last 10 steps of the sequence.
     */
    private static final int CHARGE_PREP_TICKS = 10;
    private static final int CHARGE_DURATION_TICKS = 10;
    private static final float CHARGE_STRENGTH = 2.0f;
    /**
     * Farthest point the charge aims for when the look raycast hits no block.
     */
    private static final double MAX_CHARGE_DISTANCE = 12.0;
    private static final double STOMP_RADIUS = 5.0;
    private static final float KNOCKUP_STRENGTH = 0.8f;
    private static final float STOMP_DAMAGE = 3.0f;
    private static final float BLOCK_RECOIL_DAMAGE = 6.0f;
    /**
     * Used twice: as the refresh interval in infernalChargeVisual, and as the minimum number of
     * charging steps before a distance-based stomp.
     */
    private static final int GUARANTEED_EFFECT_TICKS = 5;
    private static final double MIN_CHARGE_DISTANCE = 3.0;
    private static final int PREP_PARTICLE_COUNT = 3;
    private static final int CHARGE_PARTICLE_COUNT = 8;
    private static final int STOMP_PARTICLE_COUNT = 30;
    private static final int RING_COUNT = 3;
    private static final float RING_SPACING = 1.5f;
    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 0.8f;
    private static final int BLOCK_EFFECT_DURATION = 60;
    private static final int BLOCK_CRACK_RADIUS = 2;
    private static final int BLOCK_CRACK_HEIGHT = 1;

    /**
     * Hotkey ability for slot 2. It starts a charge sequence from the player's current position
     * and freezes the client until preparation ends.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = INFERNAL_CHARGE_COOLDOWN, amplifier = 0)
    @LinkedAbilities(primed = "infernalChargeVisual")
    @AbilityFormat(targetString = INFERNAL_CHARGE_STRING, color = INFERNAL_CHARGE_COLOR)
    public static void infernalCharge(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "infernalCharge")) return;
        // computeIfAbsent creates the player's sequence map on first use. put replaces any charge
        // already stored, so a new cast restarts at step 0 from the current position.
        UUID id = p.m_142081_();
        InfernalChargeState state = new InfernalChargeState(p, p.m_20182_());
        FamiliarSequenceProcessor.activeSequences.computeIfAbsent(id, k -> new HashMap<>()).put("infernalCharge", state);
        MethodCreationFactory.displayPlayerMessage(p, "You prepare to charge forward...", ChatFormatting.GOLD);
        // Only server players get the freeze packet; processChargePreparation lifts it on the
        // ninth preparation step.
        if (p instanceof ServerPlayer sp) {
            ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(true), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
        }
    }

    /**
     * A ticking potion ability that keeps the charge marker effect in line with the cooldown. It
     * runs its checks only on the ticks that shouldProcessTick passes for the 5-tick interval.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:infernal_charge",
            amplifier = 0, ticking = true)
    public static void infernalChargeVisual(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "infernalCharge")) return;
        if (!MethodCreationFactory.shouldProcessTick(p, GUARANTEED_EFFECT_TICKS)) return;
        boolean isOnCooldown = CooldownFactory.isOnCooldown(p, "infernalCharge");
        boolean hasEffect = p.m_21023_(INFERNAL_CHARGE.get());
        // A mismatch in either direction is corrected. When the state already agrees, such as on
        // cooldown without the effect, nothing changes.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(p, INFERNAL_CHARGE.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            p.m_21195_(INFERNAL_CHARGE.get());
        }
    }

    /**
     * Mutable state for one cast, held in the player's sequence map until processInfernalCharge
     * removes it.
     */
    public static class InfernalChargeState {
        /**
         * Counts steps within the current phase and is reset to 0 on entering CHARGING.
         */
        public int step;
        public enum Phase { PREPARATION, CHARGING, COMPLETED }

        public Vec3 startPosition;
        /**
         * Stays null until the ninth preparation step, which comes before any charging step reads
         * it.
         */
        public Vec3 targetPosition;
        public Player caster;
        public Phase currentPhase;
        public boolean complete;
        public boolean effectsApplied;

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
         * COMPLETED is terminal: calling nextPhase again only keeps complete true.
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
                case COMPLETED:
                    complete = true;
                    break;
            }
        }

        /**
         * Counts first, then compares. Starting at 0, the tenth call moves into CHARGING with step
         * reset to 0, so the preparation logic sees steps 1 to 9 and charging sees steps 0 to 9.
         * The tenth charging increment completes the state.
         */
        public void increment() {
            step++;
            if (currentPhase == Phase.PREPARATION && step >= CHARGE_PREP_TICKS) {
                nextPhase();
            } else if (currentPhase == Phase.CHARGING && step >= CHARGE_DURATION_TICKS) {
                nextPhase();
            }
        }

        public boolean isComplete() {
            return complete;
        }

        /**
         * The fraction of the current phase done, e.g. step 6 of preparation gives 0.6. COMPLETED
         * always gives 1.0.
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
     * Returns without counting when no server level is found, so the charge pauses rather than
     * advances. Because the step is counted before the dispatch, the call that ends preparation
     * already runs the charging logic, and a call that completes the state runs neither handler.
     */
    public static void processInfernalCharge(Player p, InfernalChargeState s) {
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        if (lvl == null) return;

        s.increment();

        switch (s.currentPhase) {
            case PREPARATION -> processChargePreparation(p, s, lvl);
            case CHARGING    -> processCharging(p, s, lvl);
        }

        // On completion the client gets a stop packet and the state leaves the map. The player's
        // now-smaller map stays under its UUID.
        if (s.isComplete()) {
            if (p instanceof ServerPlayer sp) {
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                );
            }
            FamiliarSequenceProcessor.activeSequences.get(p.m_142081_()).remove("infernalCharge");
        }
    }

    /**
     * Draws a growing ring on steps 3, 6 and 9. Progress 0.3, 0.6 and 0.9 gives radii 0.8, 1.1 and
     * 1.4 with 5, 7 and 10 particles.
     */
    private static void processChargePreparation(Player p, InfernalChargeState s, ServerLevel lvl) {
        if (s.step % PREP_PARTICLE_COUNT == 0) {
            float prog = s.getPhaseProgress();
            EffectCreationFactory.createParticleRing(lvl, p.m_20182_().m_82520_(0.0, 0.2, 0.0),
                    ParticleTypes.f_123744_, 0.5f + prog, PREP_PARTICLE_COUNT + (int)(prog * 8),
                    0.1f);
        }
        // Step 1 is the first step this method ever sees, so this sound plays once per cast.
        if (s.step == 1) {
            MethodCreationFactory.playSound(p, SoundEvents.f_11956_, 0.6f, SOUND_PITCH);
        }
        // The target is fixed on the ninth and last preparation step from the current look. A
        // block within 12 blocks gives the hit point pulled back half a block toward the player;
        // otherwise the target lies 12 blocks straight ahead.
        if (s.step == CHARGE_PREP_TICKS - 1) {
            Vec3 lookVec = p.m_20154_();
            BlockHitResult hit = MethodCreationFactory.raycastFromPlayer(p, MAX_CHARGE_DISTANCE, false);
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                s.setTargetPosition(hit.m_82450_().m_82546_(lookVec.m_82541_().m_82490_(0.5)));
            } else {
                s.setTargetPosition(p.m_20182_().m_82549_(lookVec.m_82490_(MAX_CHARGE_DISTANCE)));
            }
            EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123755_, 6);
            MethodCreationFactory.playSound(p, SoundEvents.f_11957_, SOUND_VOLUME, SOUND_PITCH);

            // Releases the freeze and tells the client to start moving with strength 2.0. Both
            // packets go only to server players.
            if (p instanceof ServerPlayer sp) {
                ModNetworking.INSTANCE.sendTo(new FreezePlayerPacket(false), sp.f_8906_.m_6198_(), NetworkDirection.PLAY_TO_CLIENT);
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new ChargeSyncPacket(CHARGE_STRENGTH),
                        sp.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                );
            }
        }
    }

    /**
     * Until an impact is applied, each step tests in order for a nearby entity, then a block
     * ahead, then the distance conditions. The first match sends the stop packet, runs its impact,
     * marks effects applied and ends the charge.
     */
    private static void processCharging(Player p, InfernalChargeState s, ServerLevel lvl) {
        // The trail is drawn only on even steps, so 5 of the 10 charging steps show it.
        if (s.step % 2 == 0) {
            EffectCreationFactory.createParticleRing(lvl, p.m_20182_().m_82520_(0.0, 0.3, 0.0),
                    ParticleTypes.f_123744_, 0.5f, CHARGE_PARTICLE_COUNT, 0.1f);
            lvl.m_8767_(ParticleTypes.f_123755_,
                    p.m_20185_(),
                    p.m_20186_() + 0.2,
                    p.m_20189_(),
                    1, 0.1, 0.1, 0.1, 0.01);
        }

        if (!s.effectsApplied) {
            // Reach is 2.0 × 0.75 = 1.5 blocks. The caster and familiar entities are excluded, and
            // only the first entry of the sorted list is hit.
            List<LivingEntity> hits = MethodCreationFactory.findNearbyEntitiesSorted(
                    p, LivingEntity.class, CHARGE_STRENGTH * 0.75f,
                    e -> e != p && !(e instanceof BaseFamiliarEntity)
            );
            if (!hits.isEmpty()) {
                if (p instanceof ServerPlayer sp) {
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                            new StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                handleEntityHit(p, lvl, hits.get(0));
                s.effectsApplied = true;
                s.nextPhase();
                return;
            }

            // Uses the same 1.5-block reach, but as a raycast along the look, so it only runs when
            // no entity was in reach.
            BlockHitResult bh = MethodCreationFactory.raycastFromPlayer(p, CHARGE_STRENGTH * 0.75f, false);
            if (bh.m_6662_() == HitResult.Type.BLOCK) {
                if (p instanceof ServerPlayer sp) {
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                            new StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                handleBlockHit(p, lvl, bh);
                s.effectsApplied = true;
                s.nextPhase();
                return;
            }

            // Stomps on arrival within 1 block of the target, or once the player is at least 3
            // blocks from the start and at least 5 charging steps have passed.
            boolean traveledFarEnough = p.m_20182_().m_82554_(s.startPosition) >= MIN_CHARGE_DISTANCE;
            boolean chargedLongEnough = s.step >= GUARANTEED_EFFECT_TICKS;
            boolean reachedTarget = p.m_20182_().m_82554_(s.targetPosition) < 1.0;
            if (reachedTarget || (traveledFarEnough && chargedLongEnough)) {
                if (p instanceof ServerPlayer sp) {
                    net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                            new StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
                handleStandardStomp(p, lvl);
                s.effectsApplied = true;
                s.nextPhase();
                return;
            }
        }

        // Step 9 is the last charging step before increment completes the state, so a charge that
        // triggered nothing still ends in a stomp.
        if (s.step >= CHARGE_DURATION_TICKS - 1 && !s.effectsApplied) {
            if (p instanceof ServerPlayer sp) {
                net.eltario.familiarsminecraftpack.network.ModNetworking.INSTANCE.sendTo(
                        new StopChargeSyncPacket(),
                        sp.f_8906_.m_6198_(),
                        NetworkDirection.PLAY_TO_CLIENT
                );
            }
            handleStandardStomp(p, lvl);
            s.effectsApplied = true;
            s.nextPhase();
        }
    }

    /**
     * Deals 3 stomp damage, then launches the target along the caster's look: horizontal parts
     * doubled, vertical part look.y + 0.4. A level look toward +z gives (0, 0.4, 2). The velocity
     * flag marks the motion change for syncing.
     */
    private static void handleEntityHit(Player p, ServerLevel lvl, LivingEntity target) {
        MethodCreationFactory.damageEntity(target, new DamageSourceInfernalStomp(p), STOMP_DAMAGE);
        Vec3 dir = p.m_20154_().m_82541_();
        target.m_20334_(dir.f_82479_ * CHARGE_STRENGTH, dir.f_82480_ * CHARGE_STRENGTH * 0.5 + 0.4,
                dir.f_82481_ * CHARGE_STRENGTH);
        target.f_19812_ = true;

        // The impact effects sit at half the target's eye height above its feet.
        Vec3 impactPos = target.m_20182_().m_82520_(0.0, target.m_20192_() * 0.5, 0.0);
        EffectCreationFactory.createParticleExplosion(lvl, impactPos, ParticleTypes.f_123797_, 16);
        EffectCreationFactory.createParticleRing(lvl, impactPos, ParticleTypes.f_123755_, 1.0f,
                16, 0.2f);
        EffectCreationFactory.createParticleExplosion(lvl, impactPos.m_82520_(0.0, 0.3, 0.0),
                ParticleTypes.f_123808_, 8);

        MethodCreationFactory.playSound(p, SoundEvents.f_11958_, SOUND_VOLUME, SOUND_PITCH);
        // The area knockup is centred on the struck entity, not on the caster.
        performAreaKnockup(p, lvl, target.m_20182_());

        // The ground crack is made under the target's block position, and only for server players.
        if (p instanceof ServerPlayer) {
            BlockPos blockPos = target.m_142538_().m_7495_();
            EffectCreationFactory.createBlockBreakEffect(p, blockPos, BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
        }
    }

    /**
     * Plays the impact at the hit point, deals 6 recoil damage to the caster, then knocks up
     * entities around the hit point and cracks blocks around the struck block.
     */
    private static void handleBlockHit(Player p, ServerLevel lvl, BlockHitResult hit) {
        BlockPos blockPos = hit.m_82425_();
        EffectCreationFactory.createParticleExplosion(lvl, hit.m_82450_(), ParticleTypes.f_123797_, 16);
        EffectCreationFactory.createParticleRing(lvl, hit.m_82450_(), ParticleTypes.f_123755_, 1.0f,
                16, 0.2f);
        EffectCreationFactory.createBlockBreakParticles(lvl, blockPos, 20);
        MethodCreationFactory.playSound(p, SoundEvents.f_11963_, SOUND_VOLUME, SOUND_PITCH);
        lvl.m_5594_(null, blockPos, SoundEvents.f_12442_, SoundSource.BLOCKS,
                SOUND_VOLUME, SOUND_PITCH);

        MethodCreationFactory.damageEntity(p, new DamageSourceInfernalStomp(p), BLOCK_RECOIL_DAMAGE);
        performAreaKnockup(p, lvl, hit.m_82450_());
        EffectCreationFactory.createBlockBreakEffect(p, blockPos, BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
    }

    /**
     * Stomps at the caster's feet. The box spans 5 blocks each way horizontally, from 1 below to 3
     * above, and the crack radius is one wider than for the other impacts.
     */
    private static void handleStandardStomp(Player p, ServerLevel lvl) {
        lvl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11963_,
                SoundSource.PLAYERS, SOUND_VOLUME, SOUND_PITCH);
        EffectCreationFactory.createBlockBreakEffect(p, p.m_142538_().m_7495_(),
                BLOCK_CRACK_RADIUS + 1, BLOCK_CRACK_HEIGHT, 5);
        List<LivingEntity> entities = lvl.m_6443_(LivingEntity.class,
                new AABB(
                        p.m_20185_() - STOMP_RADIUS, p.m_20186_() - 1.0, p.m_20189_() - STOMP_RADIUS,
                        p.m_20185_() + STOMP_RADIUS, p.m_20186_() + 3.0, p.m_20189_() + STOMP_RADIUS
                ),
                e1 -> e1 != p && !(e1 instanceof BaseFamiliarEntity)
        );
        // Each entity takes 3 damage, then keeps its sideways motion plus a push of length 0.3
        // directly away from the caster, with upward speed set to 0.8. At dx 3 and dz 4 the
        // distance is 5, so the push is (0.18, 0.24). An entity exactly above or below gets no
        // sideways push.
        for (LivingEntity e : entities) {
            e.m_6469_(new DamageSourceInfernalStomp(p), STOMP_DAMAGE);
            double dx = e.m_20185_() - p.m_20185_();
            double dz = e.m_20189_() - p.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            double knockX = 0, knockZ = 0;
            if (dist > 0) {
                double scale = 0.3 / dist;
                knockX = dx * scale;
                knockZ = dz * scale;
            }
            e.m_20334_(e.m_20184_().f_82479_ + knockX, KNOCKUP_STRENGTH, e.m_20184_().f_82481_ + knockZ);
            e.f_19812_ = true;
        }
        // Three ring pairs are queued on the server with delays 0, 2 and 4. Their outer radii are
        // 0.75, 2.25 and 3.75 with 15, 18 and 21 particles. The player's position is read when
        // each task runs, so later rings follow a moving caster.
        for (int i = 0; i < RING_COUNT; i++) {
            final int index = i;
            lvl.m_142572_().m_6937_(new TickTask(i * 2, () -> {
                EffectCreationFactory.createParticleRing(lvl, p.m_20182_(),
                        ParticleTypes.f_123744_, RING_SPACING * (index + 0.5f),
                        STOMP_PARTICLE_COUNT / 2 + index * 3, 0.1f);
                EffectCreationFactory.createParticleRing(lvl, p.m_20182_(),
                        ParticleTypes.f_123756_, RING_SPACING * (index + 0.5f) - 0.3f,
                        PARTICLE_COUNT + index, 0.15f);
            }));
        }
        EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0.0, 0.1, 0.0),
                ParticleTypes.f_123813_, 2);
    }

    /**
     * The same box and the same 0.3 push and 0.8 lift as the standard stomp, centred on a fixed
     * point. Here the push is applied before the damage.
     */
    private static void performAreaKnockup(Player p, ServerLevel lvl, Vec3 center) {
        List<LivingEntity> entities = lvl.m_6443_(LivingEntity.class,
                new AABB(
                        center.f_82479_ - STOMP_RADIUS, center.f_82480_ - 1.0, center.f_82481_ - STOMP_RADIUS,
                        center.f_82479_ + STOMP_RADIUS, center.f_82480_ + 3.0, center.f_82481_ + STOMP_RADIUS
                ),
                e1 -> e1 != p && !(e1 instanceof BaseFamiliarEntity)
        );
        for (LivingEntity e : entities) {
            double dx = e.m_20185_() - center.f_82479_;
            double dz = e.m_20189_() - center.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            double knockX = 0, knockZ = 0;
            if (dist > 0) {
                double scale = 0.3 / dist;
                knockX = dx * scale;
                knockZ = dz * scale;
            }
            e.m_20334_(e.m_20184_().f_82479_ + knockX, KNOCKUP_STRENGTH, e.m_20184_().f_82481_ + knockZ);
            e.f_19812_ = true;
            e.m_6469_(new DamageSourceInfernalStomp(p), STOMP_DAMAGE);
        }
        // The same three delayed ring pairs as the standard stomp, drawn around the fixed centre
        // instead of the caster.
        for (int i = 0; i < RING_COUNT; i++) {
            final int index = i;
            lvl.m_142572_().m_6937_(new TickTask(i * 2, () -> {
                EffectCreationFactory.createParticleRing(lvl, center, ParticleTypes.f_123744_,
                        RING_SPACING * (index + 0.5f), STOMP_PARTICLE_COUNT / 2 + index * 3, 0.1f);
                EffectCreationFactory.createParticleRing(lvl, center, ParticleTypes.f_123756_,
                        RING_SPACING * (index + 0.5f) - 0.3f, PARTICLE_COUNT + index, 0.15f);
            }));
        }
        EffectCreationFactory.createParticleExplosion(lvl, center.m_82520_(0.0, 0.1, 0.0),
                ParticleTypes.f_123813_, 2);
        // The centre's coordinates are rounded down to the block that gets the crack effect.
        BlockPos groundPos = new BlockPos(center.f_82479_, center.f_82480_, center.f_82481_);
        EffectCreationFactory.createBlockBreakEffect(p, groundPos,
                BLOCK_CRACK_RADIUS, BLOCK_CRACK_HEIGHT, 5);
    }

    /**
     * Damage source for every stomp hit. It names the casting player as the causing entity and
     * uses "infernalStomp" as its message id.
     */
    public static class DamageSourceInfernalStomp extends EntityDamageSource {
        public DamageSourceInfernalStomp(Player p) {
            super("infernalStomp", p);
            this.m_19380_();
        }

        @Override
        public String m_19385_() {
            return "infernalStomp";
        }
    }
}
