/*
 * Defines the skeleton horse familiar: its registration, three quests that unlock it, and the
 * potion, hotkey and ultimate abilities it grants. register posts the familiar's metadata and
 * hooks a named summon sequence. The sequence processor then repeatedly calls
 * processSkeletonHorseSummon with a SkeletonHorseSummonState stored under the player's UUID. The
 * ultimate ability queues that state, and at step 20 spawnSkeletonHorse creates a tagged, owned
 * steed. Ticking "visual" methods keep an indicator effect on the player only while the linked
 * ability is off cooldown. A sneak-interaction handler removes steeds carrying the interacting
 * player's UUID tag.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.SpectralSwiftnessEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

import static net.eltario.factory.EffectCreationFactory.applyGlowingEffect;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleRing;
import static net.eltario.factory.EffectCreationFactory.createParticleSphere;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getRaycastPositionWithFallback;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isClientSide;
import static net.eltario.factory.MethodCreationFactory.isPlayerSneaking;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.playerHasTaggedEntity;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSkeletonHorse {
    /**
     * MENU_SCALE and MENU_Y_OFFSET are passed straight into RegisterFamiliarEvent and are not used
     * anywhere else in this class.
     */
    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 55;

    /**
     * FAMILIAR_ID identifies the familiar both in the registration event and in the ritual
     * transform that spectralBond triggers, so the two must stay the same value.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_skeleton_horse");

    /**
     * These colours must be compile-time constants because the quest and ability annotations below
     * reference them.
     */
    private static final int ABILITY_COLOR = 0x708090;
    private static final int QUEST_COLOR = 0x708090;
    private static final int ULTIMATE_COLOR = 0x9932CC;

    /**
     * register must run while the mod event bus is available. It first publishes the familiar's
     * metadata, then binds the "skeletonHorseSummon" key to a step callback.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SKELETON_HORSE_ENTITY,
                "The Spectral Steed", FamiliarRarity.UNIQUE, MENU_SCALE, MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_skeleton_horse.png")),
                "familiar.familiarsminecraftpack.FamiliarSkeletonHorse.description"));

        // The callback returns false without stepping when the stored state is not a
        // SkeletonHorseSummonState. Otherwise it advances one step and returns true while steps
        // remain. For example, after the 40th call with the default duration it returns false.
        FamiliarSequenceProcessor.registerSequence("skeletonHorseSummon", (player, state) -> {
            if (!(state instanceof SkeletonHorseSummonState)) {
                return false;
            }
            processSkeletonHorseSummon(player, (SkeletonHorseSummonState) state);
            return !((SkeletonHorseSummonState) state).isComplete();
        });
    }

    /**
     * Each effect is created lazily by the supplier when the deferred register fires, so get() on
     * these fields is only valid after registration.
     */
    public static final RegistryObject<MobEffect> SPECTRAL_SWIFTNESS = ModEffects.MOB_EFFECTS.register("spectral_swiftness",
            () -> new SpectralSwiftnessEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/spectral_swiftness.png"), ABILITY_COLOR));
    /**
     * LIGHTNING_STRIKE and SPECTRAL_STEED are empty effects that the visual methods add and remove
     * as indicators of whether the matching ability is ready.
     */
    public static final RegistryObject<MobEffect> LIGHTNING_STRIKE = ModEffects.MOB_EFFECTS.register("lightning_strike",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0xFFFF00,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/lightning_strike.png"), 0xFFFF00));
    public static final RegistryObject<MobEffect> SPECTRAL_STEED = ModEffects.MOB_EFFECTS.register("spectral_steed",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ULTIMATE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/spectral_steed.png"), ULTIMATE_COLOR));

    private static final String QUEST_NAME = "spectralBond";
    private static final int SPECTRAL_BOND_TARGET = 1;
    /**
     * {Name} is a placeholder inside the message handed to the ritual utility rather than text
     * shown literally.
     */
    private static final String CUSTOM_MESSAGE = "The spectral bond is forged. {Name} accepts your offering!";

    private static final int EFFECT_AMPLIFIER = 0;

    private static final String QUEST_NAME_2 = "lightningsEmbrace";
    private static final int LIGHTNING_EMBRACE_TARGET = 1;

    private static final int EMBRACE_PARTICLE_COUNT = 8;

    private static final int LIGHTNING_STRIKE_COOLDOWN = 400;
    private static final double LIGHTNING_STRIKE_RANGE = 32.0;

    private static final int STRIKE_PARTICLE_COUNT = 20;

    private static final String QUEST_NAME_3 = "spectralAssembly";
    private static final int SPECTRAL_ASSEMBLY_TARGET = 3;

    private static final int ASSEMBLY_PARTICLE_COUNT = 6;

    private static final int ULTIMATE_STEED_COOLDOWN = 1200;
    /**
     * The summon ray reaches 8 blocks, falls back to 3, and lifts the spawn point by 1.
     * spectralSteedVisual probes with twice this reach, 16.
     */
    private static final double RAYCAST_DISTANCE = 8.0;
    private static final double FALLBACK_DISTANCE = 3.0;
    private static final double HEIGHT_OFFSET = 1.0;
    /**
     * SUMMONING_DURATION becomes totalSteps. The horse appears at step 20, and steps 21 to 40 only
     * keep the sequence alive until it completes.
     */
    private static final int SUMMONING_DURATION = 40;

    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SPECTRAL_BOND_TARGET)
    @SubscribeEvent
    public static void spectralBond(PlayerInteractEvent.EntityInteract event) {
        // Handles the interaction quest: offering the matching item to any skeleton horse counts
        // once toward a target of 1.
        Player player = event.getPlayer();
        // The quest gate runs before the item is consumed, so players who fail the checks keep
        // their item.
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (!(event.getTarget() instanceof SkeletonHorse targetHorse)) return;

        ItemStack heldItem = getHeldItem(player, event);
        // Only the single item type f_42437_ counts; any other held item returns early and lets
        // the interaction proceed normally.
        if (!heldItem.m_150930_(Items.f_42437_)) return;

        // The item is consumed before progress is tracked, so it is spent even when
        // zTRACKER_NoCompletion reports no update.
        consumeItemIfNotCreative(player, heldItem, 1);

        boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME, 1, SPECTRAL_BOND_TARGET);

        if (progressUpdated) {
            // Glow and particles play only when this offering actually raised progress.
            applyGlowingEffect(targetHorse, 60, EFFECT_AMPLIFIER);

            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, targetHorse.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123746_, EMBRACE_PARTICLE_COUNT);
            }
        }

        // The ritual check runs on every qualifying offering, not only when progress changed. It
        // transforms the interacted horse once the quest reaches SPECTRAL_BOND_TARGET.
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(player,
                targetHorse,
                QUEST_NAME,
                SPECTRAL_BOND_TARGET,
                "RitualSkeletonHorse",
                FAMILIAR_ID,
                ParticleTypes.f_123746_,
                SoundEvents.f_12425_,
                CUSTOM_MESSAGE);

        // Cancelling with SUCCESS stops the vanilla horse interaction from also handling this
        // click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:spectral_swiftness", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void spectralSwiftness(Player player) {
        // The ability check must pass before anything is applied, so players without the ability
        // unlocked receive nothing.
        if (!zInitializePreemptiveAbilityChecks(player, "spectralSwiftness")) return;

        // A duration of Integer.MAX_VALUE keeps the effect on indefinitely, and amplifier 0 is the
        // effect's first level.
        applyPotionEffect(player, SPECTRAL_SWIFTNESS.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = LIGHTNING_EMBRACE_TARGET)
    @SubscribeEvent
    public static void lightningsEmbrace(EntityStruckByLightningEvent event) {
        // Only lightning that hits a player counts; strikes on other entities return immediately.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME_2)) return;

        // No progress is recorded when m_21224_ reports true for the struck player.
        if (player.m_21224_()) return;

        boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME_2, 1, LIGHTNING_EMBRACE_TARGET);

        if (progressUpdated) {
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_175830_, EMBRACE_PARTICLE_COUNT);
            }
            displayPlayerMessage(player, "You have survived the lightning's embrace!", ChatFormatting.YELLOW);
        }

        // Completion is checked against the stored highest progress rather than this strike's
        // update. A player already at 1 still reaches the manual completion check on later
        // strikes.
        int currentProgress = getHighestQuestProgress(player, QUEST_NAME_2);
        if (currentProgress >= LIGHTNING_EMBRACE_TARGET) {
            zTRACKER_ManualCompletionCheck(player, QUEST_NAME_2, LIGHTNING_EMBRACE_TARGET);
        }
    }

    @AbilityCategory(value = "hotkey", cooldown = LIGHTNING_STRIKE_COOLDOWN)
    @LinkedAbilities(primed = "lightningStrikeVisual")
    @AbilityFormat(color = 0xFFFF00)
    public static void lightningStrike(Player player) {
        // The lightning strike ability calls a bolt down where the player aims: up to 32 blocks,
        // with an 8-block fallback and no height offset.
        if (!zInitializePreemptiveAbilityChecks(player, "lightningStrike")) return;

        Vec3 targetPos = getRaycastPositionWithFallback(player, LIGHTNING_STRIKE_RANGE, 8.0, 0);

        ServerLevel level = getServerLevel(player);
        if (level == null) return;

        // The bolt is positioned, added to the level, and then decorated with particles and a
        // sound. If the entity factory returns null, nothing at all happens.
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning != null) {
            lightning.m_6034_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
            level.m_7967_(lightning);

            createParticleExplosion(level, targetPos.m_82520_(0, 1.0, 0),
                    ParticleTypes.f_175830_, STRIKE_PARTICLE_COUNT);

            playSound(player, SoundEvents.f_12090_, 1.0f, 1.0f);
        }
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:lightning_strike", ticking = true)
    public static void lightningStrikeVisual(Player player) {
        // The ticking indicator runs only for players who own "lightningStrike" and, via
        // shouldProcessTick, only on the calls that the value 5 selects.
        if (!zInitializePreemptiveAbilityChecks(player, "lightningStrike")) return;
        if (!shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "lightningStrike");
        boolean hasEffect = player.m_21023_(LIGHTNING_STRIKE.get());

        // The indicator effect is added when the ability is ready and removed when it goes on
        // cooldown; the other two combinations are already consistent and are left alone.
        if (!isOnCooldown && !hasEffect) {
            applyPotionEffect(player, LIGHTNING_STRIKE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(LIGHTNING_STRIKE.get());
        }
    }

    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SPECTRAL_ASSEMBLY_TARGET)
    @SubscribeEvent
    public static void spectralAssembly(PlayerInteractEvent.EntityInteract event) {
        // Handles the assembly quest, which counts distinct skeleton horses interacted with, up to
        // 3.
        Player player = event.getPlayer();
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME_3)) return;

        if (!(event.getTarget() instanceof SkeletonHorse targetHorse)) return;

        // The tag embeds the player's UUID, so each horse counts once per player; a different
        // player can still count the same horse.
        String playerTag = "SpectralAssembly_" + player.m_142081_().toString();
        if (targetHorse.m_19880_().contains(playerTag)) return;

        // The tag is written before progress is tracked, so a horse used while the tracker
        // declines the update is still marked and cannot count later.
        targetHorse.m_20049_(playerTag);

        boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME_3, 1, SPECTRAL_ASSEMBLY_TARGET);

        // Completion is checked on every new horse, not only when progress changed. For example,
        // the third distinct horse brings progress to 3 and meets the target.
        zTRACKER_ManualCompletionCheck(player, QUEST_NAME_3, SPECTRAL_ASSEMBLY_TARGET);

        if (progressUpdated) {
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, targetHorse.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123746_, ASSEMBLY_PARTICLE_COUNT);
            }
        }

        // Cancelling keeps vanilla mounting or feeding from also running on the counted horse.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @AbilityCategory(value = "ultimate", cooldown = ULTIMATE_STEED_COOLDOWN)
    @LinkedAbilities(primed = "spectralSteedVisual")
    @AbilityFormat(color = ULTIMATE_COLOR)
    public static void spectralSteed(Player player) {
        // The ultimate ability keeps at most one ultimate steed per player. Any existing steed
        // carrying the player's tag is discarded before a new summon sequence starts.
        if (!zInitializePreemptiveAbilityChecks(player, "spectralSteed")) return;

        String horseTag = "ultimate_spectral_steed_" + player.m_142081_();

        if (playerHasTaggedEntity(player, EntityType.f_20525_, horseTag)) {

            if (player.m_20194_() != null) {
                // Every server level is scanned, so a steed left in another dimension is also
                // removed; this is skipped when the player has no server reference.
                player.m_20194_().m_129785_().forEach(level -> {
                    level.m_143280_(EntityType.f_20525_,
                            entity -> entity.m_19880_().contains(horseTag))
                            .forEach(entity -> entity.m_142687_(Entity.RemovalReason.DISCARDED));
                });
            }

            displayPlayerMessage(player, "Your previous ultimate spectral steed has been dismissed.", ChatFormatting.DARK_PURPLE);
        }

        Vec3 spawnPos = getRaycastPositionWithFallback(player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);

        // The summon is queued rather than spawned here; the horse appears on step 20 of the
        // sequence.
        startSkeletonHorseSummonSequence(player, spawnPos, SUMMONING_DURATION, horseTag);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:spectral_steed", ticking = true)
    public static void spectralSteedVisual(Player player) {
        // shouldProcessTick is given 1 here, so this indicator is evaluated more often than the
        // lightning one, which uses 5.
        if (!zInitializePreemptiveAbilityChecks(player, "spectralSteed")) return;
        if (!shouldProcessTick(player, 1)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "spectralSteed");
        boolean hasEffect = player.m_21023_(SPECTRAL_STEED.get());

        if (!isOnCooldown && !hasEffect) {
            applyPotionEffect(player, SPECTRAL_STEED.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(SPECTRAL_STEED.get());
        }

        // While the ultimate is ready, the server side repeatedly calls raycastSpawnLocation with
        // a reach of 16 and the same height offset used for spawning.
        if (!isOnCooldown && !isClientSide(player)) {
            net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler.raycastSpawnLocation(player,
                    RAYCAST_DISTANCE * 2, HEIGHT_OFFSET);
        }
    }

    /**
     * Holds the mutable progress of one summon: the fixed spawn point, step count, caster and tag,
     * plus the counter and spawn flag that processSkeletonHorseSummon advances.
     */
    public static class SkeletonHorseSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public final String horseTag;
        public boolean horseSpawned = false;

        public SkeletonHorseSummonState(Vec3 spawnPos, int totalSteps, Player caster, String horseTag) {
            this.spawnPos = spawnPos;
            this.totalSteps = totalSteps;
            this.caster = caster;
            this.horseTag = horseTag;
        }

        /**
         * The sequence is complete once currentStep reaches totalSteps. With totalSteps 40, that
         * is after the 40th increment.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Creates the caster's per-player sequence map on first use, then stores the state under the
     * same key that register bound. A second call replaces any running summon and restarts it at
     * step 0.
     */
    public static void startSkeletonHorseSummonSequence(Player player, Vec3 spawnPos, int duration, String horseTag) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        SkeletonHorseSummonState state = new SkeletonHorseSummonState(spawnPos, duration, player, horseTag);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("skeletonHorseSummon", state);
    }

    /**
     * Each call increments before switching, so the first call handles step 1. A null level
     * returns before the increment, so that call neither advances the sequence nor ends it.
     */
    static void processSkeletonHorseSummon(Player player, SkeletonHorseSummonState state) {
        ServerLevel level = getServerLevel(player);
        if (level == null) return;

        state.incrementStep();

        // Only steps 1, 5, 10, 15 and 20 produce effects; every other step just counts toward
        // completion.
        switch (state.currentStep) {
            case 1:
                createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123746_, 15);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                        SoundEvents.f_12395_, SoundSource.NEUTRAL, 1.0f, 0.8f);
                break;

            case 5:
                createParticleRing(level, state.spawnPos, ParticleTypes.f_123746_, 2.0f, 12, 0.1f);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                        SoundEvents.f_12430_, SoundSource.NEUTRAL, 0.8f, 0.9f);
                break;

            case 10:
                createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123755_, 10);
                level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                        SoundEvents.f_12425_, SoundSource.NEUTRAL, 1.0f, 1.0f);
                break;

            case 15:
                createParticleSphere(level, state.spawnPos.m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123746_, 1.5f, 20);
                break;

            case 20:
                // horseSpawned guards against a second spawn if step 20 were ever handled again
                // for the same state.
                if (!state.horseSpawned) {
                    spawnSkeletonHorse(level, state);
                    state.horseSpawned = true;
                }
                break;
        }

        if (state.isComplete()) {
            // Removal relies on the per-player map created in startSkeletonHorseSummonSequence and
            // on the same "skeletonHorseSummon" key.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("skeletonHorseSummon");
        }
    }

    /**
     * The steed is fully configured (position, owner UUID, tag, name and extras) before m_7967_
     * adds it to the level.
     */
    private static void spawnSkeletonHorse(ServerLevel level, SkeletonHorseSummonState state) {
        SkeletonHorse horse = new SkeletonHorse(EntityType.f_20525_, level);
        horse.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);

        horse.m_30586_(state.caster.m_142081_());
        horse.m_30651_(true);

        horse.m_5853_(null);

        // The tag is how spectralSteed finds earlier steeds and how onSkeletonHorseInteract
        // recognises which player may dismiss this one.
        horse.m_20049_(state.horseTag);

        // The branch is chosen by whether the tag contains "ultimate". Tags built in spectralSteed
        // always start with "ultimate_", so that caller always takes this branch.
        if (state.horseTag.contains("ultimate")) {
            horse.m_20331_(true);
            horse.m_6593_(new TextComponent(state.caster.m_7755_().getString() + "'s Ultimate Spectral Steed"));

            net.minecraft.world.item.ItemStack diamondArmor = new net.minecraft.world.item.ItemStack(Items.f_42653_);
            horse.m_141942_(401).m_142104_(diamondArmor);

            // The ultimate steed's two attributes are set to 40 and 0.5, and m_21153_ is given the
            // same 40 as the first attribute.
            horse.m_21051_(Attributes.f_22276_).m_22100_(40.0f);
            horse.m_21153_(40.0f);

            horse.m_21051_(Attributes.f_22279_).m_22100_(0.5f);

            displayPlayerMessage(state.caster, "An ultimate spectral steed materializes with diamond armor - unkillable and eternal!", ChatFormatting.LIGHT_PURPLE);
        } else {
            horse.m_6593_(new TextComponent(state.caster.m_7755_().getString() + "'s Spectral Steed"));
            displayPlayerMessage(state.caster, "A spectral steed materializes from the void!", ChatFormatting.DARK_PURPLE);
        }

        horse.m_20340_(true);

        // The horse is registered as the caster's summoned familiar before it enters the world.
        FamiliarSummonHandler.tagAsSummonedFamiliar(horse, state.caster);

        level.m_7967_(horse);

        // The ultimate steed gets a larger burst (30 particles) plus a ring and an extra sound;
        // other steeds get a 20-particle burst. The final sound plays in both cases.
        if (state.horseTag.contains("ultimate")) {
            createParticleExplosion(level, state.spawnPos.m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123746_, 30);
            createParticleRing(level, state.spawnPos, ParticleTypes.f_175830_, 3.0f, 16, 0.5);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_12090_, SoundSource.NEUTRAL, 1.0f, 0.8f);
        } else {
            createParticleExplosion(level, state.spawnPos.m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123746_, 20);
        }

        level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                SoundEvents.f_12425_, SoundSource.NEUTRAL, 1.5f, 1.2f);
    }

    /**
     * Plays the dismissal particles and sound at the horse's position, and does nothing when the
     * horse is not in a server level.
     */
    private static void createDismissalEffect(SkeletonHorse horse) {
        if (horse.f_19853_ instanceof ServerLevel level) {
            createParticleExplosion(level, horse.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123746_, 15);
            level.m_6263_(null, horse.m_20185_(), horse.m_20186_(), horse.m_20189_(),
                    SoundEvents.f_12426_, SoundSource.NEUTRAL, 0.3f, 1.2f);
        }
    }

    /**
     * Dismisses a steed on a sneaking interaction, but only when the horse carries a tag built
     * from the interacting player's own UUID. Other players' steeds are ignored.
     */
    @SubscribeEvent
    public static void onSkeletonHorseInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof SkeletonHorse horse)) return;

        Player player = event.getPlayer();
        if (!isPlayerSneaking(player)) return;

        String ultimateTag = "ultimate_spectral_steed_" + player.m_142081_();
        String normalTag = "summoned_spectral_steed_" + player.m_142081_();

        // The ultimate tag is checked first; a horse matching it returns early, so the normal-tag
        // check below is skipped.
        if (horse.m_19880_().contains(ultimateTag)) {
            createDismissalEffect(horse);
            horse.m_146870_();
            displayPlayerMessage(player, "Ultimate spectral steed dismissed.", ChatFormatting.DARK_PURPLE);
            // The event is cancelled so vanilla horse interaction does not also run on the
            // dismissed steed.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // The normal tag uses the "summoned_spectral_steed_" prefix with the player's UUID; a
        // matching horse is removed with the same effect and cancellation.
        if (horse.m_19880_().contains(normalTag)) {
            createDismissalEffect(horse);
            horse.m_146870_();
            displayPlayerMessage(player, "Spectral steed dismissed.", ChatFormatting.GRAY);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }
}
