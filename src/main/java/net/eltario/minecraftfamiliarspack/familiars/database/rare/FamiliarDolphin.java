/*
 * Sets up a rare dolphin familiar: register() posts its registration on the mod event bus and
 * binds a processor for the sonar wave, while two mob effects are registered when the class loads.
 * Two quests run as Forge event handlers, one counting underwater movement near dolphins and one
 * counting distinct dolphins fed, and both report to FamiliarDataFactory's quest tracker. The
 * abilities are annotated static methods: a potion passive, a hotkey sonar that stores a
 * SonarWaveState in FamiliarEffectRegistration.activeEffects under "sonicSonarWave", and a ticking
 * visual that toggles the sonar effect against the cooldown. Each processor call then advances
 * that state one step through processSonarWave until the wave completes and removes itself.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.factory.PersistentDataFactory;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.DolphinsGraceEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarDolphin
{
    /**
     * Posts the familiar's registration, then binds the wave processor under "sonicSonarWave", the
     * same key sonicSonar stores its state under and processSonarWave removes, so the three must
     * stay in sync.
     */
    public static void register() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        modBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_dolphin"),
                ModEntityTypes.FAMILIAR_DOLPHIN_ENTITY,
                "Caelith of the Shoals",
                FamiliarRarity.RARE,
                26f,
                0,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_dolphin.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarDolphin.description"
        ));

        // keeps the sonar wave running each tick until it reaches its full radius
        FamiliarEffectRegistration.registerEffectProcessor("sonicSonarWave", (player, state) -> {
            // Rejects state of any other type; otherwise it advances one step and reports whether
            // steps remain, which turns false once the sixteenth step has run.
            if (!(state instanceof SonarWaveState)) return false;
            processSonarWave(player, (SonarWaveState) state);
            return !((SonarWaveState) state).isComplete();
        });
    }

    /**
     * The suppliers defer building the effects until the registry fires, so get() on these fields
     * only works after registration.
     */
    public static final RegistryObject<MobEffect> DOLPHINS_GRACE = ModEffects.MOB_EFFECTS.register("dolphins_grace",
            () -> new DolphinsGraceEffect(MobEffectCategory.BENEFICIAL, 49151, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/dolphins_grace.png"), 49151));

    public static final RegistryObject<MobEffect> SONIC_SONAR = ModEffects.MOB_EFFECTS.register("sonic_sonar",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 2003199, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/sonic_sonar.png"), 2003199));

    // dolphin swimmer quest constants
    private static final String DOLPHIN_SWIMMER_STRING = "blocks swam with dolphins";
    private static final int QUEST_COLOR = 2003199;
    /**
     * The tracker is given an increment of 1 per passing check, so this target counts checks that
     * passed the movement test below, not measured distance.
     */
    private static final int DOLPHIN_SWIMMER_TARGET = 500;
    private static final String QUEST_NAME = "dolphinSwimmer";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_dolphin");
    private static final String CUSTOM_MESSAGE = "{Name} sings a note only you can hear, and the sea answers your call.";
    private static final double DOLPHIN_DETECTION_RADIUS = 10.0;
    /**
     * Only X and Z keys are handed to the position check; no Y key is stored.
     */
    private static final String LAST_X_KEY = "lastX";
    private static final String LAST_Z_KEY = "lastZ";
    private static final int PARTICLE_COUNT = 5;
    private static final double PARTICLE_OFFSET_Y = 0.5;
    private static final double PARTICLE_SPREAD = 0.3;
    private static final double PARTICLE_SPEED = 0.02;

    @QuestCategory(value = "movementQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = DOLPHIN_SWIMMER_TARGET, currentInt = 0, targetString = DOLPHIN_SWIMMER_STRING)
    @SubscribeEvent
    public static void dolphinSwimmer(TickEvent.PlayerTickEvent event) {
        Player p = event.player;
        // This overload receives the event; dolphinFeast calls the two-argument form.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, QUEST_NAME, event)) return;
        // Limits the rest to one pass per 10-tick interval, so the entity search below runs far
        // less often than the tick event.
        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) return;
        if (MethodCreationFactory.isPlayerUnderwater(p) && p.m_6069_()) {
            // With no dolphin within 10 blocks the handler returns here, so neither progress nor
            // the ritual can happen alone.
            List<Dolphin> dolphins = MethodCreationFactory.findNearbyEntities(p, Dolphin.class, DOLPHIN_DETECTION_RADIUS);
            if (dolphins.isEmpty()) return;
            // Progress only counts when the stored X/Z position has changed by the 1.0 threshold;
            // standing still near a dolphin adds nothing.
            if (PersistentDataFactory.updatePositionIfMoved(p, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, 1.0)) {
                boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(p, QUEST_NAME, 1, DOLPHIN_SWIMMER_TARGET);
                // A false result skips only the particles; the completion check below still runs.
                if (updated) {
                    ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
                    if (lvl != null) {
                        // The always-true predicate accepts every dolphin, so this is just the
                        // nearest one in the list.
                        Dolphin closest = MethodCreationFactory.findClosestEntity(p, dolphins, d -> true);
                        if (closest != null) {
                            net.eltario.factory.EffectCreationFactory.createParticleExplosion(lvl,
                                    closest.m_20182_().m_82520_(0, PARTICLE_OFFSET_Y, 0),
                                    ParticleTypes.f_123795_, PARTICLE_COUNT);
                            lvl.m_8767_(ParticleTypes.f_123776_,
                                    p.m_20185_(),
                                    p.m_20186_() + 0.2,
                                    p.m_20189_(),
                                    3, PARTICLE_SPREAD, 0.1, PARTICLE_SPREAD, PARTICLE_SPEED);
                        }

                    }
                }
            }
            // Sits outside the movement branch, so once progress reaches 500 the ritual check
            // repeats on every interval while underwater near a dolphin, even without moving.
            int progress = FamiliarDataFactory.getHighestQuestProgress(p, QUEST_NAME);
            if (progress >= DOLPHIN_SWIMMER_TARGET) {
                UUID existingRitual = RitualEntityHelper.getRitualEntityUUID(p, "RitualDolphin");
                // A stored ritual UUID blocks a second "RitualDolphin" from being created while
                // one is recorded.
                if (existingRitual == null) {
                    // Reuses the same dolphin list and always-true predicate, so the candidate is
                    // picked from dolphins within 10 blocks.
                    RitualCreationUtil.checkProgressAndTransformClosestEntity(
                            p,
                            QUEST_NAME,
                            DOLPHIN_SWIMMER_TARGET,
                            dolphins,
                            d -> true,
                            "RitualDolphin",
                            FAMILIAR_ID,
                            ParticleTypes.f_123795_,
                            SoundEvents.f_11799_,
                            CUSTOM_MESSAGE
                    );
                }
            }
        }
    }

    // dolphins grace constants
    private static final String DOLPHINS_GRACE_STRING = "Dolphin's Grace";
    private static final int DOLPHINS_GRACE_COLOR = 49151;
    /**
     * An Integer.MAX_VALUE duration keeps the effect from running out during play.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int WATER_BREATHING_DURATION = 3600;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_PARTICLES = false;
    private static final int ACTIVATION_PARTICLE_COUNT = 15;
    private static final float RING_RADIUS = 0.8f;
    private static final int RING_PARTICLE_COUNT = 12;
    private static final float RING_HEIGHT_OFFSET = 0.5f;
    private static final float SOUND_VOLUME = 0.7f;
    private static final float SOUND_PITCH = 1.2f;

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:dolphins_grace")
    @AbilityFormat(targetString = DOLPHINS_GRACE_STRING, color = DOLPHINS_GRACE_COLOR)
    public static void dolphinsGrace(Player p) {
        // Returns when the preemptive checks fail; otherwise the grace effect is applied with
        // SHOW_PARTICLES false.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "dolphinsGrace")) return;
        net.eltario.factory.EffectCreationFactory.applyPotionEffect(p, DOLPHINS_GRACE.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, SHOW_PARTICLES, true);
    }

    // dolphin feast constants
    private static final String DOLPHIN_FEAST_STRING = "unique dolphins fed";
    private static final int DOLPHIN_FEAST_COLOR = 4620980;
    private static final int DOLPHIN_FEAST_TARGET = 5;
    private static final String DOLPHIN_FEAST_NAME = "dolphinFeast";
    /**
     * Joined with a dolphin's UUID to form one stored flag per dolphin under FAMILIAR_ID, which is
     * what makes the count unique.
     */
    private static final String FED_PREFIX = "fed_";
    private static final int HEART_PARTICLE_COUNT = 8;
    private static final float HEART_PARTICLE_SPREAD = 0.3f;
    private static final float HEART_PARTICLE_SPEED = 0.02f;
    private static final float DOLPHIN_EAT_VOLUME = 1.0f;
    private static final float DOLPHIN_EAT_PITCH = 1.2f;

    @QuestCategory(value = "feedQuest", titleColor = DOLPHIN_FEAST_COLOR)
    @QuestProgress(targetInt = DOLPHIN_FEAST_TARGET, currentInt = 0, targetString = DOLPHIN_FEAST_STRING)
    @SubscribeEvent
    public static void dolphinFeast(PlayerInteractEvent.EntityInteract event) {
        Player p = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, DOLPHIN_FEAST_NAME)) return;
        // Interactions with anything other than a dolphin are ignored before the held item is
        // read.
        if (!(event.getTarget() instanceof Dolphin dolphin)) return;
        ItemStack held = MethodCreationFactory.getHeldItem(p, event);
        // Only the three listed items qualify; any other held item leaves the event untouched and
        // consumes nothing.
        if (!held.m_150930_(Items.f_42526_) && !held.m_150930_(Items.f_42527_) && !held.m_150930_(Items.f_42528_)) return;
        String dolphinId = dolphin.m_142081_().toString();
        // A dolphin already fed returns here, so it neither counts again nor uses up another item.
        if (PersistentDataFactory.getPersistentBoolean(p, FAMILIAR_ID, FED_PREFIX + dolphinId, false)) return;
        // The flag is written before the tracker call, so this dolphin stays marked even if the
        // tracker reports no update.
        PersistentDataFactory.setPersistentBoolean(p, FAMILIAR_ID, FED_PREFIX + dolphinId, true);
        // The result only decides whether the feeding particles and sound play; consumption and
        // the completion check happen regardless.
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(p, DOLPHIN_FEAST_NAME, 1, DOLPHIN_FEAST_TARGET);
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        if (lvl != null && updated) {
            net.eltario.factory.EffectCreationFactory.createParticleExplosion(lvl, dolphin.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123750_, HEART_PARTICLE_COUNT);
            lvl.m_8767_(ParticleTypes.f_123795_, dolphin.m_20185_(), dolphin.m_20186_() + 0.2, dolphin.m_20189_(), 10, HEART_PARTICLE_SPREAD, 0.2, HEART_PARTICLE_SPREAD, HEART_PARTICLE_SPEED);
            MethodCreationFactory.playSound(p, SoundEvents.f_11803_, DOLPHIN_EAT_VOLUME, DOLPHIN_EAT_PITCH);
        }
        // One item is taken for every newly fed dolphin, whether or not progress changed.
        MethodCreationFactory.consumeItemIfNotCreative(p, held, 1);
        // Reads progress by player UUID and FAMILIAR_ID, unlike dolphinSwimmer, which uses
        // getHighestQuestProgress.
        int progress = FamiliarDataFactory.getQuestProgress(p.m_142081_(), FAMILIAR_ID, DOLPHIN_FEAST_NAME);
        // Runs after every new feed, so once progress is at least 5 the wave and sound replay for
        // each later new dolphin; the fifth unique dolphin gives 5 >= 5 and triggers it first.
        if (progress >= DOLPHIN_FEAST_TARGET && lvl != null) {
            net.eltario.factory.EffectCreationFactory.createExpandingWave(lvl, dolphin.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123776_, 0.5f, 2.0f, 5, 0.2f);
            MethodCreationFactory.playSound(p, SoundEvents.f_11800_, 1.0f, 0.8f);
        }
    }

    // sonic sonar constants
    private static final String SONIC_SONAR_STRING = "Sonic Sonar";
    private static final int SONIC_SONAR_COLOR = 2003199;
    private static final int SONIC_SONAR_COOLDOWN = 60;
    private static final double SONAR_RADIUS = 48.0;
    private static final int GLOWING_DURATION = 60;
    private static final int GLOWING_AMPLIFIER = 0;
    private static final float SONAR_SOUND_VOLUME = 0.5f;
    private static final float SONAR_SOUND_PITCH = 0.8f;
    private static final int WAVE_STEPS = 16;
    private static final float WAVE_START_RADIUS = 0.5f;
    /**
     * With 16 steps and an end radius of 48, each step grows the ring by 3.0, giving radii 3, 6,
     * and so on up to 48.
     */
    private static final float WAVE_END_RADIUS = (float) SONAR_RADIUS;
    private static final float WAVE_Y_OFFSET = 0.1f;

    @AbilityCategory(value = "hotkey", cooldown = SONIC_SONAR_COOLDOWN)
    @LinkedAbilities(primed = "sonicSonarVisual")
    @AbilityFormat(targetString = SONIC_SONAR_STRING, color = SONIC_SONAR_COLOR)
    public static void sonicSonar(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "sonicSonar")) return;
        // Without a server level nothing plays and no wave state is stored.
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        if (lvl == null) return;

        MethodCreationFactory.playSound(p, net.minecraft.sounds.SoundEvents.f_11800_, SONAR_SOUND_VOLUME, SONAR_SOUND_PITCH);
        net.eltario.factory.EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123774_, 15);

        // Targets are captured once here; entities that enter range later are never lit, and this
        // list order fixes each entity's index in entityProcessed.
        List<LivingEntity> entities = MethodCreationFactory.findNearbyEntities(p, LivingEntity.class, SONAR_RADIUS);
        // Drops the caster so it cannot be lit; processSonarWave skips it again as well.
        entities.removeIf(entity -> entity == p);

        // The origin is fixed half a block above the caster's position at activation, so the ring
        // does not follow the player.
        Vec3 origin = p.m_20182_().m_82520_(0, 0.5, 0);
        UUID playerId = p.m_142081_();

        SonarWaveState waveState = new SonarWaveState(
                origin,
                entities,
                WAVE_STEPS,
                WAVE_END_RADIUS
        );

        // computeIfAbsent creates the player's map on first use; put replaces any running wave, so
        // reactivating restarts from step 0 with a fresh target list.
        FamiliarEffectRegistration.activeEffects
                .computeIfAbsent(playerId, k -> new HashMap<>())
                .put("sonicSonarWave", waveState);
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:sonic_sonar", ticking = true)
    public static void sonicSonarVisual(Player p) {
        // Checks under the "sonicSonar" key, the same one the hotkey ability and the cooldown use.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "sonicSonar")) return;
        // Re-evaluated only on every fifth tick, so the effect can lag the cooldown by a few
        // ticks.
        if (!MethodCreationFactory.shouldProcessTick(p, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(p, "sonicSonar");
        boolean hasEffect = p.m_21023_(SONIC_SONAR.get());

        // The effect marks readiness: applied when off cooldown and missing, removed when cooling
        // down and present; the two other combinations change nothing.
        if (!isOnCooldown && !hasEffect) {
            net.eltario.factory.EffectCreationFactory.applyPotionEffect(p, SONIC_SONAR.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            p.m_21195_(SONIC_SONAR.get());
        }
    }

    /**
     * Mutable wave state shared between sonicSonar, which creates it, and processSonarWave, which
     * advances it; entityProcessed is a parallel array sized to the list at construction, so the
     * list must not change size afterwards.
     */
    public static class SonarWaveState {
        public int currentStep;
        public final Vec3 origin;
        public final List<LivingEntity> entitiesInRange;
        public final boolean[] entityProcessed;
        public final int totalSteps;
        public final float maxRadius;
        public final float stepSize;

        public SonarWaveState(Vec3 origin, List<LivingEntity> entities, int totalSteps, float maxRadius) {
            this.origin = origin;
            this.entitiesInRange = entities;
            this.entityProcessed = new boolean[entities.size()];
            this.totalSteps = totalSteps;
            this.maxRadius = maxRadius;
            // 48 / 16 = 3.0 blocks per step; a totalSteps of 0 would give an infinite float
            // instead of an exception, and isComplete would be true at once.
            this.stepSize = maxRadius / totalSteps;
            this.currentStep = 0;
        }

        /**
         * Radius after n steps; step 4 gives 3.0 * 4 = 12.0.
         */
        public float getCurrentRadius() {
            return stepSize * currentStep;
        }

        /**
         * Uses >= so a wave pushed past its total still counts as complete.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    static void processSonarWave(Player p, SonarWaveState state) {
        ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
        // Returning here leaves the step count unchanged, so no step is used up when no server
        // level is available.
        if (lvl == null) return;

        // Increments before measuring, so the first ring is drawn at 3.0 rather than 0 and the
        // sixteenth at the full 48.
        state.incrementStep();
        float currentRadius = state.getCurrentRadius();

        net.eltario.factory.EffectCreationFactory.createParticleRing(
                lvl,
                state.origin,
                ParticleTypes.f_123776_,
                currentRadius,
                Math.max(8, (int)(currentRadius * 3)),
                WAVE_Y_OFFSET
        );

        for (int i = 0; i < state.entitiesInRange.size(); i++) {
            // Entities already lit are skipped, so each one glows at most once per wave.
            if (state.entityProcessed[i]) continue;

            LivingEntity e = state.entitiesInRange.get(i);
            // Skipped entities are not marked, so a null, self or m_6084_-failing entry is looked
            // at again on later steps.
            if (e == null || !e.m_6084_() || e == p) continue;

            // The square root of m_20275_ measured from the fixed origin is treated as the
            // entity's distance and compared with the ring radius; at 10 blocks it is missed at
            // step 3 (radius 9) and lit at step 4 (radius 12).
            double dist = Math.sqrt(e.m_20275_(
                    state.origin.f_82479_,
                    state.origin.f_82480_,
                    state.origin.f_82481_
            ));

            if (dist <= currentRadius) {
                net.eltario.factory.EffectCreationFactory.applyGlowingEffect(e, GLOWING_DURATION, GLOWING_AMPLIFIER);
                net.eltario.factory.EffectCreationFactory.createParticleExplosion(
                        lvl,
                        e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0),
                        ParticleTypes.f_175827_,
                        5
                );
                state.entityProcessed[i] = true;
            }
        }

        // Plays on steps 4, 8, 12 and 16, rising in pitch from 1.2 to 1.4, 1.6 and 1.8 as the ring
        // expands.
        if (state.currentStep % 4 == 0) {
            lvl.m_6263_(null, state.origin.f_82479_, state.origin.f_82480_, state.origin.f_82481_,
                    net.minecraft.sounds.SoundEvents.f_11800_, SoundSource.NEUTRAL, 0.2f, 1.0f + state.currentStep * 0.05f);
        }

        if (state.isComplete()) {
            // The player's map exists because sonicSonar created it before storing this state; on
            // the same call the processor also returns false.
            FamiliarEffectRegistration.activeEffects.get(p.m_142081_()).remove("sonicSonarWave");
        }
    }
}
