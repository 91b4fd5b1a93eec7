/*
 * Defines the "Fenrir" wolf familiar: a quest that counts wolf tamings, an item ritual on an owned
 * wolf that turns it into the familiar, a hotkey ability that summons a WolfSummonEntity, a status
 * effect kept in step with that ability's cooldown, and a client key check. register() posts the
 * familiar's registration event and binds the "wolfSummon" processor. packTactics then stores a
 * WolfSummonState in the shared activeEffects map under the player's UUID through
 * startWolfSummonSequence. The processor passes that state to processWolfSummon on each call until
 * it is complete. The processor key and the map key must stay the same string.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import static net.eltario.factory.CooldownFactory.isOnCooldown;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleLine;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getRaycastPositionWithFallback;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;
import static net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration.activeEffects;
import static net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil.checkProgressAndtransformInteractedEntity;

import java.util.HashMap;
import java.util.List;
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
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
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
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.WolfSummonEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;
import net.eltario.minecraftfamiliarspack.network.ModNetworking;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.WolfJumpPacket;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarWolf {


    /**
     * Must be called once during mod setup: the familiar and the summon processor exist only after
     * this runs.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The registry name here must equal FAMILIAR_ID, which the ritual passes when it turns a
        // wolf into this familiar.
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_wolf"),           // Registry Name
                ModEntityTypes.FAMILIAR_WOLF_ENTITY,                  // Entity Type
                "Fenrir",                                          // Display Name
                FamiliarRarity.UNCOMMON,                                     // Rarity
                30f,                                                    // Base HP
                30,                                                     // Level Requirement
                "Minecraft Pack",                                       // Mod Pack Name
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_wolf.png")
                ),                                                      // Texture List
                "familiar.minecraftfamiliarspack.FamiliarWolf.description" // Description
        ));
        // The processor's return value decides whether the framework keeps calling it. It returns
        // true while the sequence is still running, so a 60-step summon stays active for 60 calls.
        FamiliarEffectRegistration.registerEffectProcessor("wolfSummon", (player, state) -> {
            // Any other state stored under "wolfSummon" is refused with false rather than cast.
            if (!(state instanceof WolfSummonState)) return false;
            processWolfSummon(player, (WolfSummonState)state);
            return !((WolfSummonState)state).isComplete(); // Continue ticking until complete
        });
    }


    //EFFECTS
    public static final RegistryObject<MobEffect> PACK_TACTICS = ModEffects.MOB_EFFECTS.register("pack_tactics",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    11119017,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/pack_tactics.png"),
                    11119017
            )
    );

    //SHARED
    private static final String STEVES_BEST_FRIEND_STRING = "Bone";

    //QUEST INFO
    private static final int QUEST_COLOR = 0xA9A9A9;
    /**
     * One taming is enough: the same value is both the quest target and the progress threshold the
     * ritual needs.
     */
    private static final int TAME_WOLF_TARGET = 1;
    private static final String QUEST_NAME = "stevesBestFriend";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_wolf");
    private static final String CUSTOM_MESSAGE = "The bond is sealed. {Name} howls by your side.";
    /**
     * Passed to the ritual helper as the particle shown when the wolf is transformed.
     */
    private static final SimpleParticleType RITUAL_PARTICLE = ParticleTypes.f_123762_;
    private static final String MESSAGE_WRONG_WOLF = "You can only complete this ritual with your own wolf.";
    private static final String MESSAGE_COMPLETION = "You've formed a deep bond with your wolf.";

    //ABILITY INFO
    private static final String PACK_TACTICS_STRING = "Strength and Speed";
    /**
     * Used only in the annotations, together with PACK_TACTICS_STRING, to format the ability
     * entry.
     */
    private static final int PACK_TACTICS_COLOR = 0xA9A9A9;
    private static final int PACK_TACTICS_COOLDOWN = 1200;
    private static final int PACK_TACTICS_DISPLAY = 60;
    private static final float HOWL_VOLUME = 0.3f;
    /**
     * packTactics passes half of this, 0.25, as the sequence pitch, so every later multiplier
     * scales from 0.25 and not 0.5.
     */
    private static final float HOWL_PITCH = 0.5f;
    /**
     * Becomes WolfSummonState.totalSteps, so the summon sequence is removed after its 60th
     * processing call.
     */
    private static final int WOLF_SUMMON_DURATION = 60;
    private static final float SOUL_RING_RADIUS = 1.0f;
    private static final int SOUL_PARTICLE_COUNT = 15;
    private static final String SUMMON_SUCCESS_MESSAGE = "Fenrir answers the call. The pack stirs with newfound strength.";


    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TAME_WOLF_TARGET, currentInt = 0, targetString = STEVES_BEST_FRIEND_STRING)
    @SubscribeEvent
    public static void stevesBestFriend(AnimalTameEvent event) {

        // Tamings of any other animal are ignored, so only Wolf instances advance this quest.
        if (event.getAnimal() instanceof Wolf wolf) {
            Player player = event.getTamer();
            // Stops here when the preemptive quest checks for "stevesBestFriend" fail, so no
            // progress or visuals occur.
            if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

            // Adds 1 toward a target of 1. The returned flag gates the particles, so a taming that
            // changes nothing shows no effect.
            boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME, TAME_WOLF_TARGET, 1);

            if (progressUpdated) {
                ServerLevel serverLevel = getServerLevel(player);
                if (serverLevel != null) {
                    // An explosion of 8 particles at the wolf, then a 10-particle line from the
                    // player to the wolf, both sent through the server level.
                    createParticleExplosion(serverLevel,
                            wolf.m_20182_().m_82520_(0, 0.7, 0),
                            ParticleTypes.f_123750_, 8);

                    createParticleLine(serverLevel,
                            player.m_20182_().m_82520_(0, 1.0, 0),
                            wolf.m_20182_().m_82520_(0, 0.7, 0),
                            ParticleTypes.f_123748_, 10);
                }
            }
        }
    }


    /**
     * Ritual step: the player uses an item on a Wolf they own after the taming quest is done. The
     * checks run from cheapest to most specific, and each failure returns without consuming
     * anything or cancelling the event.
     */
    @SubscribeEvent
    public static void onWolfBoneInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        if (!(event.getTarget() instanceof Wolf targetWolf))
            return;
        // Uses the highest recorded progress. With a target of 1, a player who has tamed one wolf
        // passes here.
        int progress = getHighestQuestProgress(player, QUEST_NAME);
        if (progress < TAME_WOLF_TARGET)
            return;
        // Once a "RitualWolf" UUID is recorded for the player, further interactions do nothing, so
        // the ritual cannot run twice.
        if (RitualEntityHelper.getRitualEntityUUID(player, "RitualWolf") != null) {
            return;
        }
        ItemStack heldItem = getHeldItem(player, event);

        // Any held item other than Items.f_42500_ leaves the interaction to vanilla handling.
        if (heldItem.m_41720_() != Items.f_42500_) {
            return;
        }
        // When targetWolf.m_21824_() is false, the method ends silently: the item is kept and the
        // event is not cancelled.
        if (targetWolf.m_21824_()) {
            // A null m_142504_() is treated like a different owner, so the player gets the red
            // message instead of a null comparison.
            if (targetWolf.m_142504_() == null || !targetWolf.m_142504_().equals(player.m_142081_())) {
                MethodCreationFactory.displayPlayerMessage(player, MESSAGE_WRONG_WOLF, ChatFormatting.RED);
                return;
            }

            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleRing(
                        serverLevel,
                        targetWolf.m_20182_().m_82520_(0, 0.3, 0),
                        ParticleTypes.f_123758_,
                        1.0f,
                        8,
                        0.1f
                );
            }

            // The item is taken before the transform call, so a transform that does nothing still
            // costs one item outside creative mode.
            consumeItemIfNotCreative(player, heldItem, 1);

            // Hands the quest name, target, ritual key, familiar id, particle, sound and message
            // to the shared ritual helper, which does the progress check and the entity
            // transformation.
            checkProgressAndtransformInteractedEntity(
                    player,
                    targetWolf,
                    QUEST_NAME,
                    TAME_WOLF_TARGET,
                    "RitualWolf",
                    FAMILIAR_ID,
                    RITUAL_PARTICLE,
                    SoundEvents.f_12620_,
                    CUSTOM_MESSAGE
            );
            // This green message is shown whatever the helper did, right after the call.
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_COMPLETION, ChatFormatting.GREEN);
            // Cancelling with SUCCESS stops the default wolf interaction from also handling the
            // same use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }


    //ABILITY (UI)
    @AbilityCategory(value = "hotkey", cooldown = PACK_TACTICS_COOLDOWN)
    @LinkedAbilities(primed = "packTacticsVisual")
    @AbilityFormat(targetString = PACK_TACTICS_STRING, color = PACK_TACTICS_COLOR, targetInt = PACK_TACTICS_DISPLAY, stringFirst = true)
    public static void packTactics(Player player) {
        // Shares the "packTactics" key with packTacticsVisual and the cooldown check, so both
        // methods gate on the same ability state.
        if (!zInitializePreemptiveAbilityChecks(player, "packTactics"))
            return;

        ServerLevel serverLevel = getServerLevel(player);
        if (serverLevel == null)
            return;

        // Only one summon per player: every WolfSummonEntity whose m_142504_() equals the player's
        // m_142081_() is discarded across all levels from m_129785_() before a new one is made.
        if (playerHasSummonedWolf(player)) {
            player.m_20194_().m_129785_().forEach(level -> {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof WolfSummonEntity wolfEntity) {
                        UUID ownerID = wolfEntity.m_142504_();
                        if (ownerID != null && ownerID.equals(player.m_142081_())) {
                            entity.m_142687_(Entity.RemovalReason.DISCARDED);
                        }
                    }
                }
            });
        }

        // Spawn point from getRaycastPositionWithFallback with 16.0, 4.0 and 0.5. The same Vec3 is
        // used for both the effect sequence and the entity, so the rings line up with the wolf.
        Vec3 spawnPos = getRaycastPositionWithFallback(player, 16.0, 4.0, 0.5);

        // This only queues the staged visuals and sounds in activeEffects. The entity itself is
        // created and added to the level right below in this same call, not at the end of the
        // sequence.
        startWolfSummonSequence(
                player,
                spawnPos,
                WOLF_SUMMON_DURATION,
                HOWL_VOLUME,    // volume
                HOWL_PITCH/2,   // pitch
                SOUL_RING_RADIUS,
                SOUL_PARTICLE_COUNT,
                "Fenrir"
        );

        // Built in player.f_19853_ but added through serverLevel, which getServerLevel returned
        // for the same player.
        WolfSummonEntity alphaWolf = new WolfSummonEntity(ModEntityTypes.WOLF_SUMMON_ENTITY.get(), player.f_19853_);
        alphaWolf.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        alphaWolf.setOwner(player);
        alphaWolf.m_7105_(true);
        alphaWolf.m_6593_(new TextComponent("Fenrir"));
        alphaWolf.m_20340_(true);
        alphaWolf.m_30397_(DyeColor.RED);
        alphaWolf.m_21837_(false);
        alphaWolf.m_6710_(null);
        // The movement target is the player's current coordinates, with 1.2D as the last argument.
        alphaWolf.m_21566_().m_6849_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 1.2D);

        serverLevel.m_7967_(alphaWolf);
        MethodCreationFactory.displayPlayerMessage(player, SUMMON_SUCCESS_MESSAGE, ChatFormatting.GREEN);
    }

    //ABILITY (VISUAL)
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:pack_tactics", ticking = true)
    @AbilityFormat(targetString = PACK_TACTICS_STRING, color = PACK_TACTICS_COLOR)
    public static void packTacticsVisual(Player player) {
        // Runs as a ticking potion ability linked through @LinkedAbilities(primed =
        // "packTacticsVisual"), and checks the same "packTactics" key as the hotkey.
        if (!zInitializePreemptiveAbilityChecks(player, "packTactics"))
            return;

        // Skips every call that shouldProcessTick(player, 5) rejects, which limits how often the
        // effect state is compared.
        if (!shouldProcessTick(player, 5))
            return;

        boolean isOnCooldown = isOnCooldown(player, "packTactics");
        boolean hasEffect = player.m_21023_(PACK_TACTICS.get());

        // Only two of the four cases act. Off cooldown without the effect, it is applied with
        // Integer.MAX_VALUE duration; on cooldown with the effect, it is removed. The two matching
        // cases do nothing, so the effect is not reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            applyPotionEffect(player, PACK_TACTICS.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(PACK_TACTICS.get());
        }
    }

    /**
     * Returns whether MethodCreationFactory.playerOwnedEntityExists finds a WolfSummonEntity for
     * this player. A false result skips the discard loop in packTactics.
     */
    private static boolean playerHasSummonedWolf(Player player) {
        return MethodCreationFactory.playerOwnedEntityExists(player, WolfSummonEntity.class);
    }

    //FAMILIAR ABILITIES AND EFFECTS (SERVER-ONLY)
    //START WOLF SUMMON
    public static void startWolfSummonSequence(Player player, Vec3 spawnPos, int duration, float howlVolume, float howlPitch, float soulRingRadius, int particleCount, String wolfName) {
        // activeEffects is a two-level map: player UUID, then effect name, then state. The inner
        // map is created on first use for each player.
        UUID playerUUID = player.m_142081_();

        if (!activeEffects.containsKey(playerUUID)) {
            activeEffects.put(playerUUID, new HashMap<>());
        }

        WolfSummonState effect = new WolfSummonState(
                spawnPos, duration, player, howlVolume, howlPitch, soulRingRadius, particleCount, wolfName
        );

        // put replaces any "wolfSummon" state already stored for this player, so casting again
        // restarts the sequence at step 0.
        activeEffects.get(playerUUID).put("wolfSummon", effect);
    }


    //CUSTOM EFFECT
    //CUSTOM VISUALS
    public static class WolfSummonState {
        /**
         * Starts at 0 and is incremented before any check, so the first processing call sees step
         * 1.
         */
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        /**
         * Set to true at step 20 by processWolfSummon. No other shown code reads it.
         */
        public boolean wolfSpawned = false;

        public final float howlVolume;
        public final float howlPitch;
        public final float soulRingRadius;
        public final int particleCount;
        public final String wolfName;

        public WolfSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                               float howlVolume, float howlPitch, float soulRingRadius, int particleCount, String wolfName) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.howlVolume = howlVolume;
            this.howlPitch = howlPitch;
            this.soulRingRadius = soulRingRadius;
            this.particleCount = particleCount;
            this.wolfName = wolfName;
        }

        /**
         * Complete once currentStep reaches totalSteps. With totalSteps 60 that happens on the
         * 60th call, and a totalSteps of 0 or less completes on the first call.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Advances the state by one step and plays only the effects keyed to steps 1, 5, 10, 15 and
     * 20. Every other step just counts, so with 60 steps the calls from 21 to 60 only wait out the
     * duration.
     */
    static void processWolfSummon(Player player, WolfSummonState state) {
        ServerLevel level = (ServerLevel) player.f_19853_;

        state.incrementStep();

        // Step 1 with pitch 0.25 and volume 0.3 plays f_12620_ at volume 0.3 and pitch 0.225, plus
        // a 12-particle ring of radius 1.0.
        if (state.currentStep == 1) {
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12620_, SoundSource.NEUTRAL, state.howlVolume, state.howlPitch * 0.9f);

            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    1.0f,
                    12,
                    0.0
            );
        }
        else if (state.currentStep == 5) {

            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    1.2f,
                    16,
                    0.0
            );

            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.3, 0),
                    ParticleTypes.f_123746_,
                    1.5f,
                    20,
                    0.0
            );
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12617_, SoundSource.NEUTRAL, state.howlVolume * 0.7f, state.howlPitch * 0.8f);
        }
        else if (state.currentStep == 10) {
            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.1, 0),
                    ParticleTypes.f_123745_,
                    2.0f,
                    24,
                    0.0
            );

            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 0.7, 0),
                    ParticleTypes.f_123746_,
                    1.8f,
                    20,
                    0.0
            );

            EffectCreationFactory.createParticleRing(
                    level,
                    state.spawnPos.m_82520_(0, 1.3, 0),
                    ParticleTypes.f_123745_,
                    1.6f,
                    16,
                    0.0
            );

            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12619_, SoundSource.NEUTRAL, state.howlVolume * 0.8f, state.howlPitch * 0.8f);
        }
        else if (state.currentStep == 15) {
            // Step 15 draws a 30-particle spiral of diameter 2.0 and height 1.8 instead of rings.
            createSpiralParticles(
                    level,
                    state.spawnPos,
                    ParticleTypes.f_123746_,
                    2.0f,
                    1.8f,
                    30
            );
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12624_, SoundSource.NEUTRAL, state.howlVolume, state.howlPitch * 0.8f);
        }
        else if (state.currentStep == 20) {
            // Step 20 draws four rings from these radii. For i = 0..3 the offset is 0.2*i (0, 0.2,
            // 0.4, 0.6) and the count is 16+4i (16, 20, 24, 28). Even indices use f_123745_ and
            // odd ones f_123746_.
            float[] radii = {0.8f, 1.4f, 2.0f, 2.6f};

            for (int i = 0; i < radii.length; i++) {
                EffectCreationFactory.createParticleRing(
                        level,
                        state.spawnPos.m_82520_(0, 0.2 * i, 0),
                        (i % 2 == 0) ? ParticleTypes.f_123745_ : ParticleTypes.f_123746_,
                        radii[i],
                        16 + (i * 4),
                        0.0
                );
            }

            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12620_, SoundSource.NEUTRAL, state.howlVolume, state.howlPitch * 0.8f);

            state.wolfSpawned = true;
        }

        // Checked after this step's effects, so the last step still runs its branch before the
        // state is dropped from the player's map.
        if (state.isComplete()) {
            activeEffects.get(player.m_142081_()).remove("wolfSummon");
        }
    }

    /**
     * Draws a rising, narrowing spiral: each point's angle is progress times 6π, which gives three
     * full turns over particleCount points. The radius shrinks linearly from diameter/2 to 30% of
     * that.
     */
    private static void createSpiralParticles(ServerLevel level, Vec3 center, ParticleOptions particleType, float diameter, float height, int particleCount) {
        float radiusStart = diameter / 2.0f;

        for (int i = 0; i < particleCount; i++) {
            // Progress runs from 0 up to (particleCount-1)/particleCount, never reaching 1. With
            // 30 particles the last point has progress 0.967, radius 1.0 × (1 − 0.677) ≈ 0.32 for
            // diameter 2.0, and vertical offset 0.967 × 1.8 ≈ 1.74.
            float progress = (float) i / particleCount;
            double angle = progress * Math.PI * 6.0;
            double radius = radiusStart * (1.0f - progress * 0.7f);

            double xOffset = Math.cos(angle) * radius;
            double zOffset = Math.sin(angle) * radius;
            double yOffset = progress * height;

            // Sends one particle per point with zero spread and speed, so each particle lands
            // exactly on the computed spiral point.
            level.m_8767_(
                    particleType,
                    center.f_82479_ + xOffset,
                    center.f_82480_ + yOffset,
                    center.f_82481_ + zOffset,
                    1,
                    0, 0, 0, 0
            );
        }
    }


    // KEY BINDINGS
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void wolfJumpClient(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the check runs once per client tick.
        if (event.phase == TickEvent.Phase.END) {
            Minecraft mc = Minecraft.m_91087_();
            // Sends a WolfJumpPacket on every client tick while the local player's m_20202_() is a
            // WolfSummonEntity and mc.f_91066_.f_92089_.m_90857_() returns true. The server side
            // decides what the packet does.
            if (mc.f_91074_ != null
                    && mc.f_91074_.m_20202_() instanceof WolfSummonEntity
                    && mc.f_91066_.f_92089_.m_90857_()) {
                ModNetworking.INSTANCE.sendToServer(new WolfJumpPacket());
            }
        }
    }
}
