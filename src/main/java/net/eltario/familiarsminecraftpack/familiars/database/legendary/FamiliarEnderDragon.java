/*
 * Registers a legendary familiar with the familiar API and implements its quests and abilities as
 * static Forge event handlers and annotated ability methods. The unlock quest is a chain of steps.
 * An item use in the End near a dragon sets a persistent hostility flag, and a tick handler turns
 * nearby Endermen on the player while that flag is set. A dragon kill with the flag set places an
 * egg block and starts a stepped sequence, and a proximity tick check completes the quest once the
 * player reaches the egg. Two further quests track elytra gliding and repeated item use, and they
 * unlock slots for a flight toggle and a breath attack. Shared state lives in per-player
 * persistent data under FAMILIAR_ID and in the sequence processor's per-player map.
 */
package net.eltario.familiarsminecraftpack.familiars.database.legendary;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.EclipsesHeartEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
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

/**
 * The familiar id string here spells out the same namespace and path as FAMILIAR_ID, and its
 * xpLevelCost matches the one on eclipseAscendant.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_ender_dragon", xpLevelCost = 60)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarEnderDragon {
    
    /**
     * Scale and vertical offset are passed through to RegisterFamiliarEvent together with the
     * entity type; nothing else in this class reads them.
     */
    private static final float MENU_SCALE = 30F;
    private static final int MENU_Y_OFFSET = 0;
    /**
     * Key under which every persistent value of this class is stored, and the id posted in
     * register(). The flight-mode code builds an equal ResourceLocation inline instead of using
     * this field, so both must keep the same namespace and path or reads and writes would split
     * across two stores.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon");
    /**
     * Used both as effect colour arguments and inside AbilityFormat annotations, so it has to stay
     * a compile-time constant.
     */
    private static final int ABILITY_COLOR = 0x8B00FF;
    /**
     * Title colour for all three QuestCategory annotations; like the ability colour, it must
     * remain a constant because annotations read it.
     */
    private static final int QUEST_COLOR = 0x800080;

    
    /**
     * Posts the familiar's registration on the mod event bus, then registers the egg sequence
     * handler under "dragonEggSequence". That is the same key startDragonEggSequence uses when it
     * stores its state, so the two strings must stay identical.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_ENDER_DRAGON_ENTITY,
            "Eclipse, The Endbringer",
            FamiliarRarity.LEGENDARY,
            MENU_SCALE, MENU_Y_OFFSET, "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack",
                    "textures/entity/familiars/familiar_ender_dragon.png")),
            "familiar.familiarsminecraftpack.FamiliarEnderDragon.description"
        ));

        // Register the dragon egg sequence processor
        FamiliarSequenceProcessor.registerSequence("dragonEggSequence", (player, state) -> {
            // Any state that is not a DragonEggSequenceState makes the handler answer false
            // without touching it.
            if (!(state instanceof DragonEggSequenceState)) return false;
            
            // Each processor call advances the sequence by exactly one step.
            processDragonEggSequence(player, (DragonEggSequenceState) state);
            // Answers true while steps remain and false from the call in which currentStep reaches
            // totalSteps; with 200 steps, the 200th call returns false.
            return !((DragonEggSequenceState) state).isComplete();
        });
        
    }

    
    /**
     * Registered through a supplier, so the effect object exists only after registration runs, and
     * callers use get() at ability time. The annotation string
     * "familiarsminecraftpack:eclipses_heart" on eclipsesHeart names this entry, so renaming it
     * means changing both.
     */
    public static final RegistryObject<MobEffect> ECLIPSES_HEART = ModEffects.MOB_EFFECTS.register("eclipses_heart",
            () -> new EclipsesHeartEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/eclipses_heart.png"),
                    ABILITY_COLOR
            ));

    
    /**
     * Indicator effect for the flight hotkey; wingsOfTheEndbringerIndicator both checks for it and
     * applies it through get().
     */
    public static final RegistryObject<MobEffect> WINGS_OF_THE_ENDBRINGER =
            ModEffects.MOB_EFFECTS.register("wings_of_the_endbringer",
                    () -> new BaseEmptyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack",
                                    "textures/mob_effect/wings_of_the_endbringer.png"),
                            ABILITY_COLOR
                    ));

    
    /**
     * Indicator effect for the breath ultimate, applied by voidExhaleIndicator and named by string
     * in that method's annotation.
     */
    public static final RegistryObject<MobEffect> VOID_EXHALE =
            ModEffects.MOB_EFFECTS.register("void_exhale",
                    () -> new BaseEmptyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack",
                                    "textures/mob_effect/void_exhale.png"),
                            ABILITY_COLOR
                    ));

    /**
     * Quest key shared by the kill handler, the prerequisite check in activateEndermenHostility
     * and the proximity check that completes the quest.
     */
    private static final String ECLIPSE_QUEST_NAME = "eclipseAscendant";
    /**
     * A single counted kill reaches this target, so the first qualifying kill also places the egg
     * within the same call.
     */
    private static final int ECLIPSE_TARGET = 1;
    private static final int ECLIPSE_PARTICLE_COUNT = 8;
    private static final String ECLIPSE_CUSTOM_MESSAGE = " acknowledges your dominion over the End!";
    /**
     * Referenced both by the AbilityCategory annotation and by the applied effect, which keeps the
     * declared and the actual level equal.
     */
    private static final int ECLIPSES_HEART_AMPLIFIER = 0;

    /**
     * Marks this handler as the quest whose completion unlocks the familiar; progress counts
     * qualifying dragon kills toward ECLIPSE_TARGET.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 60)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ECLIPSE_TARGET)
    @SubscribeEvent
    public static void eclipseAscendant(LivingDeathEvent event) {
        // Only deaths of EnderDragon entities count; player deaths are handled separately by
        // resetEndermenHostilityOnDeath.
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        // The entity returned by the damage source's m_7639_ must be a Player; kills credited to
        // nothing or to a non-player are ignored.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // Check if quest prerequisites are met
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ECLIPSE_QUEST_NAME)) return;

        // Check if Endermen hostility is active
        boolean isActive = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, "EndermenHostilityActive", false);
        // Kills made without the flag set by activateEndermenHostility do not count, so the player
        // must trigger hostility before the kill.
        if (!isActive) {
            return;
        }

        // Track quest completion
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
            player, ECLIPSE_QUEST_NAME, 1, ECLIPSE_TARGET);
        
        // The burst appears only when the tracker reports it changed progress; the egg step below
        // reads the stored progress separately.
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level, 
                    dragon.m_20182_().m_82520_(0, 2, 0), 
                    ParticleTypes.f_123799_, 
                    ECLIPSE_PARTICLE_COUNT
                );
            }
        }

        // Start dragon egg placement sequence if quest is completed
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, ECLIPSE_QUEST_NAME);
        // Egg placement depends on stored progress having reached the target, not on
        // progressUpdated from this call.
        if (currentProgress >= ECLIPSE_TARGET) {
            // If no server level is returned, no egg is placed and the hostility flag stays set.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // The search starts from the dragon's block position; if no match is found, eggPos
                // keeps this value and the egg is placed there.
                BlockPos dragonPos = dragon.m_142538_();
                BlockPos eggPos = dragonPos;
                // Setting this stops all three loops as soon as one match is found.
                boolean foundValidSpot = false;
                
                // Search downward from the dragon for a block with air above it
                for (int y = 0; y < 128 && !foundValidSpot; y++) {
                    // Scans an 11 by 11 square at each depth, with depth outermost, so the
                    // shallowest layer with a match wins; within that layer the lowest x and then
                    // the lowest z is taken. At most 128 × 121 = 15488 positions are tested.
                    for (int x = -5; x <= 5 && !foundValidSpot; x++) {
                        for (int z = -5; z <= 5 && !foundValidSpot; z++) {
                            BlockPos testPos = dragonPos.m_142082_(x, -y, z);
                            // A position qualifies when its block is Blocks.f_50259_ and the block
                            // above it passes m_60795_; the egg then goes into that upper
                            // position.
                            if (level.m_8055_(testPos).m_60713_(Blocks.f_50259_) &&
                                level.m_8055_(testPos.m_7494_()).m_60795_()) {
                                eggPos = testPos.m_7494_();
                                foundValidSpot = true;
                            }
                        }
                    }
                }
                
                // Place the dragon egg
                level.m_7731_(eggPos, Blocks.f_50260_.m_49966_(), 3);
                
                // Create a subtle particle effect to draw attention
                EffectCreationFactory.createParticleRing(
                    level, 
                    Vec3.m_82512_(eggPos), 
                    ParticleTypes.f_123799_, 
                    2.0f, 
                    12, 
                    1.0
                );
                
                // Play a sound to indicate placement
                MethodCreationFactory.playSound(
                    player, 
                    SoundEvents.f_11890_, 
                    1.0f, 
                    0.8f
                );
                
                // Notify player
                MethodCreationFactory.displayPlayerMessage(
                    player, 
                    "The dragon's essence crystallizes...",
                    ChatFormatting.DARK_PURPLE
                );
                
                // Start the sequence that readies the egg after 200 steps
                startDragonEggSequence(player, eggPos, 200);
                
                // Deactivate Endermen hostility state
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, "EndermenHostilityActive", false);
            }
        }
    }
    
    // State object for the dragon egg sequence
    public static class DragonEggSequenceState {
        /**
         * Counts calls to processDragonEggSequence; it starts at 0 and isComplete compares it with
         * totalSteps.
         */
        public int currentStep = 0;
        public final int totalSteps;
        /**
         * Kept alongside the position; processDragonEggSequence receives its player separately
         * from the processor.
         */
        public final Player player;
        public final BlockPos eggPos;
        /**
         * Set once when the sequence first completes, so the completion effects and persistent
         * writes do not repeat.
         */
        public boolean readyForClick = false;
        
        /**
         * A totalSteps of zero or less makes the state complete from the start, so the first
         * processing call runs the completion block.
         */
        public DragonEggSequenceState(int totalSteps, Player player, BlockPos eggPos) {
            this.totalSteps = totalSteps;
            this.player = player;
            this.eggPos = eggPos;
        }
        
        /**
         * Uses >= so that increments past totalSteps keep reporting complete.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }
        
        public void incrementStep() {
            currentStep++;
        }
    }
    
    /**
     * Runs one step per processor call. It returns without counting if no server level is
     * available. Otherwise it increments, draws a ring on every fifth step, and on the completing
     * step publishes the egg position to persistent data. With 200 steps, rings appear on steps 5,
     * 10, …, 200, which is 40 rings in all.
     */
    static void processDragonEggSequence(Player player, DragonEggSequenceState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Returning before incrementStep means no step is consumed while the level is missing.
        if (level == null) return;
        
        // Incrementing before the checks makes step 1 the first processed one, so the modulo test
        // first hits at 5, not at 0.
        state.incrementStep();
        
        // Visual effects during the sequence
        if (state.currentStep % 5 == 0) {
            // Create particle rings around the egg
            EffectCreationFactory.createParticleRing(
                level,
                Vec3.m_82512_(state.eggPos).m_82520_(0, 0.5, 0),
                ParticleTypes.f_123810_,
                1.5f,
                8,
                0.5
            );
        }
        
        // When sequence is complete, make the egg "ready"
        if (state.isComplete() && !state.readyForClick) {
            // Flagged first, so a later call on the same still-complete state skips this whole
            // block.
            state.readyForClick = true;
            
            // Store the egg position for the proximity check
            PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, "dragonEggReady", true);
            // The coordinates are written as three ints next to the ready flag;
            // dragonEggProximityCheck reads them back with defaults of 0.
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, "dragonEggX", state.eggPos.m_123341_());
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, "dragonEggY", state.eggPos.m_123342_());
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, "dragonEggZ", state.eggPos.m_123343_());
            
            // Big particle burst to indicate completion
            EffectCreationFactory.createParticleExplosion(
                level,
                Vec3.m_82512_(state.eggPos),
                ParticleTypes.f_123799_,
                20
            );
            
            // Sound to indicate it's ready
            MethodCreationFactory.playSound(
                player,
                SoundEvents.f_11894_,
                1.0f,
                1.2f
            );
            
            // Message to player
            MethodCreationFactory.displayPlayerMessage(
                player,
                "The dragon egg pulses with power... Approach it to complete the ritual!",
                ChatFormatting.LIGHT_PURPLE
            );
        }
    }
    
    // Called when the quest progress reaches its target
    public static void startDragonEggSequence(Player player, BlockPos eggPos, int duration) {
        // Store the sequence state in the processor
        UUID playerUUID = player.m_142081_();
        // Creates the player's sequence map on first use and reuses it afterwards. A new state
        // stored under "dragonEggSequence" replaces any earlier one for this player, so a second
        // start restarts the count from 0.
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }
        
        // Create a state object that holds all the information we need
        DragonEggSequenceState state = new DragonEggSequenceState(duration, player, eggPos);
        
        // Register it with the system
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("dragonEggSequence", state);
    }
    
    // Using an Ender Eye near the Ender Dragon in the End activates Endermen hostility
    @SubscribeEvent
    public static void activateEndermenHostility(PlayerInteractEvent.RightClickItem event) {
        // Checks run in this order: quest prerequisites, the dimension key against Level.f_46430_,
        // the held item, then a dragon within 128. Failing any of them leaves the event untouched
        // and consumes nothing.
        Player player = event.getPlayer();

        // Check if quest prerequisites are met
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ECLIPSE_QUEST_NAME)) return;
        
        // Only proceed if the player is in the End
        if (!player.f_19853_.m_46472_().equals(Level.f_46430_)) return;
        
        // Only intercept if they're holding an Ender Eye
        if (!event.getItemStack().m_150930_(Items.f_42545_)) return;
        
        // Check if there's an active Ender Dragon fight
        List<EnderDragon> dragons = MethodCreationFactory.findNearbyEntities(player, EnderDragon.class, 128);
        // Without a dragon in range, the flag is not set and the item is kept.
        if (dragons.isEmpty()) return;
        
        // Set Endermen hostility active in player's persistent data
        PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, "EndermenHostilityActive", true);
        
        // Visual and audio feedback
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Feedback needs a server level, but the flag above is set and the item below is consumed
        // even when no level is returned.
        if (serverLevel != null) {
            // Create visual effects
            EffectCreationFactory.createParticleExplosion(
                serverLevel,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123760_,
                20
            );
            
            // Play a sound
            MethodCreationFactory.playSound(
                player, 
                SoundEvents.f_11850_, 
                1.0f, 
                0.8f
            );
            
            // Inform the player that Endermen are aware
            MethodCreationFactory.displayPlayerMessage(
                player, 
                "The Endermen sense your challenge...", 
                ChatFormatting.DARK_PURPLE
            );
        }
        
        // Consume the Ender Eye unless in creative mode
        if (!player.m_7500_()) {
            // Takes one from the event's stack unless player.m_7500_() is true.
            event.getItemStack().m_41774_(1);
        }
    }
    
    // Server tick handler to manage Endermen hostility
    @SubscribeEvent
    public static void endermenHostilityDuringDragonFight(TickEvent.PlayerTickEvent event) {
        // Only process on player tick ending phase, every 20 ticks
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 20)) return;
        
        Player player = event.player;
        // Returns when player.f_19853_.f_46443_ is true; the other player tick handlers and the
        // death handler use the same guard.
        if (player.f_19853_.f_46443_) return;
        
        // Check if Endermen hostility is active
        boolean isActive = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, "EndermenHostilityActive", false);
        // Acts only between activateEndermenHostility setting the flag and a counted dragon kill
        // or a player death clearing it.
        if (!isActive) return;
        
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Check if there's an active Ender Dragon fight
        List<EnderDragon> dragons = MethodCreationFactory.findNearbyEntities(player, EnderDragon.class, 128);
        // The flag stays set when no dragon is within 128, and targeting resumes once one is back
        // in range.
        if (dragons.isEmpty()) {
            return;
        }
        
        // Find nearby Endermen and make them hostile
        List<EnderMan> endermen = MethodCreationFactory.findNearbyEntities(player, EnderMan.class, 8);
        // Endermen within 8 are changed only if m_5448_() returns null and m_21660_() is false.
        // Each one that passes gets the player through m_6710_ and then m_32533_ is called;
        // Endermen already holding a target are left alone.
        for (EnderMan enderman : endermen) {
            if (enderman.m_5448_() == null && !enderman.m_21660_()) {
                enderman.m_6710_(player);
                enderman.m_32533_();
            }
        }
    }
    
    // Handle player death to reset Endermen hostility
    @SubscribeEvent
    public static void resetEndermenHostilityOnDeath(LivingDeathEvent event) {
        // Clears only the hostility flag; the egg ready flag and the stored egg coordinates
        // survive death.
        if (event.getEntity() instanceof Player player) {
            if (player.f_19853_.f_46443_) return;
            
            // Reset Endermen hostility
            PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, "EndermenHostilityActive", false);
        }
    }
    
    // Check if player is close enough to the dragon egg to activate it
    @SubscribeEvent
    public static void dragonEggProximityCheck(TickEvent.PlayerTickEvent event) {
        // Only process every 5 ticks
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 5)) return;
        
        Player player = event.player;
        // Same guard as the other tick handlers; this check runs at most once per 5-tick interval.
        if (player.f_19853_.f_46443_) return;
        
        // Check if dragon egg is ready
        boolean eggReady = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, "dragonEggReady", false);
        // Nothing happens until processDragonEggSequence has set the ready flag.
        if (!eggReady) return;
        
        // Get dragon egg position
        int eggX = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, "dragonEggX", 0);
        int eggY = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, "dragonEggY", 0);
        int eggZ = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, "dragonEggZ", 0);
        // Rebuilds the block position from the three stored ints; only coordinates are stored,
        // with no level attached.
        BlockPos eggPos = new BlockPos(eggX, eggY, eggZ);
        
        Vec3 eggCenter = Vec3.m_82512_(eggPos);
        // Straight-line distance from the player's position to the point Vec3.m_82512_ builds from
        // eggPos. For example, 2 blocks away horizontally and 2 vertically gives √8 ≈ 2.83, which
        // is within 3.0 and triggers.
        double distance = player.m_20182_().m_82554_(eggCenter);
        
        // If player is close to the egg (within 3 blocks), activate it
        if (distance <= 3.0) {
            // If no server level is returned, the ready flag stays set and the check repeats on
            // the next interval.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Remove the egg
                level.m_7731_(eggPos, Blocks.f_50016_.m_49966_(), 3);
                
                // Create particle explosion
                EffectCreationFactory.createParticleExplosion(
                    level,
                    Vec3.m_82512_(eggPos),
                    ParticleTypes.f_123810_,
                    30
                );
                
                // Create a second explosion with a different particle type
                EffectCreationFactory.createParticleExplosion(
                    level,
                    Vec3.m_82512_(eggPos),
                    ParticleTypes.f_123799_,
                    20
                );
                
                // Play sound effect
                MethodCreationFactory.playSound(
                    player,
                    SoundEvents.f_11891_,
                    0.5f,
                    1.5f
                );
                
                // Complete the quest
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                    player, ECLIPSE_QUEST_NAME, 1);
                
                // Reset the egg ready state
                PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, "dragonEggReady", false);
            }
        }
    }

    /**
     * Slot 1 ability; the annotation names the same effect id and amplifier constant that the
     * method applies.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:eclipses_heart", amplifier = ECLIPSES_HEART_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void eclipsesHeart(Player player) {
        // A failed check keyed by "eclipsesHeart" applies nothing; on success the effect is given
        // with Integer.MAX_VALUE duration, so it lasts until something removes it.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "eclipsesHeart")) return;

        EffectCreationFactory.applyPotionEffect(player,
                ECLIPSES_HEART.get(), Integer.MAX_VALUE, ECLIPSES_HEART_AMPLIFIER, false, true);
    }

    /**
     * Display name given to the converted item, styled with DARK_PURPLE and ITALIC.
     */
    private static final String SPECIAL_ELYTRA_NAME = "Ender Dragon Wings";
    /**
     * Modulus on player.f_19797_ for the glide particles in abyssalSojourn, so feedback appears
     * only on ticks that are multiples of 10.
     */
    private static final int PARTICLE_INTERVAL = 10; 

    @SubscribeEvent
    public static void elytraTransformation(ItemTossEvent event) {
        Player player = event.getPlayer();
        // Same guard on player.f_19853_.f_46443_ as the tick handlers; the task below is never
        // scheduled when it is true.
        if (player.f_19853_.f_46443_) return;

        ItemStack thrownItem = event.getEntityItem().m_32055_();
        // Only tosses of Items.f_42741_ are watched; other items leave no task scheduled.
        if (!thrownItem.m_150930_(Items.f_42741_)) return;

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // The cloud check runs inside a TickTask submitted to the server rather than during the
        // toss event itself. The task reuses the event's item entity and the stack captured at
        // toss time.
        level.m_142572_().m_6937_(new TickTask(5, () -> {
            ItemEntity itemEntity = event.getEntityItem();
            // The task does nothing if the entity is null or m_6084_() is false by the time it
            // runs.
            if (itemEntity == null || !itemEntity.m_6084_()) return;

            // Check for area effect clouds (Dragon's Breath)
            List<AreaEffectCloud> areaEffects = level.m_45976_(AreaEffectCloud.class,
                    itemEntity.m_142469_().m_82400_(2));

            // A cloud matches if its potion equals Potions.f_43582_ or its particle equals
            // ParticleTypes.f_123799_; one matching cloud in the widened box is enough.
            boolean inDragonBreath = areaEffects.stream()
                    .anyMatch(cloud -> cloud.m_146791_().equals(Potions.f_43582_) ||
                            cloud.m_19745_().equals(ParticleTypes.f_123799_));

            if (inDragonBreath) {
                // The replacement stack comes from thrownItem via m_41777_ and is renamed. The old
                // entity is then removed and a new one is spawned at its coordinates.
                ItemStack newElytra = thrownItem.m_41777_();
                newElytra.m_41714_(new TextComponent(SPECIAL_ELYTRA_NAME)
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));


                // The old entity is removed before the new one is added, and its position is still
                // read afterwards for the spawn and the particle burst.
                itemEntity.m_142687_(Entity.RemovalReason.DISCARDED);
                ItemEntity newItemEntity = new ItemEntity(level,
                        itemEntity.m_20185_(),
                        itemEntity.m_20186_(),
                        itemEntity.m_20189_(),
                        newElytra);
                level.m_7967_(newItemEntity);

                // Particle and sound effects
                EffectCreationFactory.createParticleExplosion(level,
                    itemEntity.m_20182_(),
                    ParticleTypes.f_123799_, 12);
                // Sound is played through the tossing player captured from the event, not at the
                // item.
                MethodCreationFactory.playSound(player, SoundEvents.f_11890_, 1.0f, 0.8f);

            }
        }));
    }

    /**
     * Counts qualifying glide ticks, not blocks: each tick that finds at least MIN_TRAVEL_DISTANCE
     * moved adds exactly 1, even if the player moved 3 blocks in that tick.
     */
    private static final int ABYSSAL_SOJOURN_TARGET = 10000;
    private static final String ABYSSAL_SOJOURN_QUEST_NAME = "abyssalSojourn";
    private static final double MIN_TRAVEL_DISTANCE = 1.0;
    /**
     * Persistent keys for the last recorded floored X and Z; their absence marks the first gliding
     * tick. They are not cleared when gliding stops, so a later glide is measured from the last
     * recorded point.
     */
    private static final String LAST_X_KEY = "dragonFlightLastX";
    private static final String LAST_Z_KEY = "dragonFlightLastZ";

    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "movementQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ABYSSAL_SOJOURN_TARGET, IntxInt_String = true)
    @SubscribeEvent
    public static void abyssalSojourn(TickEvent.PlayerTickEvent event) {
        // Only process every tick for movement tracking
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 1)) return;
        
        // Progress needs m_21255_() to be true and Items.f_42741_ in the chest slot on the same
        // tick.
        Player player = event.player;

        // Check if quest prerequisites are met
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ABYSSAL_SOJOURN_QUEST_NAME, event)) return;

        // Check if player is gliding with elytra
        if (!player.m_21255_()) return;

        // Check if player is wearing an Elytra
        ItemStack chestArmor = player.m_6844_(EquipmentSlot.CHEST);
        if (!chestArmor.m_150930_(Items.f_42741_)) return;

        // Get current position
        int currentX = (int) Math.floor(player.m_20185_());
        // Floored to ints only for the first-time seed below; later updates go through
        // updatePositionIfMoved. For example, x = -0.5 floors to -1, not 0.
        int currentZ = (int) Math.floor(player.m_20189_());

        // Check if we have a previous position stored
        if (PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_X_KEY)
                && PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_Z_KEY)) {

            // Calculate distance traveled
            double distance = PersistentDataFactory.getDistanceToPreviousPosition(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY);

            // If player has moved sufficient distance, update quest progress and mark position
            if (distance >= MIN_TRAVEL_DISTANCE) {
                // Update position in persistent data
                PersistentDataFactory.updatePositionIfMoved(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, MIN_TRAVEL_DISTANCE);

                // Increment quest progress
                FamiliarDataFactory.zTRACKER_NoCompletion(
                    player, ABYSSAL_SOJOURN_QUEST_NAME, 1, ABYSSAL_SOJOURN_TARGET);

                // Visual feedback when quest advances
                if (player.f_19797_ % PARTICLE_INTERVAL == 0) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(
                            serverLevel, player.m_20182_(), ParticleTypes.f_123810_, 1);
                    }
                }

                // Check if quest is completed
                int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, ABYSSAL_SOJOURN_QUEST_NAME);
                // Once the stored progress reaches 10000, completion is forced through the manual
                // check on every further counted tick.
                if (currentProgress >= ABYSSAL_SOJOURN_TARGET) {
                    FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                        player, ABYSSAL_SOJOURN_QUEST_NAME, ABYSSAL_SOJOURN_TARGET);

                }
            }
        } else {
            // First time setup - store initial position
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_X_KEY, currentX);
            // Seeding the position returns without progress, so the tick that finds the keys
            // absent never counts.
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_Z_KEY, currentZ);
            return;
        }
    }

    /**
     * Read by the AbilityCategory annotation as the hotkey cooldown, so it must stay a constant.
     */
    private static final int WINGS_COOLDOWN_TICKS = 60; // 3 seconds at 20 TPS
    /**
     * Persistent int holding the chosen mode; a missing value reads as ELYTRA_MODE, so the first
     * toggle switches to CREATIVE_MODE.
     */
    private static final String FLIGHT_MODE_KEY = "flight_mode";
    /**
     * Only these two values are written. Any other stored value flips to ELYTRA_MODE on the next
     * toggle, because the toggle tests for equality with ELYTRA_MODE alone.
     */
    private static final int ELYTRA_MODE = 0;
    private static final int CREATIVE_MODE = 1;
    private static final int TOGGLE_PARTICLE_COUNT = 12;
    private static final float TOGGLE_SOUND_VOLUME = 1.0f;
    private static final float TOGGLE_SOUND_PITCH = 1.2f;

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = WINGS_COOLDOWN_TICKS)
    @LinkedAbilities(primed = "wingsOfTheEndbringerIndicator")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void wingsOfTheEndbringer(Player player) {
        // The toggle runs ability checks, the elytra check, a read, a flip, a save, apply and then
        // feedback. Without an elytra nothing is saved and the mode is unchanged.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "wingsOfTheEndbringer")) return;

        // Check if player has Elytra equipped
        if (!hasElytraEquipped(player)) {
            MethodCreationFactory.displayPlayerMessage(player,
                    "Equip Elytra to use Dragon's Wings!", ChatFormatting.RED);
            return;
        }

        // Get current flight mode (0 = Elytra, 1 = Creative)
        int currentMode = PersistentDataFactory.getPersistentInt(player,
                new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon"), FLIGHT_MODE_KEY, ELYTRA_MODE);

        // Toggle between modes
        int newMode = (currentMode == ELYTRA_MODE) ? CREATIVE_MODE : ELYTRA_MODE;

        // Save the new mode
        PersistentDataFactory.setPersistentInt(player,
                new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon"), FLIGHT_MODE_KEY, newMode);

        // Apply the flight mode change
        applyFlightMode(player, newMode);

        // Visual and audio feedback
        createToggleEffects(player, newMode);
    }

    /**
     * Exact item comparison of the chest slot against Items.f_42741_; the indicator calls this on
     * every processed tick.
     */
    private static boolean hasElytraEquipped(Player player) {
        ItemStack chestArmor = player.m_6844_(EquipmentSlot.CHEST);
        return chestArmor.m_41720_() == Items.f_42741_;
    }

    private static void applyFlightMode(Player player, int mode) {
        // Creative mode sets both abilities fields to true and then calls m_6885_, so the call
        // comes after the fields change.
        if (mode == CREATIVE_MODE) {
            // Enable creative flight
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_6885_();

            MethodCreationFactory.displayPlayerMessage(player,
                    "Dragon's Wings: Creative Flight Enabled", ChatFormatting.LIGHT_PURPLE);
        } else {
            // Revert to Elytra mode
            if (!player.m_7500_()) {
                // Reverting is skipped when player.m_7500_() is true, so those players keep their
                // abilities but still get the Elytra Mode message.
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }

            MethodCreationFactory.displayPlayerMessage(player,
                    "Dragon's Wings: Elytra Mode", ChatFormatting.AQUA);
        }
    }

    private static void createToggleEffects(Player player, int newMode) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Particle and sound are both chosen from the new mode, so the feedback reflects the mode
        // just entered.
        ParticleOptions particle = (newMode == CREATIVE_MODE) ?
                ParticleTypes.f_123810_ : ParticleTypes.f_123796_;
        SoundEvent sound = (newMode == CREATIVE_MODE) ?
                SoundEvents.f_11893_ : SoundEvents.f_11886_;

        // Create a particle ring around the player
        EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                particle,
                2.0f,
                TOGGLE_PARTICLE_COUNT,
                0.5
        );

        // Volume and pitch are fixed constants, whichever mode is entered.
        MethodCreationFactory.playSound(player, sound, TOGGLE_SOUND_VOLUME, TOGGLE_SOUND_PITCH);
    }

    // Visual indicator for primed ability state
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:wings_of_the_endbringer", ticking = true)
    public static void wingsOfTheEndbringerIndicator(Player player) {
        // Shares the "wingsOfTheEndbringer" check key with the hotkey, so both are gated by the
        // same checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "wingsOfTheEndbringer")) return;

        // Only apply effect every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        // Check the current effect and Elytra state
        boolean hasEffect = player.m_21023_(WINGS_OF_THE_ENDBRINGER.get());
        // Elytra state is read once and used by both flight blocks below.
        boolean hasElytra = hasElytraEquipped(player);

        // hasEffect was read before applying, so on the tick that applies the effect the
        // flight-restore block is skipped; it runs only on a later tick.
        if (!hasEffect) {
            EffectCreationFactory.applyPotionEffect(player,
                    WINGS_OF_THE_ENDBRINGER.get(), Integer.MAX_VALUE, 0, false, true);
        }

        // Handle flight persistence when Elytra state changes
        if (hasEffect) {
            // Throttle flight checks
            if (!MethodCreationFactory.shouldProcessTick(player, 20)) return;
            
            // Check if player has Elytra and should be in Creative flight mode
            int currentMode = PersistentDataFactory.getPersistentInt(player,
                    new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon"), FLIGHT_MODE_KEY,
                    ELYTRA_MODE);

            // If in Creative mode but flight is not allowed, allow it again
            if (currentMode == CREATIVE_MODE && !player.m_7500_() && hasElytra &&
                    !player.m_150110_().f_35936_) {
                // Restores only the first abilities field, not the second. This happens only when
                // the saved mode is creative, the player has an elytra, m_7500_() is false and the
                // field was cleared elsewhere.
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
            }
        }

        // If the Elytra is not equipped, reset flight mode
        if (!hasElytra) {
            // When the effect is already present, this block is reached only on ticks that pass
            // the 20-interval gate above, because that gate returns from the whole method.
            int currentMode = PersistentDataFactory.getPersistentInt(player,
                    new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon"), FLIGHT_MODE_KEY,
                    ELYTRA_MODE);

            // Only a creative-mode save is reset; an elytra-mode save without an elytra needs no
            // action.
            if (currentMode == CREATIVE_MODE && !player.m_7500_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();

                // Reset to Elytra mode
                PersistentDataFactory.setPersistentInt(player,
                        new ResourceLocation("familiarsminecraftpack", "familiar_ender_dragon"), FLIGHT_MODE_KEY, ELYTRA_MODE);

                MethodCreationFactory.displayPlayerMessage(player,
                        "Dragon's Wings disabled - Elytra removed", ChatFormatting.YELLOW);
            }
        }

    }

    /**
     * A hundred counted uses of the item complete the quest.
     */
    private static final int COVENANT_TARGET = 100;
    private static final String COVENANT_QUEST_NAME = "covenantOfTheVoid";
    private static final int COVENANT_PARTICLE_COUNT = 5;

    @FamiliarsDefinition(questUnlocksSlot = 3, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "clickQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = COVENANT_TARGET)
    @SubscribeEvent
    public static void covenantOfTheVoid(PlayerInteractEvent.RightClickItem event) {
        // Non-matching items and failed prerequisite checks return before the event is cancelled,
        // so their normal use goes ahead; only matching uses are cancelled at the end.
        Player player = event.getPlayer();

        // Check if quest prerequisites are met
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, COVENANT_QUEST_NAME)) return;
        
        // Get the item being used
        ItemStack heldItem = player.m_21120_(event.getHand());
        
        // Check if it's the required item
        if (!heldItem.m_150930_(Items.f_42735_)) return;
        
        // If not in creative mode, consume the item
        if (!player.m_150110_().f_35937_) {
            // Consumption is skipped when the abilities field f_35937_ is true; the stack is the
            // one in the event's hand.
            heldItem.m_41774_(1);
        }

        // Track quest completion
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
            player, COVENANT_QUEST_NAME, 1, COVENANT_TARGET);
        
        // Particles mark only uses that the tracker reports as changing progress.
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level, 
                    player.m_20182_().m_82520_(0, 1, 0), 
                    ParticleTypes.f_123799_, 
                    COVENANT_PARTICLE_COUNT
                );
            }
        }

        // Complete the quest if target is reached
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, COVENANT_QUEST_NAME);
        // Each counted use runs the manual completion check once the stored progress is at or
        // above 100.
        if (currentProgress >= COVENANT_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                    player, COVENANT_QUEST_NAME, COVENANT_TARGET);
        }
        
        // Cancel the event to prevent the item from being used normally
        event.setCanceled(true);
    }

    /**
     * Damage per hitbox hit; an entity inside several of the ten boxes is hit once per box in a
     * single call.
     */
    private static final float BREATH_DAMAGE = 6.0F;
    private static final int BREATH_RANGE = 10;
    /**
     * Gap between the ten sample points, which sit from 1.5 to 1.5 + 9 × 0.8 = 8.7 blocks along
     * the look vector.
     */
    private static final double BREATH_SPACING = 0.8;
    /**
     * Shared by every call to jitter the breath points.
     */
    private static final Random PARTICLE_RANDOM = new Random();
    private static final int BREATH_SOUND_COOLDOWN = 20; // 1 second at 20 TPS
    /**
     * Persistent key holding the game time of the last breath sound; its default of 0 lets the
     * first sound play once game time reaches 20.
     */
    private static final String BREATH_SOUND_LAST_TICK = "breathSoundLastTick";

    @FamiliarsDefinition(abilitySlot = 3, slotUnlockedByDefault = false)
    @AbilityCategory(value = "ultimate", ticking = true)
    @LinkedAbilities(primed = "voidExhaleIndicator")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void voidExhale(Player player) {
        // Runs every tick while the ultimate is active. It places ten points along the look
        // vector, each with particles and a damage box, then plays a throttled sound.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidExhale")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        Vec3 lookVec = player.m_20154_();
        // The start point is 1.5 along the look vector from the player's position, raised by
        // m_20192_() minus 0.2.
        Vec3 startPos = player.m_20182_().m_82549_(lookVec.m_82490_(1.5))
                .m_82520_(0, player.m_20192_() - 0.2, 0);

        // Create a cone of breath particles along the look direction
        for (int i = 0; i < 10; i++) {
            Vec3 particlePos = startPos.m_82549_(lookVec.m_82490_(i * BREATH_SPACING));
            // Jitter width is 0.02 × i: 0 at the first point and 0.18 at the last, so offsets stay
            // within ±0.09 blocks.
            double spread = 0.2 * (i * 0.1); // Spread grows slowly along the cone
            
            // Random offset within the spread
            double offsetX = (PARTICLE_RANDOM.nextDouble() - 0.5) * spread;
            double offsetY = (PARTICLE_RANDOM.nextDouble() - 0.5) * spread;
            double offsetZ = (PARTICLE_RANDOM.nextDouble() - 0.5) * spread;
            
            // The jittered point is used both for the particles and as the centre of the 0.8-wide
            // hitbox.
            Vec3 finalPos = particlePos.m_82520_(offsetX, offsetY, offsetZ);
            
            // Spawn breath particles
            serverLevel.m_8767_(
                ParticleTypes.f_123799_,
                finalPos.f_82479_, finalPos.f_82480_, finalPos.f_82481_,
                3, // Particle count
                0.15, 0.15, 0.15, // Spread
                0.02  // Particle speed
            );

            // Hitbox around this point of the cone
            AABB hitbox = new AABB(
                finalPos.f_82479_ - 0.4, finalPos.f_82480_ - 0.4, finalPos.f_82481_ - 0.4,
                finalPos.f_82479_ + 0.4, finalPos.f_82480_ + 0.4, finalPos.f_82481_ + 0.4
            );

            // Damage and apply effects to entities
            serverLevel.m_45933_(null, hitbox).stream()
                    .filter(entity -> entity instanceof LivingEntity && entity != player)
                    .forEach(entity -> {
                        // Damage is attributed to the player through DamageSource.m_19344_, and
                        // the filter already excludes the player. Each hit also adds a one-tick
                        // MobEffects.f_19602_ instance at amplifier 0 with particles hidden.
                        entity.m_6469_(DamageSource.m_19344_(player), BREATH_DAMAGE);
                        if (entity instanceof LivingEntity living) {
                            living.m_7292_(new MobEffectInstance(MobEffects.f_19602_, 1, 0, false, false));
                        }
                    });
        }

        // Throttle the breath sound
        long lastSoundTick = PersistentDataFactory.getPersistentLong(player, FAMILIAR_ID, BREATH_SOUND_LAST_TICK, 0L);
        // For example, with the last sound at tick 100, tick 115 gives a gap of 15 and stays
        // silent; tick 120 gives 20, so the sound plays and 120 is stored.
        long currentTick = serverLevel.m_46467_();
        
        if (currentTick - lastSoundTick >= BREATH_SOUND_COOLDOWN) {
            // Use a softer sound with lower pitch
            MethodCreationFactory.playSound(player, SoundEvents.f_11896_, 0.3F, 0.7F);
            PersistentDataFactory.setPersistentLong(player, FAMILIAR_ID, BREATH_SOUND_LAST_TICK, currentTick);
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:void_exhale", ticking = true)
    public static void voidExhaleIndicator(Player player) {
        // Keeps the void_exhale indicator present: every 5 ticks, if the effect is missing it is
        // reapplied with Integer.MAX_VALUE duration. It shares the "voidExhale" check key with the
        // ultimate.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidExhale")) return;

        // Only apply effect every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean hasEffect = player.m_21023_(VOID_EXHALE.get());

        if (!hasEffect) {
            EffectCreationFactory.applyPotionEffect(player,
                    VOID_EXHALE.get(), Integer.MAX_VALUE, 0, false, true);
        }
    }
}
