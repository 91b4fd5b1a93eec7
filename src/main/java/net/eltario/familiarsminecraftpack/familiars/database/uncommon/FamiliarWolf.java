package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.WolfJumpPacket;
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

/**
 * The FamiliarWolf class represents a wolf familiar that players can tame and summon using ritual magic.
 *
 * This familiar features:
 * - A taming quest
 * - A ritual system to bond with the wolf
 * - A "Pack Tactics" ability that summons a wolf ally
 * - Wolf jumping mechanics when mounted to the summoned wolf
 *
 * The class handles the registration of the familiar in the game system and implements all the necessary
 * event handlers to manage the wolf familiar's lifecycle and abilities.
 *
 * @see WolfSummonEntity The entity used for the summoned wolf companion
 * @see RitualCreationUtil For ritual implementation details
 * @see FamiliarSummonHandler For summon behavior implementation
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_wolf",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarWolf {
    /**
     * UI representation constants for the wolf familiar
     */
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 30;

    /**
     * The resource location identifier for this familiar
     */
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_wolf");

    /**
     * The color used for this familiar's abilities and UI in text format
     */
    private static final int ABILITY_COLOR = 0xA9A9A9;

    /**
     * Registers the familiar with the Familiars Reimagined API.
     *
     * This method is called during the mod's setup phase and handles:
     * 1. Creating the RegisterFamiliarEvent with all necessary parameters
     * 2. Posting the event to the mod event bus
     * 3. Registering the "wolfSummon" sequence processor for the summon ritual animation and sounds
     *
     * The method registers the familiar with essential properties like name, rarity,
     * UI scaling, and texture paths.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_WOLF_ENTITY,
                "Fenrir",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wolf.png")),
                "familiar.familiarsminecraftpack.FamiliarWolf.description"
        ));

        // Register our wolf sequences with the FamiliarSequenceProcessor
        FamiliarSequenceProcessor.registerSequence("wolfSummon",
            (player, state) -> {
                // Any other state stored under "wolfSummon" is rejected here, which also stops it
                // from being processed further.
                if (!(state instanceof WolfSummonState)) {
                    return false;
                }
                processWolfSummon(player, (WolfSummonState)state);
                // The sequence stays queued while this returns true; false once currentStep
                // reaches totalSteps, so the processor stops calling it.
                return !((WolfSummonState)state).isComplete();
            }
        );
    }

    /**
     * The "Pack Tactics" mob effect that appears when the wolf ability is active.
     *
     * This effect is applied to the player when the wolf summon ability is ready to be used.
     * It provides a visual indicator that the ability is available and ready for activation.
     * The effect has no actual game mechanic impact and serves purely as a UI element.
     */
    public static final RegistryObject<MobEffect> PACK_TACTICS =
            ModEffects.MOB_EFFECTS.register("pack_tactics", () ->
                    new BaseEmptyEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/pack_tactics.png"),
                            ABILITY_COLOR
                    )
            );

    /**
     * Constants for the wolf taming quest and its ritual.
     */
    private static final String QUEST_NAME = "stevesBestFriend";
    private static final int TAME_WOLF_TARGET = 1;
    private static final int QUEST_COLOR = 0xA9A9A9;
    private static final String CUSTOM_MESSAGE = "The bond is sealed. {Name} howls by your side.";

    private static final SimpleParticleType RITUAL_PARTICLE = ParticleTypes.f_123762_;

    private static final String MESSAGE_WRONG_WOLF = "You can only complete this ritual with your own wolf.";
    private static final String MESSAGE_COMPLETION = "You've formed a deep bond with your wolf.";

    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(
            value = "tameQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = TAME_WOLF_TARGET)
    @SubscribeEvent
    public static void stevesBestFriend(AnimalTameEvent event) {
        if (event.getAnimal() instanceof Wolf wolf) {
            Player player = event.getTamer();

            // The preemptive checks decide whether this quest may progress for the tamer at all.
            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }

            // The target is passed as both arguments; the boolean tells whether progress changed
            // and gates the particle burst.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, TAME_WOLF_TARGET, TAME_WOLF_TARGET);

            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // The burst is placed 0.5 blocks above the wolf's position so it is not buried
                    // in the ground.
                    EffectCreationFactory.createParticleExplosion(serverLevel, wolf.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123750_, 6);
                }
            }
        }
    }

    /**
     * Game balance and mechanic constants used throughout the Pack Tactics ability
     */
    private static final int PACK_TACTICS_COOLDOWN = 200;
    private static final int PACK_TACTICS_DISPLAY = 60;
    private static final float HOWL_VOLUME = 0.3F;
    private static final float HOWL_PITCH = 0.5F;
    private static final int WOLF_SUMMON_DURATION = 60;
    private static final float SOUL_RING_RADIUS = 1.0F;
    private static final int SOUL_PARTICLE_COUNT = 15;
    private static final String SUMMON_SUCCESS_MESSAGE = "Fenrir answers the call. The pack stirs with newfound strength.";

    /**
     * Event handler for wolf ritual interaction.
     *
     * This handler processes player interactions with wolves using bones to start the ritual process.
     * When a player uses a bone on their own wolf, this method initiates the transformation sequence.
     */
    @SubscribeEvent
    public static void onWolfBoneInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // Quest progress and ritual state are read and changed only on the server.
        if (MethodCreationFactory.isClientSide(player)) return;

        if (event.getTarget() instanceof Wolf wolf) {
            int completedTimes = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            // The ritual is gated on the taming quest having reached progress of at least 1.
            if (completedTimes < 1) return;

            // Skip if a ritual wolf already exists for this player
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualWolf") != null) {
                return;
            }

            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            boolean isHoldingBone = heldItem.m_150930_(Items.f_42500_);

            if (isHoldingBone && wolf.m_21824_()) {
                // An unowned tamed wolf or one owned by someone else gets the warning and keeps
                // the bone.
                if (wolf.m_142504_() == null || !wolf.m_142504_().equals(player.m_142081_())) {
                    MethodCreationFactory.displayPlayerMessage(player, MESSAGE_WRONG_WOLF, ChatFormatting.RED);
                    return;
                }

                // The bone is taken before the transformation call, so it is spent even if that
                // call does not go ahead.
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

                // Use the utility method for Wolf transformation
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player, wolf, QUEST_NAME, TAME_WOLF_TARGET, "RitualWolf", FAMILIAR_ID,
                        RITUAL_PARTICLE, SoundEvents.f_12620_,
                        CUSTOM_MESSAGE);

                // Cancelling with SUCCESS stops the vanilla bone interaction on the wolf from also
                // running.
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }

    @FamiliarsDefinition(
            abilitySlot = 1
    )
    @AbilityCategory(
            value = "hotkey",
            cooldown = PACK_TACTICS_COOLDOWN
    )
    // Links the primed visual ability to this hotkey ability
    @LinkedAbilities(
            primed = "packTacticsVisual"
    )
    @AbilityFormat(color = ABILITY_COLOR)
    public static void packTactics(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "packTactics")) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // Any earlier summoned wolf owned by this player is discarded in every loaded level first,
        // so each player has at most one such wolf after a cast.
        if (playerHasSummonedWolf(player)) {
            player.m_20194_().m_129785_().forEach(level -> {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof WolfSummonEntity wolfEntity) {
                        UUID ownerID = wolfEntity.m_142504_();
                        // The owner can be null for an untamed or unowned summon, so it is checked
                        // before comparing.
                        if (ownerID != null && ownerID.equals(player.m_142081_())) {
                            entity.m_142687_(Entity.RemovalReason.DISCARDED);
                        }
                    }
                }
            });
        }

        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, 4.0, 0.5);

        final String WOLF_NAME = "Fenrir";

        // The visual sequence uses a hardcoded pitch of 0.25 rather than HOWL_PITCH.
        startWolfSummonSequence(player, spawnPos, WOLF_SUMMON_DURATION, HOWL_VOLUME, 0.25F,
                               SOUL_RING_RADIUS, SOUL_PARTICLE_COUNT, WOLF_NAME);

        // The wolf is created and added immediately, so it appears at the start of the 60-step
        // visual sequence, not at step 20.
        WolfSummonEntity alphaWolf = new WolfSummonEntity(ModEntityTypes.WOLF_SUMMON_ENTITY.get(), player.f_19853_);

        // The raycast point may be obstructed, so a nearby safe spot is searched for; the numeric
        // arguments are passed through to findSafeSpawnLocation.
        Vec3 safeSpawnPos = alphaWolf.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
        alphaWolf.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);

        // initializeSummon runs before the flags and name below, so those values are set after
        // anything it assigns.
        alphaWolf.initializeSummon(player);

        alphaWolf.m_7105_(true);
        alphaWolf.m_6593_(new TextComponent(WOLF_NAME));
        alphaWolf.m_20340_(false);

        alphaWolf.m_30397_(DyeColor.RED);

        alphaWolf.m_21837_(false);

        // Clearing the target makes sure the wolf starts without an attack target.
        alphaWolf.m_6710_(null);

        // It first walks toward where the caster stood at cast time, at speed modifier 1.2.
        alphaWolf.m_21566_().m_6849_(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                1.2
        );

        serverLevel.m_7967_(alphaWolf);

        MethodCreationFactory.displayPlayerMessage(player, SUMMON_SUCCESS_MESSAGE, ChatFormatting.GREEN);
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "familiarsminecraftpack:pack_tactics",
            amplifier = 0,
            ticking = true
    )
    @AbilityFormat(color = ABILITY_COLOR)
    public static void packTacticsVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "packTactics")) {
            return;
        }

        // The check cadence is 1, so presumably every tick passes; it stays as the hook for
        // throttling.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "packTactics");
        boolean hasEffect = player.m_21023_(PACK_TACTICS.get());

        // The marker effect lasts Integer.MAX_VALUE ticks and is only removed on the next tick
        // that sees the cooldown, so it mirrors readiness with at most one tick of lag.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, PACK_TACTICS.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(PACK_TACTICS.get());
        }

        // Showing the spawn preview only while the ability is off cooldown keeps the indicator
        // tied to when a cast can happen.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
        }
    }

    /**
     * Checks if the player has already summoned a wolf.
     *
     * @param player The player to check
     * @return True if the player has a summoned wolf, false otherwise
     */
    private static boolean playerHasSummonedWolf(Player player) {
        return MethodCreationFactory.playerOwnedEntityExists(player, WolfSummonEntity.class);
    }

    /**
     * Starts the wolf summon sequence, adding it to the queue of sequences.
     */
    public static void startWolfSummonSequence(Player player, Vec3 spawnPos, int steps,
                                              float howlVolume,
                                              float howlPitch,
                                              float soulRingRadius,
                                              int particleCount,
                                              String wolfName) {
        UUID playerUUID = player.m_142081_();

        // Initialize the player's sequence map if it doesn't exist
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        // Add our wolf sequence to the player's active sequences
        WolfSummonState state = new WolfSummonState(spawnPos, steps, player,
                                                   howlVolume, howlPitch, soulRingRadius, particleCount, wolfName);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("wolfSummon", state);
    }

    /**
     * Class to maintain the state of the wolf summon sequence
     */
    public static class WolfSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean wolfSpawned = false;
        public final float howlVolume;
        public final float howlPitch;
        public final float soulRingRadius;
        public final int particleCount;
        public final String wolfName;

        public WolfSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                float howlVolume,
                float howlPitch,
                float soulRingRadius,
                int particleCount,
                String wolfName) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.howlVolume = howlVolume;
            this.howlPitch = howlPitch;
            this.soulRingRadius = soulRingRadius;
            this.particleCount = particleCount;
            this.wolfName = wolfName;
        }

        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Process the wolf summon sequence
     *
     * @param player The player casting the summon
     * @param state The current state of the summon sequence
     */
    static void processWolfSummon(Player player, WolfSummonState state) {
        // The cast assumes the sequence only runs server-side; on a client level it would throw
        // ClassCastException.
        ServerLevel level = (ServerLevel)player.f_19853_;

        // Incrementing before reading means the first call sees step 1, so steps 1, 5, 10, 15 and
        // 20 each fire exactly once per sequence.
        state.incrementStep();
        int step = state.currentStep;

        if (step == 1) {
            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12620_, SoundSource.NEUTRAL,
                    state.howlVolume, state.howlPitch * 0.9f);

            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    1.0f, 12, 0.0);
        }
        else if (step == 5) {
            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    1.2f, 16, 0.0);

            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 0.3, 0),
                    ParticleTypes.f_123746_,
                    1.5f, 20, 0.0);

            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12617_, SoundSource.NEUTRAL,
                    state.howlVolume * 0.7f, state.howlPitch * 0.8f);
        }
        else if (step == 10) {
            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    2.0f, 24, 0.0);

            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 0.7, 0),
                    ParticleTypes.f_123746_,
                    1.8f, 20, 0.0);

            EffectCreationFactory.createParticleRing(level,
                    state.spawnPos.m_82520_(0, 1.3, 0),
                    ParticleTypes.f_123745_,
                    1.6f, 16, 0.0);

            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12619_, SoundSource.NEUTRAL,
                    state.howlVolume * 0.8f, state.howlPitch * 0.8f);
        }
        else if (step == 15) {
            createSpiralParticles(level,
                    state.spawnPos,
                    ParticleTypes.f_123746_,
                    2.0f, 1.8f, 30);

            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12624_, SoundSource.NEUTRAL,
                    state.howlVolume, state.howlPitch * 0.8f);
        }
        else if (step == 20) {
            // Four stacked rings alternate particle types and widen outward: heights 0, 0.2, 0.4
            // and 0.6, with 16, 20, 24 and 28 particles.
            float[] radiusSizes = {0.8f, 1.4f, 2.0f, 2.6f};

            for (int i = 0; i < radiusSizes.length; i++) {
                EffectCreationFactory.createParticleRing(level,
                        state.spawnPos.m_82520_(0, 0.2 * i, 0),
                        i % 2 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123746_,
                        radiusSizes[i],
                        16 + i * 4,
                        0.0);
            }

            level.m_6263_(null,
                    state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12620_, SoundSource.NEUTRAL,
                    state.howlVolume, state.howlPitch * 0.8f);

            // Set on the final burst; nothing in this sequence spawns the entity, which
            // packTactics has already added to the level.
            state.wolfSpawned = true;
        }

        // With WOLF_SUMMON_DURATION of 60, the last visual cue is at step 20 but the entry stays
        // queued until step 60, so a new summon within that window replaces this state in the map.
        if (state.isComplete()) {
            // Only the "wolfSummon" entry is removed; the player's map itself stays, so other
            // sequences for the same player are untouched.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("wolfSummon");
        }
    }

    /**
     * Creates a spiral particle effect that ascends upward and narrows as it rises
     *
     * @param level The server level
     * @param center The center position
     * @param particleType The particle type
     * @param diameter Starting diameter of the spiral
     * @param height Total height of the spiral
     * @param particleCount Number of particles in the spiral
     */
    private static void createSpiralParticles(ServerLevel level, Vec3 center, ParticleOptions particleType,
                                   float diameter, float height, int particleCount) {
        float radiusStart = diameter / 2.0f;

        for (int i = 0; i < particleCount; i++) {
            // Progress runs from 0 up to (n-1)/n and never reaches 1, so the last particle sits
            // just below the full height and angle.
            float progress = (float) i / particleCount;
            // Three full turns over the height of the spiral
            double angle = progress * Math.PI * 6.0;
            // The radius shrinks linearly to 30% of the start at the top; with diameter 2.0 it
            // goes from 1.0 toward 0.3.
            double radius = radiusStart * (1.0f - progress * 0.7f);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            // With height 1.8 and 30 particles, each particle rises 0.06 blocks above the previous
            // one.
            double y = progress * height;

            level.m_8767_(particleType,
                    center.f_82479_ + x,
                    center.f_82480_ + y,
                    center.f_82481_ + z,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Client tick handler that sends a jump packet to the server while the player
     * rides a summoned wolf and holds the jump key.
     */
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void wolfJumpClient(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            Minecraft mc = Minecraft.m_91087_();
            // On the menu or while the world is loading there is no local player, so the tick is
            // skipped.
            if (mc.f_91074_ == null) return;

            // A packet goes out on every end-phase tick while jump is held and the player is
            // riding a summoned wolf; the server side decides what a jump does.
            if (mc.f_91074_.m_20202_() instanceof WolfSummonEntity && mc.f_91066_.f_92089_.m_90857_()) {
                ModNetworking.INSTANCE.sendToServer(new WolfJumpPacket());
            }
        }
    }
}
