/*
 * Defines a rare dolphin familiar: its registration, two status effects, two unlock quests driven
 * by Forge events, and two abilities. tidalHarmony and oceansBounty keep per-player markers in
 * persistent data keyed by FAMILIAR_ID and advance the quest counters named in their annotations.
 * sonicSonar does not affect targets at once. It snapshots nearby living entities into a
 * SonarWaveState and stores it in the shared activeSequences map, under the player's UUID and the
 * key "sonicSonarWave". The sequence handler bound in register() passes that state to
 * processSonarWave, which widens the wave one step per call until the state completes and removes
 * itself.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import static net.eltario.factory.CooldownFactory.isOnCooldown;
import static net.eltario.factory.EffectCreationFactory.applyGlowingEffect;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createExpandingWaveEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleRing;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.findClosestEntity;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntities;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isPlayerUnderwater;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.processTickEveryInterval;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;
import static net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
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
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.OceanicGraceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_dolphin", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarDolphin {
	
    /**
     * Namespace under which all of this familiar's persistent player data is stored: the position
     * anchors and the per-dolphin fed flags. The same id is posted at registration.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_dolphin");
    
    // Constants
    private static final int OCEANIC_GRACE_COLOR = 0xBFFF; // Deep Sky Blue
    private static final int SONIC_SONAR_COLOR = 0x1E90FF; // Ocean Blue
    private static final int QUEST_COLOR = 0x4682B4;
    
    /**
     * Posts the registration event on the mod event bus. It also binds the sequence name that
     * sonicSonar later uses as its activeSequences key, so the two strings must match exactly.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_DOLPHIN_ENTITY,
            "Caelith of the Shoals",
            FamiliarRarity.RARE,
            26.0f,
            0,
            "Minecraft Pack",
            List.of(
        		new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_dolphin.png")),
            "familiar.familiarsminecraftpack.FamiliarDolphin.description"
    ));
        
        // Register sequences
        FamiliarSequenceProcessor.registerSequence(
        	    "sonicSonarWave",
        	    (player, sequenceData) -> {
        	        // The return value tells the processor whether to keep the sequence: true
        	        // while steps remain, false once the last step has run. Data of any other type
        	        // is dropped at once by returning false.
        	        if (sequenceData instanceof SonarWaveState state) {
        	            processSonarWave(player, state);
        	            return !state.isComplete();
        	        }
        	        return false;
        	    }
        	);
    }
    
    // Status Effects
    public static final RegistryObject<MobEffect> OCEANIC_GRACE = ModEffects.MOB_EFFECTS.register("oceanic_grace", 
    	    () -> new OceanicGraceEffect(MobEffectCategory.BENEFICIAL, OCEANIC_GRACE_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/oceanic_grace.png"), OCEANIC_GRACE_COLOR));
    
    /**
     * Both effects are registered through the mod's deferred effect register when the class
     * initialises, so get() is usable only once that registry is populated. SONIC_SONAR has no
     * behaviour of its own; sonicSonarVisual toggles it as a readiness marker.
     */
    public static final RegistryObject<MobEffect> SONIC_SONAR = ModEffects.MOB_EFFECTS.register("sonic_sonar", 
    	    () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, SONIC_SONAR_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/sonic_sonar.png"), SONIC_SONAR_COLOR));

    
    // Quest Constants
    private static final String TIDAL_HARMONY_STRING = "blocks swam with dolphins";
    /**
     * Progress is counted in qualifying checks, one point each, not in measured blocks. 250 such
     * points complete the quest.
     */
    private static final int TIDAL_HARMONY_TARGET = 250;
    private static final String TIDAL_HARMONY_QUEST_ID = "tidalHarmony";
    private static final String CUSTOM_MESSAGE = "{Name} sings a note only you can hear, and the sea answers your call.";
    /**
     * A checked tick needs at least one dolphin within this radius of the player. Otherwise it
     * neither counts nor updates the stored position.
     */
    private static final double DOLPHIN_DETECTION_RADIUS = 10.0;
    /**
     * Keys for the last recorded block X and Z. Their presence marks that tracking has already
     * started for this player.
     */
    private static final String LAST_X_KEY = "lastX";
    private static final String LAST_Z_KEY = "lastZ";
    
    // Quest 1: Tidal Harmony (250 blocks with dolphins) - Transform nearest dolphin to ritual
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "movementQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TIDAL_HARMONY_TARGET, currentInt = 0, targetString = "blocks swam with dolphins")
    @SubscribeEvent
    public static void tidalHarmony(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        
        // Standard quest prerequisites using factory methods
        if (!zInitializePreemptiveQuestChecks(player, TIDAL_HARMONY_QUEST_ID, event)) return;
        // Limits the rest of the method to one pass per 10-tick interval, so at most one progress
        // point can be earned per interval.
        if (!processTickEveryInterval(event, 10)) return;
        
        // Track swimming progress with dolphins using factory methods
        if (isPlayerUnderwater(player) && player.m_6069_()) {
            // An empty list ends the tick before the stored position changes. Swimming without
            // dolphins nearby is therefore neither counted nor re-anchored, and the next counted
            // move is measured from the old anchor.
            List<Dolphin> dolphins = findNearbyEntities(player, Dolphin.class, DOLPHIN_DETECTION_RADIUS);
            if (dolphins.isEmpty()) return;
            
            // Check if player has moved using factory method
            if (PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_X_KEY) && 
                PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_Z_KEY)) {
                
                // Only the X and Z keys are passed, so the comparison is against a horizontal
                // anchor.
                double distance = PersistentDataFactory.getDistanceToPreviousPosition(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY);
                
                // Moving at least one block from the anchor earns one point and re-anchors. For
                // example, swimming 3 blocks between two checks still adds only 1. Drifting 0.5
                // blocks per check adds nothing until the total offset from the anchor reaches 1.
                if (distance >= 1) {
                    // Update position using factory method
                    PersistentDataFactory.updatePositionIfMoved(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, 1.0);
                    // The point is recorded by this call. The returned boolean only decides
                    // whether the particle burst below is shown.
                    boolean justCompleted = zTRACKER_NoCompletion(player, TIDAL_HARMONY_QUEST_ID, 1, TIDAL_HARMONY_TARGET);
                    
                    // Visual feedback using factory method
                    if (justCompleted) {
                        ServerLevel serverLevel = getServerLevel(player);
                        if (serverLevel != null) {
                            // The accept-all filter makes this a pick purely by nearness among the
                            // dolphins already found within the detection radius.
                            Dolphin nearestDolphin = findClosestEntity(player, dolphins, dolphin -> true);
                            if (nearestDolphin != null) {
                                createParticleExplosion(serverLevel, nearestDolphin.m_20182_().m_82520_(0, 0.5, 0), 
                                    ParticleTypes.f_123795_, 6);
                            }
                        }
                    }
                }
                
                // Check quest completion
                int highestTotal = getHighestQuestProgress(player, TIDAL_HARMONY_QUEST_ID);
                // Once anchors exist, completion is checked on every qualifying tick, even when
                // the player did not move this time.
                if (highestTotal >= TIDAL_HARMONY_TARGET) {
                    // A stored ritual-entity UUID means a dolphin was already transformed. This
                    // guard keeps later ticks from converting another one.
                    if (RitualEntityHelper.getRitualEntityUUID(player, "RitualDolphin") == null) {
                        RitualCreationUtil.checkProgressAndTransformClosestEntity(
                            player, TIDAL_HARMONY_QUEST_ID, TIDAL_HARMONY_TARGET,
                            dolphins, dolphin -> true,
                            "RitualDolphin", FAMILIAR_ID,
                            ParticleTypes.f_123795_, SoundEvents.f_11799_,
                            CUSTOM_MESSAGE
                        );
                    }
                }
                // Returning here ensures the anchor-initialisation code below runs only on the
                // first qualifying tick.
                return;
            }
            
            // Initialize position tracking
            int currentX = (int)Math.floor(player.m_20185_());
            int currentZ = (int)Math.floor(player.m_20189_());
            
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_X_KEY, currentX);
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_Z_KEY, currentZ);
            return;
        }
    }
    
    // Abilities
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:oceanic_grace", amplifier = 0)
    @AbilityFormat(targetString = "Oceanic Grace", color = OCEANIC_GRACE_COLOR)
    public static void oceanicGrace(Player player) {
        // If the ability id check fails, the method returns and no effect is applied.
        if (!zInitializePreemptiveAbilityChecks(player, "oceanicGrace")) return;
        
        // A duration of Integer.MAX_VALUE keeps the effect in place rather than on a timer.
        // Amplifier 0 is the base level.
        applyPotionEffect(player, OCEANIC_GRACE.get(), Integer.MAX_VALUE, 0, false, true);
    }
    
    private static final String OCEANIC_GRACE_STRING = "Oceanic Grace";
    
    // Quest 2: The Ocean's Bounty (Feed 5 unique dolphins) - Unlocks slot 2
    private static final String OCEANS_BOUNTY_STRING = "unique dolphins fed";
    private static final int OCEANS_BOUNTY_TARGET = 5;
    private static final String OCEANS_BOUNTY_QUEST_ID = "oceansBounty";
    /**
     * This prefix is joined with a dolphin's UUID string to form one boolean key per fed dolphin,
     * so the quest counts distinct dolphins per player.
     */
    private static final String FED_PREFIX = "fed_";
    private static final float DOLPHIN_EAT_VOLUME = 1.0f;
    private static final float DOLPHIN_EAT_PITCH = 1.2f;
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "feedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = OCEANS_BOUNTY_TARGET, currentInt = 0, targetString = "unique dolphins fed")
    @SubscribeEvent
    public static void oceansBounty(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        
        // Unlike tidalHarmony, this check receives no event and is not tick-gated, since each
        // interaction is a single discrete event.
        if (!zInitializePreemptiveQuestChecks(player, OCEANS_BOUNTY_QUEST_ID)) return;
        
        if (event.getTarget() instanceof Dolphin dolphin) {
            ItemStack heldItem = getHeldItem(player, event);
            
            // Only these three items count as food. With any other held item, the interaction
            // proceeds untouched.
            if (heldItem.m_150930_(Items.f_42526_) || heldItem.m_150930_(Items.f_42527_) || heldItem.m_150930_(Items.f_42528_)) {
                
                // Returns before any persistent write or item consumption, so this path never
                // records a feed or cancels the event.
                if (player.f_19853_.f_46443_) return;
                
                // The entity UUID identifies this particular dolphin, so feeding the same dolphin
                // again maps to the same key.
                String dolphinUUID = dolphin.m_142081_().toString();
                boolean hasFedDolphin = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, FED_PREFIX + dolphinUUID, false);
                
                // On the first feed of this dolphin, the mark, the item use and the progress point
                // are all recorded together in this branch.
                if (!hasFedDolphin) {
                    PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, FED_PREFIX + dolphinUUID, true);
                    consumeItemIfNotCreative(player, heldItem, 1);
                    
                    // Adds one point. The returned flag gates only the per-feed particles, sound
                    // and chat count below.
                    boolean justCompleted = zTRACKER_NoCompletion(player, OCEANS_BOUNTY_QUEST_ID, 1, OCEANS_BOUNTY_TARGET);
                    
                    ServerLevel serverLevel = getServerLevel(player);
                    if (serverLevel != null && justCompleted) {
                        createParticleExplosion(serverLevel, dolphin.m_20182_().m_82520_(0, 0.5, 0), 
                            ParticleTypes.f_123750_, 8);
                        playSound(player, SoundEvents.f_11803_, DOLPHIN_EAT_VOLUME, DOLPHIN_EAT_PITCH);
                        
                        int currentProgress = getHighestQuestProgress(player, OCEANS_BOUNTY_QUEST_ID);
                        displayPlayerMessage(player, "Unique dolphin fed! (" + currentProgress + "/" + OCEANS_BOUNTY_TARGET + ")", ChatFormatting.AQUA);
                    }
                    
                    // Progress is read again outside the flag check, so completion is evaluated on
                    // every new feed. With a target of 5, the fifth distinct dolphin triggers it,
                    // and any later distinct dolphin runs this block again.
                    int currentProgress = getHighestQuestProgress(player, OCEANS_BOUNTY_QUEST_ID);
                    if (currentProgress >= OCEANS_BOUNTY_TARGET) {
                        // Completion is triggered by this separate call once the read progress
                        // reaches the target. The increment above does not complete the quest.
                        zTRACKER_ManualCompletionCheck(player, OCEANS_BOUNTY_QUEST_ID, OCEANS_BOUNTY_TARGET);
                        
                        if (serverLevel != null) {
                            createExpandingWaveEffect(serverLevel, dolphin.m_20182_().m_82520_(0, 0.5, 0), 
                                ParticleTypes.f_123776_, 2f, 5, 0.5, 0.2f, 0.1f);
                            playSound(player, SoundEvents.f_11800_, 1.0f, 0.8f);
                            displayPlayerMessage(player, "All dolphins have been fed! Quest complete!", ChatFormatting.GOLD);
                        }
                    }
                    
                    // Cancelling with SUCCESS stops the default dolphin interaction for a counted
                    // feed. Repeat feeds go to the else branch and are not cancelled.
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    event.setCanceled(true);
                } else {
                    displayPlayerMessage(player, "This dolphin has already been fed!", ChatFormatting.YELLOW);
                }
            }
        }
    }
    
    // Activatable Ability - Sonic Sonar
    private static final String SONIC_SONAR_STRING = "Applies Glowing to nearby entities";
    /**
     * The hotkey annotation takes this cooldown value. sonicSonarVisual reads the cooldown state
     * of the same ability id.
     */
    private static final int SONIC_SONAR_COOLDOWN = 60;
    private static final double SONAR_RADIUS = 48.0;
    private static final int GLOWING_DURATION = 60; // 3 seconds
    private static final int GLOWING_AMPLIFIER = 0;
    private static final float SONAR_SOUND_VOLUME = 0.5f;
    private static final float SONAR_SOUND_PITCH = 0.8f;
    /**
     * With a 48-block end radius, each step widens the wave by 48 / 16 = 3 blocks, so the rings
     * sit at 3, 6, ... 48.
     */
    private static final int WAVE_STEPS = 16; // Break radius into 16 steps
    private static final float WAVE_START_RADIUS = 0.5f;
    private static final float WAVE_END_RADIUS = (float) SONAR_RADIUS;
    private static final float WAVE_Y_OFFSET = 0.1f;
    
    /**
     * Slot 2 starts locked and is opened by oceansBounty through questUnlocksSlot = 2. The linked
     * primed ability is sonicSonarVisual.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = SONIC_SONAR_COOLDOWN)
    @LinkedAbilities(primed = "sonicSonarVisual")
    @AbilityFormat(targetString = SONIC_SONAR_STRING, color = SONIC_SONAR_COLOR)
    public static void sonicSonar(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "sonicSonar")) return;
        
        // Fails with a message before any sound, particles or entity scan, so nothing else happens
        // when the player is not underwater.
        if (!isPlayerUnderwater(player)) {
            displayPlayerMessage(player, "Sonic Sonar only works underwater!", ChatFormatting.RED);
            return;
        }
        
        ServerLevel serverLevel = getServerLevel(player);
        if (serverLevel == null) return;
        
        playSound(player, SoundEvents.f_11800_, SONAR_SOUND_VOLUME, SONAR_SOUND_PITCH);
        
        createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0), 
            ParticleTypes.f_123774_, 8);
        
        // Targets are snapshotted here. Entities that enter range later are never added, and each
        // snapshotted one is tested against the wave by its live distance.
        List<LivingEntity> entitiesInRange = findNearbyEntities(player, LivingEntity.class, SONAR_RADIUS);
        // Removes the caster from the targets. processSonarWave also checks entity != player.
        entitiesInRange.removeIf(entity -> entity == player);
        
        // Create the sonar wave sequence
        Vec3 origin = player.m_20182_().m_82520_(0, 0.5, 0);
        // Waves are keyed by player UUID, so each player has at most one. A new activation
        // replaces a running wave stored under the same key.
        UUID playerId = player.m_142081_();
        
        // The state starts at step 0, which is radius 0. The first processing call moves it to
        // step 1.
        SonarWaveState waveState = new SonarWaveState(origin, entitiesInRange, WAVE_STEPS, WAVE_END_RADIUS);
        
        activeSequences.computeIfAbsent(playerId, k -> new HashMap<>())
            .put("sonicSonarWave", waveState);
    }
    
    /**
     * Runs as a ticking ability and re-checks the sonicSonar ability id rather than its own name.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:sonic_sonar", amplifier = 0, ticking = true)
    public static void sonicSonarVisual(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "sonicSonar")) return;
        // Thinned to one pass per 5-tick interval, so the marker can lag the cooldown by a few
        // ticks.
        if (!shouldProcessTick(player, 5)) return;
        
        boolean onCooldown = isOnCooldown(player, "sonicSonar");
        boolean hasEffect = player.m_21023_(SONIC_SONAR.get());
        
        // The marker shows only while the ability is off cooldown. It is added when the ability is
        // ready and the marker is missing, and removed when it is on cooldown and the marker is
        // present. The other two combinations need no change.
        if (!onCooldown && !hasEffect) {
            applyPotionEffect(player, SONIC_SONAR.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (onCooldown && hasEffect) {
            player.m_21195_(SONIC_SONAR.get());
        }
    }
    
    /**
     * Mutable per-player wave progress, created by sonicSonar and advanced by processSonarWave.
     */
    public static class SonarWaveState {
        public final Vec3 origin;
        public final List<LivingEntity> entitiesInRange;
        /**
         * Indexed in parallel with entitiesInRange. A true entry means that entity already
         * received glowing and is skipped on later steps, so each target is hit at most once per
         * wave.
         */
        public final boolean[] entityProcessed;
        public int currentStep;
        public final int totalSteps;
        public final float maxRadius;
        public final float stepSize;
        
        public SonarWaveState(Vec3 origin, List<LivingEntity> entities, int totalSteps, float maxRadius) {
            this.origin = origin;
            this.entitiesInRange = entities;
            this.entityProcessed = new boolean[entities.size()];
            this.totalSteps = totalSteps;
            this.maxRadius = maxRadius;
            // Fixed step width; for example, 48 / 16 gives 3.0.
            this.stepSize = maxRadius / totalSteps;
            this.currentStep = 0;
        }
        
        /**
         * The radius grows linearly with the step: with the default settings, step 4 gives 12
         * blocks.
         */
        public float getCurrentRadius() {
            return stepSize * currentStep;
        }
        
        /**
         * Becomes true once currentStep reaches totalSteps. With 16 steps, that happens on the
         * sixteenth call to processSonarWave.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }
        
        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Advances the wave one step per call. Incrementing before reading the radius puts the first
     * ring 3 blocks out, not at the origin. The ring uses max(8, radius * 3) particles, for
     * example 9 at 3 blocks and 144 at 48. Each call then glows any unprocessed target now inside
     * the radius, plays an occasional sound, and removes the state after the last step.
     */
    static void processSonarWave(Player player, SonarWaveState state) {
        ServerLevel serverLevel = getServerLevel(player);
        // Without a server level the call returns before incrementing, so the step count does not
        // advance.
        if (serverLevel == null) return;
        
        // Increment step first
        state.incrementStep();
        
        // Calculate current radius based on how many steps we've done
        float currentRadius = state.getCurrentRadius();
        
        // Spawn a ring of particles at the current wave radius
        createParticleRing(serverLevel, state.origin, ParticleTypes.f_123776_, 
            currentRadius, Math.max(8, (int)(currentRadius * 3)), WAVE_Y_OFFSET);
        
        // Check and apply effects to entities as the wave passes
        for (int i = 0; i < state.entitiesInRange.size(); i++) {
            // Entities glowed on an earlier step are skipped. Entries still out of reach keep
            // false and are retried on the next step.
            if (!state.entityProcessed[i]) {
                LivingEntity entity = state.entitiesInRange.get(i);
                
                // Entries failing any of these checks are skipped without being marked, so they
                // are re-evaluated on every later step.
                if (entity != null && entity.m_6084_() && entity != player) {
                    // Check if the wave has reached this entity
                    double distance = Math.sqrt(entity.m_20275_(state.origin.f_82479_, state.origin.f_82480_, state.origin.f_82481_));
                    
                    // Distance is measured from the wave origin using the entity's current
                    // position. For example, a target 10 blocks away is reached on step 4 (radius
                    // 12), and one beyond 48 blocks is never reached.
                    if (distance <= currentRadius) {
                        // Wave has reached this entity - apply glowing effect
                        applyGlowingEffect(entity, GLOWING_DURATION, GLOWING_AMPLIFIER);
                        
                        // Add particles at the entity
                        createParticleExplosion(serverLevel, 
                            entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0), 
                            ParticleTypes.f_175827_, 5);
                        
                        // The mark is set only after the effect and particles are applied, so each
                        // target glows exactly once per wave.
                        state.entityProcessed[i] = true;
                    }
                }
            }
        }
        
        // Play a subtle sound at intervals as the wave expands
        if (state.currentStep % 4 == 0) {
            // Plays on steps 4, 8, 12 and 16. The pitch rises with the step, from 1.2 at step 4 to
            // 1.8 at step 16.
            serverLevel.m_6263_(null, 
                state.origin.f_82479_, state.origin.f_82480_, state.origin.f_82481_, 
                SoundEvents.f_11800_, SoundSource.NEUTRAL, 
                0.2f, 1.0f + (state.currentStep * 0.05f));
        }
        
        // Remove the finished wave from the player's active sequences
        if (state.isComplete()) {
            // Removes this player's wave under the key bound in register(). The handler also
            // returns false at this point, because isComplete() is now true.
            activeSequences.get(player.m_142081_()).remove("sonicSonarWave");
        }
    }
}
