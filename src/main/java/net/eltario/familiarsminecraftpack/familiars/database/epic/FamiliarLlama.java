/*
 * Runs the llama familiar: it registers the familiar and its two mob effects, tracks a breeding
 * quest that unlocks it and a llama-hit quest that unlocks slot 2, and drives a hotkey ability
 * that summons three named LlamaTrioEntity mobs. The summon is a step-driven timeline: llamaPack
 * clears the player's old summons and stores a LlamaSummonState in
 * FamiliarSequenceProcessor.activeSequences under "llamaSummon". The handler that register() adds
 * under that same key calls processLlamaSummon, which advances the state, plays effects at fixed
 * steps and removes the entry once the state is complete. llamaPackVisual keeps a marker effect in
 * line with the ability's cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.CushionedFallEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_llama", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarLlama {
    /**
     * Deferred registration on ModEffects.MOB_EFFECTS, so CUSHIONED_FALL.get() only works once
     * that register has run. The same number is used for both colour arguments and for QUEST_COLOR
     * and CUSHIONED_COLOR.
     */
    public static final RegistryObject<MobEffect> CUSHIONED_FALL =
        ModEffects.MOB_EFFECTS.register("cushioned_fall",
            () -> new CushionedFallEffect(MobEffectCategory.BENEFICIAL,
                13468991,
                new ResourceLocation("familiarsminecraftpack",
                    "textures/mob_effect/cushioned_fall.png"),
                13468991));

    /**
     * Posts the familiar's definition on the mod event bus and then hooks the "llamaSummon"
     * sequence handler. That string has to match the key used in startLlamaSummonSequence and in
     * the removal at the end of processLlamaSummon.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The ResourceLocation here and FAMILIAR_ID below name the same id. The list carries four
        // texture locations, one from this mod and three from vanilla llama textures, followed by
        // a translation key for the description.
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("familiarsminecraftpack", "familiar_llama"),
            ModEntityTypes.FAMILIAR_LLAMA_ENTITY,
            "Alpine Sentinel",
            FamiliarRarity.EPIC,
            34.0f,
            70,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_llama.png"),
                new ResourceLocation("minecraft", "textures/entity/llama/creamy.png"),
                new ResourceLocation("minecraft", "textures/entity/llama/white.png"),
                new ResourceLocation("minecraft", "textures/entity/llama/gray.png")
            ),
            "familiar.familiarsminecraftpack.FamiliarLlama.description"
        ));

        // The handler returns false for any state that is not a LlamaSummonState. Otherwise it
        // advances the timeline once and returns true until currentStep reaches totalSteps.
        net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.registerSequence("llamaSummon", (player, state) -> {
            if (!(state instanceof LlamaSummonState)) return false;
            processLlamaSummon(player, (LlamaSummonState)state);
            return !((LlamaSummonState)state).isComplete();
        });
    }
    private static final ResourceLocation FAMILIAR_ID =
        new ResourceLocation("familiarsminecraftpack", "familiar_llama");
    /**
     * Passed to RitualCreationUtil along with FAMILIAR_ID, the particle, the sound and
     * CUSTOM_MESSAGE when the bred baby is transformed.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualLlama";
    private static final String CUSTOM_MESSAGE = "{Name} has joined your flock!";
    private static final int QUEST_COLOR = 13468991;
    /**
     * Used as both the progress increment and the target in llamaBreeder, so a single qualifying
     * breeding completes the quest.
     */
    private static final int BREEDER_TARGET = 1;
    private static final String QUEST_NAME = "llamaBreeder";

    @FamiliarsDefinition(
        questUnlocksFamiliar = true,
        xpLevelCost = 50
    )
    @QuestCategory(
        value = "breedQuest",
        titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = BREEDER_TARGET)
    @SubscribeEvent
    public static void llamaBreeder(BabyEntitySpawnEvent event) {
        // Only a vanilla Llama child counts. Other animals leave the handler at once.
        if (!(event.getChild() instanceof net.minecraft.world.entity.animal.horse.Llama)) {
            return;
        }
        net.minecraft.world.entity.animal.horse.Llama babyLlama = (net.minecraft.world.entity.animal.horse.Llama) event.getChild();
        Player player = event.getCausedByPlayer();
        // Breeding with no causing player cannot advance anyone's quest, so it is ignored.
        if (player == null) {
            return;
        }

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Adds BREEDER_TARGET (1) toward a target of 1, so the tracker reaches 1/1 on the first
        // qualifying baby.
        FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, BREEDER_TARGET, BREEDER_TARGET);

        // Both changes land on the baby during the spawn event, ahead of the deferred transform,
        // so the entity already carries them when RitualCreationUtil gets it.
        babyLlama.m_146762_(-24000);
        babyLlama.getPersistentData().m_128379_("PreventAging", true);
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // If there is no server level, or m_142572_ returns null, no transform is scheduled even
        // though quest progress was already recorded above.
        if (level != null && level.m_142572_() != null) {
            // Transform on the next tick, once the baby is fully added to the world
            level.m_142572_().m_6937_(new net.minecraft.server.TickTask(1, () -> {
                // Rechecked inside the task because the baby can change state between the event
                // and the scheduled run. The transform only proceeds when m_6084_ is true and
                // m_146910_ is false.
                if (babyLlama.m_6084_() && !babyLlama.m_146910_()) {
                    net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                        player, babyLlama, QUEST_NAME, BREEDER_TARGET, RITUAL_ENTITY_KEY,
                        FAMILIAR_ID,
                        ParticleTypes.f_123750_,
                        SoundEvents.f_12092_,
                        CUSTOM_MESSAGE
                    );
                }
            }));
        }
    }

    public static final RegistryObject<MobEffect> LLAMA_PACK_VISUAL =
        net.eltario.familiarsminecraftpack.effect.ModEffects.MOB_EFFECTS.register("llama_pack",
            () -> new net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect(
                MobEffectCategory.BENEFICIAL,
                9127187,
                new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/llama_pack.png"),
                9127187));
                
    /**
     * Same value as QUEST_COLOR. The matching spit-quest and pack values are both 9127187.
     */
    private static final int CUSHIONED_COLOR = 13468991;
    
    private static final int SPIT_SURVIVOR_COLOR = 9127187;
    private static final int SPIT_SURVIVOR_TARGET = 10;
    private static final String SPIT_SURVIVOR_QUEST_NAME = "spitSurvivor";
    
    /**
     * A potion ability in slot 1. Each call reapplies CUSHIONED_FALL with Integer.MAX_VALUE
     * duration and amplifier 0, provided the pre-checks for "cushionedFall" pass.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:cushioned_fall")
    @AbilityFormat(color = CUSHIONED_COLOR)
    public static void cushionedFall(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "cushionedFall")) {
            return;
        }
        
        EffectCreationFactory.applyPotionEffect(player, CUSHIONED_FALL.get(), Integer.MAX_VALUE, 0, false, true);
    }
    
    @FamiliarsDefinition(
        questUnlocksSlot = 2, 
        xpLevelCost = 30,
        slotUnlockedByDefault = false
    )
    @QuestCategory(
        value = "damageQuest",
        titleColor = SPIT_SURVIVOR_COLOR
    )
    @QuestProgress(targetInt = SPIT_SURVIVOR_TARGET)
    @SubscribeEvent
    public static void spitSurvivor(LivingAttackEvent event) {
        // LivingAttackEvent fires for every living target, so anything that is not a Player is
        // dropped before the quest checks run.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getEntity();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SPIT_SURVIVOR_QUEST_NAME)) {
            return;
        }

        // Only a hit whose source f_19326_ equals "mob" and whose m_7639_ is a vanilla Llama
        // counts as one spit survived.
        if (event.getSource().f_19326_.equals("mob") && event.getSource().m_7639_() instanceof net.minecraft.world.entity.animal.horse.Llama) {
            // Adds 1 toward SPIT_SURVIVOR_TARGET (10) without completing the quest. The particle
            // burst depends on the boolean this call returns.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,  
                SPIT_SURVIVOR_QUEST_NAME, 
                1, 
                SPIT_SURVIVOR_TARGET
            );

            if (progressUpdated) {
                net.minecraft.server.level.ServerLevel level = net.eltario.factory.MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    net.eltario.factory.EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123764_, 8);
                }
            }

            // Completion is checked by hand from the highest stored progress. For example, after
            // the 9th hit progress is 9 and nothing happens, while the 10th hit brings it to 10
            // and triggers zTRACKER_ManualCompletionCheck.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, SPIT_SURVIVOR_QUEST_NAME);
            if (currentProgress >= SPIT_SURVIVOR_TARGET) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                    player, 
                    SPIT_SURVIVOR_QUEST_NAME, 
                    SPIT_SURVIVOR_TARGET
                );
            }
        }
    }
    
    private static final int LLAMA_PACK_COLOR = 9127187;
    private static final int LLAMA_PACK_TARGET = 60;
    /**
     * Cooldown passed to the hotkey AbilityCategory. llamaPackVisual reads the resulting
     * "llamaPack" cooldown to toggle its marker effect.
     */
    private static final int LLAMA_PACK_COOLDOWN = 200;
    /**
     * Used as totalSteps of the summon state, so the timeline finishes on step 30. It is also the
     * upper bound for the trailing particle rings.
     */
    private static final int LLAMA_SUMMON_DURATION = 30;
    private static final float LLAMA_NEIGH_VOLUME = 1.0f;
    private static final float LLAMA_NEIGH_PITCH = 1.0f;
    private static final float DUST_RING_RADIUS = 2.0f;
    private static final int DUST_PARTICLE_COUNT = 20;
    /**
     * Holds 45 names, and each summon draws three indexes from them. An empty array would make
     * Random.nextInt throw in the LlamaSummonState constructor.
     */
    private static final String[] LLAMA_NAMES = {
        "Llamageddon",      
        "Sir Spits-a-lot",  
        "Llamaste",        
        "Drama Llama",      
        "Kuzco",           
        "Como Se Llama",    
        "No Probllama",     
        "Llamacorn",        
        "Dalai Llama",      
        "Bahama Llama",     
        "Llamazon Prime",   
        "Alpacino",         
        "Shama Llama",      
        "Dolly Llama",      
        "Woolly Bully",     
        "Llamalot",         
        "Llamanator",       
        "Spitfire",         
        "Spit Happens",     
        "Llamalicious",     
        "Llama Chameleon",  
        "Llamanade",        
        "Fuzzy Wuzzy",      
        "Llamazing",        
        "Spit Take",        
        "Llama Mia",        
        "Llama Lisa",       
        "The Spit Whisperer",
        "Lorenzo Llama",    
        "Spittoon",         
        "Llama Drama",      
        "Llama Pajama",     
        "Glamarous Llama",  
        "Llamadeus",        
        "Llamazing Grace",  
        "Llamajesty",       
        "Spit Decision",    
        "Empire State of Llama", 
        "Cotton Candy",      
        "Fluff 'n Stuff",    
        "Wool-itzer Prize",  
        "Spit of Gold",      
        "Llamazing Journey", 
        "Chill-ama", 
        "Llamazing!"          
    };
    
    /**
     * Slot-2 hotkey ability, locked until the spit quest unlocks it. The linked primed method
     * llamaPackVisual runs alongside it.
     */
    @FamiliarsDefinition(
        abilitySlot = 2,
        slotUnlockedByDefault = false
    )
    @AbilityCategory(
        value = "hotkey",
        cooldown = LLAMA_PACK_COOLDOWN
    )
    @LinkedAbilities(primed = "llamaPackVisual")
    @AbilityFormat(color = LLAMA_PACK_COLOR)
    public static void llamaPack(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "llamaPack")) {
            return;
        }

        // Old summons are removed before the server-level check, so a press with no server level
        // still clears them but spawns nothing.
        removeExistingLlamas(player);
        net.minecraft.server.level.ServerLevel level = MethodCreationFactory.getServerLevel(player);
        
        if (level == null) {
            return;
        }

        // Aims up to 16 blocks away with a 5-block downward fallback search and a 0.5 ground
        // offset. llamaPackVisual uses the same 16.0 and 0.5 in its raycast preview.
        Vec3 spawnPos = net.eltario.factory.MethodCreationFactory.getRaycastPositionWithFallback(
            player,
            16.0, // Max distance
            5.0,  // Search distance below
            0.5   // Offset from ground
        );
        
        // This only stores the state. The effects and spawns happen later, as the sequence
        // processor calls processLlamaSummon.
        startLlamaSummonSequence(player, spawnPos, LLAMA_SUMMON_DURATION, 
                                LLAMA_NEIGH_VOLUME, LLAMA_NEIGH_PITCH, 
                                DUST_RING_RADIUS, DUST_PARTICLE_COUNT, LLAMA_NAMES);
    }
    
    /**
     * Scans every entity in every ServerLevel returned by m_129785_, not just the player's own
     * level. It discards each LlamaTrioEntity whose owner UUID equals the player's, and skips
     * llamas with no owner.
     */
    private static void removeExistingLlamas(Player player) {
        // If there is no server to enumerate levels from, there is nothing to scan.
        if (player.m_20194_() == null) {
            return; 
        }
        
        java.util.UUID playerUUID = player.m_142081_();
        
        for (net.minecraft.server.level.ServerLevel level : player.m_20194_().m_129785_()) {
            for (net.minecraft.world.entity.Entity entity : level.m_8583_()) {
                if (entity instanceof net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity) {
                    net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity llama = 
                        (net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity) entity;
                    java.util.UUID ownerUUID = llama.m_30615_();

                    if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                        llama.m_146870_();
                    }
                }
            }
        }
    }
    
    /**
     * Ticking potion ability that shares the "llamaPack" checks and cooldown key with llamaPack.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:llama_pack", ticking = true)
    public static void llamaPackVisual(Player p) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(p, "llamaPack")) {
            return;
        }
        
        if (!MethodCreationFactory.shouldProcessTick(p, 1)) {
            return;
        }
        
        boolean isOnCooldown = CooldownFactory.isOnCooldown(p, "llamaPack");
        boolean hasEffect = p.m_21023_(LLAMA_PACK_VISUAL.get());
        
        // Keeps the marker effect present exactly while the ability is off cooldown. It is added
        // when the ability is ready and missing, and removed when cooling down and present. The
        // other two combinations are already correct and are left alone.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(p, LLAMA_PACK_VISUAL.get(), 
                Integer.MAX_VALUE, 0, false, true);
        }
        else if (isOnCooldown && hasEffect) {
            p.m_21195_(LLAMA_PACK_VISUAL.get());
        }
        
        // While the ability is ready, the server side also runs the same 16-block, 0.5-offset
        // spawn raycast that llamaPack uses.
        if (!isOnCooldown) {
            if (!net.eltario.factory.MethodCreationFactory.isClientSide(p)) {
                FamiliarSummonHandler.raycastSpawnLocation(p, 16.0, 0.5);
            }
        }
    }
    
    /**
     * Mutable per-player timeline for one summon. currentStep counts processLlamaSummon calls, and
     * llamasSpawned guards the one-time spawn at step 20.
     */
    public static class LlamaSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean llamasSpawned = false;

        public final float llamaNeighVolume;
        public final float llamaNeighPitch;
        public final float dustRingRadius;
        public final int dustParticleCount;
        
        public final String[] llamaNames;

        /**
         * Three independent random draws, so two or all three llamas can share a name.
         */
        public int[] nameIndexes;
        
        public LlamaSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                               float llamaNeighVolume, float llamaNeighPitch,
                               float dustRingRadius, int dustParticleCount,
                               String[] llamaNames) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.llamaNeighVolume = llamaNeighVolume;
            this.llamaNeighPitch = llamaNeighPitch;
            this.dustRingRadius = dustRingRadius;
            this.dustParticleCount = dustParticleCount;
            this.llamaNames = llamaNames;
            
            this.nameIndexes = new int[3];
            // Uses the caster's own random source from m_21187_, the same source
            // calculateLlamaOffset uses for distances.
            java.util.Random random = caster.m_21187_();
            for (int i = 0; i < 3; i++) {
                this.nameIndexes[i] = random.nextInt(llamaNames.length);
            }
        }
        
        /**
         * With totalSteps 30, this turns true on the 30th processed step.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }
        
        public void incrementStep() {
            currentStep++;
        }
    }
    
    /**
     * computeIfAbsent creates the player's sequence map on first use. put then replaces any
     * "llamaSummon" state already there, so triggering again mid-summon restarts the timeline at
     * step 0.
     */
    public static void startLlamaSummonSequence(Player player, Vec3 spawnPos, int duration,
                                               float llamaNeighVolume, float llamaNeighPitch,
                                               float dustRingRadius, int dustParticleCount,
                                               String[] llamaNames) {
        java.util.UUID playerUUID = player.m_142081_();
        
        net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences
            .computeIfAbsent(playerUUID, k -> new java.util.HashMap<>())
            .put("llamaSummon", new LlamaSummonState(spawnPos, duration, player,
                                                   llamaNeighVolume, llamaNeighPitch,
                                                   dustRingRadius, dustParticleCount,
                                                   llamaNames));
    }

    /**
     * Advances the state by one step and plays the effect for that step. It returns early without
     * advancing when no server level is available, so the timeline pauses rather than skipping
     * steps.
     */
    static void processLlamaSummon(Player player, LlamaSummonState state) {
        net.minecraft.server.level.ServerLevel level = net.eltario.factory.MethodCreationFactory.getServerLevel(player);
        if (level == null) return; // Not in server environment
        
        // Incremented before the checks, so the first processed call is step 1 and the last is
        // step totalSteps.
        state.incrementStep();

        if (state.currentStep == 1) {
            net.eltario.factory.EffectCreationFactory.createParticleExplosion(level,
                state.spawnPos,
                ParticleTypes.f_123796_, 15);

            // With the default volume and pitch of 1.0, this plays at volume 0.5 and pitch 0.9.
            level.m_6263_(null, state.spawnPos.f_82479_,
                state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL,
                state.llamaNeighVolume * 0.5f, state.llamaNeighPitch * 0.9f);
        }

        else if (state.currentStep == 5) {
            // The radius is 2.0 × 0.7 = 1.4 with 20 particles.
            net.eltario.factory.EffectCreationFactory.createParticleRing(level,
                state.spawnPos, ParticleTypes.f_123796_,
                state.dustRingRadius * 0.7f, 
                state.dustParticleCount,
                0.1);

            level.m_6263_(null, state.spawnPos.f_82479_,
                state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.5f, 1.0f);
        }

        else if (state.currentStep == 10) {
            // Three rings with radii 2.0, 1.7 and 1.4, whose final argument is 0, 0.05 and 0.1
            // respectively.
            for (int i = 0; i < 3; i++) {
                net.eltario.factory.EffectCreationFactory.createParticleRing(level,
                    state.spawnPos, ParticleTypes.f_123762_,
                    state.dustRingRadius - i * 0.3f, 
                    12, 
                    0.05 * i);
            }

            level.m_6263_(null, state.spawnPos.f_82479_,
                state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL,
                state.llamaNeighVolume * 0.7f, state.llamaNeighPitch);
        }

        else if (state.currentStep == 15) {
            net.eltario.factory.EffectCreationFactory.createExpandingWave(level,
                state.spawnPos, ParticleTypes.f_123796_,
                0.5f, 3.0f, 8, 0.2f);

            level.m_6263_(null, state.spawnPos.f_82479_,
                state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12093_, SoundSource.NEUTRAL,
                state.llamaNeighVolume, state.llamaNeighPitch);
        }

        else if (state.currentStep == 20 && !state.llamasSpawned) {
            // A 30-particle burst and a neigh at 1.2 × volume mark the spawn step. The
            // llamasSpawned flag set below keeps this branch from running twice.
            net.eltario.factory.EffectCreationFactory.createParticleExplosion(level,
                state.spawnPos.m_82520_(0, 1, 0),
                ParticleTypes.f_123796_, 30);
                
            level.m_6263_(null, state.spawnPos.f_82479_,
                state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12092_, SoundSource.NEUTRAL,
                state.llamaNeighVolume * 1.2f, state.llamaNeighPitch);
                
            for (int i = 0; i < 3; i++) {
                // The offset is horizontal only, so each llama keeps the Y of spawnPos.
                Vec3 offset = calculateLlamaOffset(player, i);
                Vec3 llamaPos = state.spawnPos.m_82549_(offset);
                
                final int finalI = i;
                // Stagger the three spawns by 5 ticks each
                level.m_142572_().m_6937_(new net.minecraft.server.TickTask(
                    i * 5,
                    () -> {
                        spawnLlama(level, player, llamaPos, state.llamaNames[state.nameIndexes[finalI]]);
                        
                        net.eltario.factory.EffectCreationFactory.createParticleExplosion(level,
                            llamaPos.m_82520_(0, 1, 0),
                            ParticleTypes.f_123796_, 15);
                            
                        level.m_6263_(null, llamaPos.f_82479_,
                            llamaPos.f_82480_, llamaPos.f_82481_,
                            SoundEvents.f_12092_, SoundSource.NEUTRAL,
                            0.8f, state.llamaNeighPitch + level.m_5822_().nextFloat() * 0.2f);
                    }
                ));
            }

            net.eltario.factory.MethodCreationFactory.displayPlayerMessage(
                player, 
                "You summoned your Llama Pack!", 
                net.minecraft.ChatFormatting.GOLD
            );
            
            // Set right after the three tasks are scheduled, not after they run, so later steps
            // treat the llamas as spawned even while they are still queued.
            state.llamasSpawned = true;
        }

        else if (state.currentStep > 20 && state.llamasSpawned && state.currentStep % 2 == 0 && state.currentStep < LLAMA_SUMMON_DURATION) {
            // This branch covers even steps after 20 and below LLAMA_SUMMON_DURATION. With 30,
            // that means small rings on steps 22, 24, 26 and 28.
            net.eltario.factory.EffectCreationFactory.createParticleRing(level,
                state.spawnPos, ParticleTypes.f_123796_,
                0.8f, 5, 0.5);
        }

        // Removing the entry ends the sequence on the same call that completes it. The handler in
        // register() also returns false at this point.
        if (state.isComplete()) {
            java.util.UUID playerUUID = player.m_142081_();
            java.util.Map<String, Object> playerSequences =
                net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences.get(playerUUID);
                
            playerSequences.remove("llamaSummon");
        }
    }
    
    /**
     * Scales the horizontal parts of the m_20252_(1.0f) vector by a random distance in [3.0, 5.0),
     * then shifts index 0 by (+1, +0.5), index 1 by (-1, +0.5) and leaves index 2 unshifted. For
     * example, with x = 0, z = 1 and distance 4.0, the offsets are (1, 0, 4.5), (-1, 0, 4.5) and
     * (0, 0, 4).
     */
    private static Vec3 calculateLlamaOffset(Player player, int index) {
        Vec3 lookVec = player.m_20252_(1.0f);
        
        double distance = 3.0 + player.m_21187_().nextDouble() * 2.0; 
        double offsetX = lookVec.f_82479_ * distance;
        double offsetZ = lookVec.f_82481_ * distance;
        
        if (index == 0) {
            offsetX += 1.0; 
            offsetZ += 0.5; 
        } else if (index == 1) {
            offsetX -= 1.0;
            offsetZ += 0.5;
        }
        
        return new Vec3(offsetX, 0, offsetZ);
    }
    
    private static void spawnLlama(net.minecraft.server.level.ServerLevel level, Player player, Vec3 spawnPos, String name) {
        net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity llama = 
            new net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity(
                net.eltario.familiarsminecraftpack.entity.ModEntityTypes.LLAMA_TRIO_ENTITY.get(), 
                level);

        llama.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

        // initializeSummon runs before m_7967_ adds the llama to the level, which lets
        // removeExistingLlamas later match it by owner UUID.
        llama.initializeSummon(player);

        // The display name comes from llamaNames via the state's nameIndexes. m_20340_(true) is
        // applied before the entity enters the level.
        llama.m_6593_(new net.minecraft.network.chat.TextComponent(name));
        llama.m_20340_(true); 

        level.m_7967_(llama);
    }
}
