/*
 * Defines the Horse familiar: registration of its display data and a "horseSummon" sequence, a
 * tame-a-horse quest, an item interaction that turns one of the player's own horses into the
 * ritual horse, and a hotkey ability that summons a tagged steed. The ability removes any earlier
 * steed carrying the player's tag, finds a spawn point and stores a HorseSummonState for the
 * player. The sequence processor then calls processHorseSummon step by step, and the horse appears
 * at step 20. The sequence ends at step 25. A linked ticking method shows the bound_hooves effect
 * only while the ability is off cooldown, and sneak-interacting with your own tagged steed
 * dismisses it.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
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
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_horse", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarHorse {

    // Menu and display settings
    private static final float MENU_SCALE = 30.0f;
    private static final int MENU_Y_OFFSET = 55;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_horse");
    /**
     * Shared by the effect registration and the ability annotation.
     */
    private static final int ABILITY_COLOR = 0x8B4513;

    /**
     * Besides posting the registration event, this registers the sequence callback, so it must run
     * before any boundHooves call can start a summon.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();

        eventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_HORSE_ENTITY,
            "Gale, Hooves of Thunder",
            FamiliarRarity.UNCOMMON,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_horse.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_brown.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_chestnut.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_creamy.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_darkbrown.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_gray.png"),
                new ResourceLocation("minecraft", "textures/entity/horse/horse_white.png")
            ),
            "familiar.familiarsminecraftpack.FamiliarHorse.description"
        ));

        // Register the horse summon sequence with the sequence system
        FamiliarSequenceProcessor.registerSequence("horseSummon", (player, state) -> {
            // The sequence map may hold other state types under this key, so only a
            // HorseSummonState is processed. Anything else returns false.
            if (state instanceof HorseSummonState) {
                processHorseSummon(player, (HorseSummonState) state);
                // Returns true while steps remain. For the default 25 steps, calls 1 to 24 return
                // true and call 25 returns false.
                return !((HorseSummonState) state).isComplete();
            }
            return false;
        });
    }

    /**
     * The potion-category annotation on applyBoundHoovesEffect names this effect by the string
     * "familiarsminecraftpack:bound_hooves".
     */
    public static final RegistryObject<MobEffect> BOUND_HOOVES = ModEffects.MOB_EFFECTS.register("bound_hooves",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            ABILITY_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/bound_hooves.png"),
            ABILITY_COLOR
        ));

    // Quest configuration
    private static final String QUEST_NAME = "bondWithTheWild";
    /**
     * With a target of 1, the first horse tame fills the quest, and onHorseAppleInteraction then
     * treats it as met.
     */
    private static final int BOND_WITH_WILD_TARGET = 1;
    private static final int QUEST_COLOR = 0xACBF00;
    private static final String CUSTOM_MESSAGE = "{Name} offers its loyalty, at last.";

    // Ability configuration
    private static final int SUMMON_STEED_COOLDOWN = 200;
    /**
     * Distances 15, 5 and height offset 0.5 are handed to getRaycastPositionWithFallback, and it
     * picks where the steed appears.
     */
    private static final double RAYCAST_DISTANCE = 15.0;
    private static final double FALLBACK_DISTANCE = 5.0;
    private static final double HEIGHT_OFFSET = 0.5;
    /**
     * Counted in processHorseSummon calls. Effects fire at steps 1, 5, 10, 15 and 20, sparkles at
     * 22 and 24, and the state is removed at 25.
     */
    private static final int SUMMON_DURATION = 25;
    /**
     * Passed as both the normal and the final neigh volume, so step 1 plays at 0.25 and steps 15
     * and 20 at 0.5.
     */
    private static final float NEIGH_VOLUME = 0.5f;
    private static final float DUST_RING_RADIUS = 2.0f;
    /**
     * Used for the step-5 ring. The opening ring in boundHooves passes its own literal 25.
     */
    private static final int DUST_PARTICLE_COUNT = 25;

    // Quest
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BOND_WITH_WILD_TARGET)
    @SubscribeEvent
    public static void bondWithTheWild(AnimalTameEvent event) {
        // Only tames of a Horse count toward the quest. Other animals return at once.
        if (!(event.getAnimal() instanceof Horse)) {
            return;
        }
        
        Player player = event.getTamer();

        // Unlike the tick-driven Guardian quest, this check gets no event argument.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward the target of 1 without completing the quest. Particles only appear when
        // progress actually changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BOND_WITH_WILD_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, 
                    event.getAnimal().m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123750_, 8);
            }
        }
    }

    /**
     * Lets a player who already tamed a horse turn one of their own horses into the ritual horse
     * by using the required item on it.
     */
    @SubscribeEvent
    public static void onHorseAppleInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (MethodCreationFactory.isClientSide(player)) return;

        if (event.getTarget() instanceof Horse targetHorse) {
            // Check quest progress first - must complete bondWithTheWild
            int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // Uses the highest recorded progress, so the tame must already have been counted.
            if (progress < BOND_WITH_WILD_TARGET) return;
            
            // A player who already has a recorded "RitualHorse" cannot start another.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualHorse") != null) return;
            
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Any other held item leaves the interaction to normal handling.
            if (heldItem.m_41720_() != Items.f_42410_) return;
            
            // The horse's m_30615_ value must be present and equal the player's UUID. Horses owned
            // by others, or by no one, are ignored.
            if (targetHorse.m_30615_() != null && targetHorse.m_30615_().equals(player.m_142081_())) {
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                EffectCreationFactory.applyGlowingEffect(targetHorse, 60, 0);
                // Runs m_20153_ when m_20160_ is true, before the horse is handed to the transform
                // helper.
                if (targetHorse.m_20160_()) {
                    targetHorse.m_20153_();
                }
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                    player,
                    targetHorse,
                    QUEST_NAME,
                    BOND_WITH_WILD_TARGET,
                    "RitualHorse",
                    FAMILIAR_ID,
                    ParticleTypes.f_123750_,
                    SoundEvents.f_11971_,
                    CUSTOM_MESSAGE
                );
                // Cancelling with SUCCESS stops the normal entity interaction from also running
                // for this click.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    // Abilities

    // Slot 1
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "hotkey", cooldown = SUMMON_STEED_COOLDOWN)
    @LinkedAbilities(primed = "applyBoundHoovesEffect")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void boundHooves(Player player) {
        // Same preliminary checks as the linked ticking method. Both use the "boundHooves" key.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "boundHooves")) return;

        // Kill existing summoned horse using tag
        String horseTag = "summoned_steed_" + player.m_142081_();
        // The tag holds the player's UUID, so only this player's earlier steed is found and
        // removed, never another player's.
        if (MethodCreationFactory.playerHasTaggedEntity(player, EntityType.f_20457_, horseTag)) {
            // Remove the horse using the tag
            if (player.m_20194_() != null) {
                // Searches every level from m_129785_ and discards each entity of that type whose
                // m_19880_ contains the tag. This is the same string processHorseSummon later
                // passes to m_20049_, so a second summon replaces the first steed.
                player.m_20194_().m_129785_().forEach(level -> {
                    level.m_143280_(EntityType.f_20457_, entity -> entity.m_19880_().contains(horseTag))
                        .forEach(horse -> horse.m_142687_(Entity.RemovalReason.DISCARDED));
                });
            }
        }

        // Get spawn position using raycast
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(
            player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);
        
        // The opening ring and neigh need a ServerLevel. The sequence is still started when this
        // is null.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            // Create initial dust ring and muted neigh at spawn location
            EffectCreationFactory.createParticleRing(level, spawnPos, ParticleTypes.f_123796_, DUST_RING_RADIUS, 25, 0.1);
            MethodCreationFactory.playSound(player, SoundEvents.f_11971_, NEIGH_VOLUME, 1.0f);
        }
        
        // Start the horse summon sequence with sound effects
        String horseName = player.m_7755_().getString() + "'s Horse";
        // The spawn position is fixed now. If the player moves during the 25 steps, the steed
        // still appears here.
        startHorseSummonSequence(player, spawnPos, SUMMON_DURATION, NEIGH_VOLUME, NEIGH_VOLUME, DUST_RING_RADIUS, DUST_PARTICLE_COUNT, horseName, horseTag);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:bound_hooves", ticking = true)
    public static void applyBoundHoovesEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "boundHooves")) return;
        // Calls shouldProcessTick with an interval of 1 before reading cooldown and effect state.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;
        
        // The effect mirrors readiness: it is added when the ability is ready and absent, and
        // removed when on cooldown and present. The other two combinations are left unchanged.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "boundHooves");
        boolean hasEffect = player.m_21023_(BOUND_HOOVES.get());
        
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, BOUND_HOOVES.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BOUND_HOOVES.get());
        }

        // Only while off cooldown, and only on the server, raycastSpawnLocation is called with
        // 16.0 and 0.5 on each processed tick.
        if(!isOnCooldown) {
            if (!MethodCreationFactory.isClientSide(player)) {
                FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
            }
        }
    }

    /**
     * Starts the horse summon sequence
     */
    public static void startHorseSummonSequence(Player player, Vec3 spawnPos, int duration, float neighVolume, float finalNeighVolume, float dustRingRadius, int dustParticleCount, String horseName, String horseTag) {
        // The player's UUID keys the outer sequence map, so each player has their own set of
        // running sequences.
        UUID playerUUID = player.m_142081_();
        
        // Add to sequence processor
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            // Creates the player's inner map on first use, so the put below and the later remove
            // in processHorseSummon always find it.
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        HorseSummonState summonState = new HorseSummonState(spawnPos, duration, player, neighVolume, finalNeighVolume, dustRingRadius, dustParticleCount, horseName, horseTag);
        // A second call replaces any running "horseSummon" state, which restarts the summon from
        // step 0.
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("horseSummon", summonState);
    }

    /**
     * State container for the horse summon sequence
     */
    public static class HorseSummonState {
        /**
         * Starts at 0 and is raised before any phase check, so the first processed call is step 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Set only when the horse is actually added. It gates the post-spawn sparkles, and a
         * failed create at step 20 leaves it false with no retry.
         */
        public boolean horseSpawned = false;
        public final float neighVolume;
        public final float finalNeighVolume;
        public final float dustRingRadius;
        public final int dustParticleCount;
        public final String horseName;
        public final String horseTag;
        
        /**
         * Stores the spawn point, step budget and effect values so each call works only from this
         * state and the player argument.
         */
        public HorseSummonState(Vec3 spawnPos, int totalSteps, Player caster, float neighVolume, float finalNeighVolume, float dustRingRadius, int dustParticleCount, String horseName, String horseTag) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.neighVolume = neighVolume;
            this.finalNeighVolume = finalNeighVolume;
            this.dustRingRadius = dustRingRadius;
            this.dustParticleCount = dustParticleCount;
            this.horseName = horseName;
            this.horseTag = horseTag;
        }
        
        /**
         * Becomes true once the step count reaches totalSteps. The sequence callback returns its
         * negation.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }
        
        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Process a single step of the horse summon sequence
     */
    static void processHorseSummon(Player player, HorseSummonState state) {
        // Casts player.f_19853_ to ServerLevel, so this is only valid where that field holds a
        // ServerLevel.
        ServerLevel level = (ServerLevel) player.f_19853_;
        state.incrementStep();
        
        // Phase 1: Initial explosion and sound at step 1
        if (state.currentStep == 1) {
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123796_, 15);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11971_, SoundSource.NEUTRAL, state.neighVolume * 0.5f, 0.8f);
        }
        // Phase 2: Mid-summon sounds at step 5
        else if (state.currentStep == 5) {
            // With the default radius 2.0, this ring has radius 1.4 and 25 particles.
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123796_, state.dustRingRadius * 0.7f, state.dustParticleCount, 0.1);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.5f, 1.0f);
        }
        else if (state.currentStep == 10) {
            // Summon rings at step 10
            for (int i = 0; i < 3; i++) {
                // With the default radius 2.0, the three rings have radii 2.0, 1.7 and 1.4, with
                // 12 particles each.
                EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123762_, state.dustRingRadius - (i * 0.3f), 12, 0.05);
            }
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.8f, 1.0f);
        }
        // Phase 3: Final explosion before spawn
        else if (state.currentStep == 15) {
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123755_, 20);
            // Final pre-spawn sound
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11971_, SoundSource.NEUTRAL, state.neighVolume, 1.0f);
        }
        // Phase 4: Horse spawn at step 20
        else if (state.currentStep == 20 && !state.horseSpawned) {
            // Create final spawn explosion
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0, 1, 0), ParticleTypes.f_123796_, 30);
            
            // Loud neigh on spawn
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_, SoundEvents.f_11971_, SoundSource.NEUTRAL, state.finalNeighVolume, 1.0f);
            
            // Create and configure the horse
            Horse horse = EntityType.f_20457_.m_20615_(level);
            // If creation returns null, nothing spawns and horseSpawned stays false, so no
            // sparkles follow.
            if (horse != null) {
                horse.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);
                horse.m_30651_(true);
                horse.m_30586_(player.m_142081_());
                horse.m_6593_(new TextComponent(state.horseName));
                // Adds the per-player tag that boundHooves and onHorseInteract use to find this
                // steed.
                horse.m_20049_(state.horseTag);
                horse.m_5853_(null);
                
                // Mark as summoned familiar
                FamiliarSummonHandler.tagAsSummonedFamiliar(horse, player);
                
                // The horse is fully set up, including name, tag and familiar marking, before
                // m_7967_ adds it to the level.
                level.m_7967_(horse);
                
                state.horseSpawned = true;
            }
        }
        // Post-spawn effects for remaining steps
        else if (state.currentStep > 20 && state.horseSpawned && state.currentStep % 2 == 0) {
            // Small trailing sparkles every 2 steps after spawn
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123796_, 0.8f, 5, 0.5);
        }
        
        // Remove sequence when complete
        if (state.isComplete()) {
            // Removes the finished state at step 25, the same call in which the sequence callback
            // returns false.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("horseSummon");
        }
    }
    
    /**
     * Handle shift+right-click to remove summoned horse
     */
    @SubscribeEvent
    public static void onHorseInteract(PlayerInteractEvent.EntityInteract event) {
        // Dismisses the player's own summoned steed on a sneaking interaction.
        Player player = event.getPlayer();
        if (MethodCreationFactory.isClientSide(player)) return;
        
        // Check if player is shifting
        if (!MethodCreationFactory.isPlayerSneaking(player)) return;
        
        // Check if the target is our summoned horse using tag
        if (event.getTarget() instanceof Horse horse) {
            String horseTag = "summoned_steed_" + player.m_142081_();
            // Only a horse carrying this player's tag is dismissed, so another player's steed or
            // an ordinary horse is left alone.
            if (horse.m_19880_().contains(horseTag)) {
                // Create small particle effect before discarding
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    // Particles use the horse's position, read before it is discarded.
                    EffectCreationFactory.createParticleExplosion(level, horse.m_20182_(), ParticleTypes.f_123796_, 20);
                    // Small dismiss sound
                    MethodCreationFactory.playSound(player, SoundEvents.f_11971_, 0.15f, 0.8f);
                }
                
                // Now discard the horse
                horse.m_142687_(Entity.RemovalReason.DISCARDED);
                
                // Cancel the interaction event
                event.setCanceled(true);
                // Cancelling with SUCCESS keeps the normal interaction, such as mounting, from
                // also running on this click.
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }
}
