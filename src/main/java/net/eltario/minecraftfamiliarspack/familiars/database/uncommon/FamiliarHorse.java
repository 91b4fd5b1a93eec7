/*
 * Registers a horse familiar and runs its two-step bonding quest, a hotkey summon ability and a
 * ticking passive effect. The quest starts when the player tames a horse: the tracker records
 * progress. Then, once progress is at least 1, right-clicking any horse while holding one specific
 * item spends that item and hands a newly created horse to the ritual helper. The hotkey ability
 * first discards any horse tagged with the caster's summon tag. It then stores a HorseSummonState
 * under "horseSummon" in the shared per-player activeEffects map, and the processor registered in
 * register() advances that state one step per call. The tagged horse appears at step 20, and the
 * entry is removed at step 25; sneak-right-clicking that tagged horse discards it again.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

/**
 * Skycanter, Torrent of the wild
 * <p>UNCOMMON
 * <p>
 * <p>ABILITY:"Summon Skycanter" [ Primed : Bound Hooves ]
 * <p>QUEST: bondWithTheWild
 * <p>Tame a horse to start the quest, then give it an apple to complete it
 * <p>EFFECT: Bound Hooves
 * <p>[TICKING] Effect Applied over Time, ON COOLDOWN REMOVES
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarHorse {

    // CONSTANTS: Familiar identity
    public static final RegistryObject<MobEffect> BOUND_HOOVES = ModEffects.MOB_EFFECTS.register("bound_hooves",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL, 
                    0x8B4513,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/bound_hooves.png"), 
                    0x8B4513));
    
    /**
     * Quest target text shown through the QuestProgress annotation beside the target count.
     */
    private static final String BOND_WITH_WILD_STRING = "Apple";
    private static final int QUEST_COLOR = 0xACBF00;
    /**
     * Serves as both the tracker target and the increment, and the item step only runs once stored
     * progress reaches 1.
     */
    private static final int BOND_WITH_WILD_TARGET = 1;
    private static final String QUEST_NAME = "bondWithTheWild";
    /**
     * Used for the progress lookup and the ritual call; register() builds an equal
     * ResourceLocation inline, so both must stay in step.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_horse");
    private static final String CUSTOM_MESSAGE = "{Name} offers its loyalty, at last.";
    private static final String SUMMON_STEED_STRING = "Summon Skycanter";
    private static final int SUMMON_STEED_COLOR = 0x8B4513;
    private static final int SUMMON_STEED_DISPLAY = 10;
    /**
     * Ability cooldown declared in the AbilityCategory annotation; applyBoundHoovesEffect reads
     * this cooldown under the key "boundHooves".
     */
    private static final int SUMMON_STEED_COOLDOWN = 200;
    public static final String SUCCESS_MESSAGE = "Your loyal steed has arrived!";
    public static final String DISMISS_MESSAGE = "Your steed returns to the spirit realm.";

    // CONSTANTS: Summon Skycanter special effect values
    private static final double RAYCAST_DISTANCE = 15.0;
    private static final double FALLBACK_DISTANCE = 5.0;
    private static final double HEIGHT_OFFSET = 0.5;
    /**
     * Passed as totalSteps, and processHorseSummon also derives its milestones from it by integer
     * division: 25 gives steps 5, 10, 15 and 20. A value such as 23 would shift them to 4, 9, 13
     * and 18.
     */
    private static final int SUMMON_DURATION = 25;
    /**
     * Passed as both the normal and the final neigh volume, so the opening neigh at step 1 plays
     * at 0.5 * 0.5 = 0.25.
     */
    private static final float NEIGH_VOLUME = 0.5f;
    private static final float DUST_RING_RADIUS = 2.0f;
    private static final int DUST_PARTICLE_COUNT = 25;

    /**
     * Posts the familiar's registration event on the mod event bus and binds the "horseSummon"
     * effect key to processHorseSummon.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_horse"),
                ModEntityTypes.FAMILIAR_HORSE_ENTITY,
                "Skycanter, Torrent of the wild",
                FamiliarRarity.UNCOMMON,
                30.0f, 55,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_horse.png"),
                        // VANILLA HORSE TEXTURES:
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_brown.png"),
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_chestnut.png"),
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_creamy.png"),
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_darkbrown.png"),
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_gray.png"),
                        new ResourceLocation("minecraft", "textures/entity/horse/horse_white.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarHorse.description"
        ));
        // The lambda returns false for a state of any other type; otherwise it advances one step
        // and reports whether steps remain, for example true after step 24 and false after step
        // 25.
        FamiliarEffectRegistration.registerEffectProcessor("horseSummon", (player, state) -> {
            if (!(state instanceof HorseSummonState)) return false;
            processHorseSummon(player, (HorseSummonState) state);
            return !((HorseSummonState) state).isComplete();
        });
    }

    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BOND_WITH_WILD_TARGET, currentInt = 0, targetString = BOND_WITH_WILD_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void bondWithTheWild(final AnimalTameEvent event) {
        // Only horse tames count toward the quest; every other tamed animal is ignored.
        if (!(event.getAnimal() instanceof Horse)) {
            return;
        }

        Player player = event.getTamer();
        // Stops here when the shared quest pre-checks fail for this player and quest.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Adds 1 toward a target of 1; the feedback below runs only when the tracker reports that
        // progress changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, BOND_WITH_WILD_TARGET, 1);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // The server level lookup can yield null, in which case progress is still recorded but
            // no particles, sound or hint message appear.
            if (level != null) {
                EffectCreationFactory.spawnParticlesAtEntity(event.getAnimal(), ParticleTypes.f_123750_, 10);
                EffectCreationFactory.createParticleRing(level, event.getAnimal().m_20182_().m_82520_(0, HEIGHT_OFFSET, 0),
                        ParticleTypes.f_123749_, 1.2f, 12, 0.5);
                level.m_6263_(null, event.getAnimal().m_20185_(), event.getAnimal().m_20186_(), event.getAnimal().m_20189_(),
                        SoundEvents.f_11971_, SoundSource.NEUTRAL, 0.7f, 1.2f);
                MethodCreationFactory.displayPlayerMessage(player, "You've bonded with a horse. Now offer it an apple to complete the ritual.", net.minecraft.ChatFormatting.GOLD);
            }
        }
    }

    /**
     * Second quest stage, triggered by right-clicking a horse; it does nothing until the taming
     * stage has stored progress.
     */
    @SubscribeEvent
    public static void onHorseAppleInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        if (!(event.getTarget() instanceof Horse targetHorse)) {
            return;
        }
        // Progress below 1 means no horse has been tamed for this quest yet.
        int progress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
        if (progress < 1) {
            return;
        }

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Any other held item leaves the event untouched.
        if (heldItem.m_41720_() != Items.f_42410_) {
            return;
        }
        // The item is consumed before the following check runs, so it is spent even when that
        // check skips the ritual horse.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, targetHorse.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123748_, 15);
            EffectCreationFactory.createParticleRing(level, targetHorse.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123782_, 1.5f, 16, 0.2);
            level.m_6263_(null, targetHorse.m_20185_(), targetHorse.m_20186_(), targetHorse.m_20189_(),
                    SoundEvents.f_11976_, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }

        // Only an unridden horse is turned into the ritual horse
        if (!targetHorse.m_20160_()) {
            // The level is fetched again; if it is null, no ritual horse is created.
            level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, targetHorse.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123750_, 15);
                // A fresh horse is created at the clicked horse's position instead of reusing that
                // horse. It is set up, added to the world and then passed with target 1 to the
                // ritual helper, which receives the quest name, familiar id and custom message.
                Horse ritualHorse = EntityType.f_20457_.m_20615_(player.f_19853_);
                if (ritualHorse != null) {
                    ritualHorse.m_6034_(targetHorse.m_20185_(), targetHorse.m_20186_(), targetHorse.m_20189_());
                    ritualHorse.m_30651_(true);
                    ritualHorse.m_30586_(player.m_142081_());
                    player.f_19853_.m_7967_(ritualHorse);
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, ritualHorse,
                            QUEST_NAME, BOND_WITH_WILD_TARGET, "RitualHorse", FAMILIAR_ID,
                            ParticleTypes.f_123750_, SoundEvents.f_11971_, CUSTOM_MESSAGE);
                }
            }
        }
    }

    /**
     * Hotkey ability: it dismisses any earlier steed and then starts the timed summon sequence at
     * a raycast position.
     */
    @AbilityCategory(value = "hotkey", cooldown = SUMMON_STEED_COOLDOWN)
    @LinkedAbilities(primed = "applyBoundHoovesEffect")
    @AbilityFormat(targetString = SUMMON_STEED_STRING, color = SUMMON_STEED_COLOR, targetInt = SUMMON_STEED_DISPLAY, stringFirst = false)
    public static void boundHooves(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "boundHooves")) {
            return;
        }

        // Per-player tag, for example "summoned_steed_" followed by the UUID. onHorseInteract
        // builds the same string, so both formats must match.
        String horseTag = "summoned_steed_" + player.m_142081_();
        if (MethodCreationFactory.playerHasTaggedEntity(player, EntityType.f_20457_, horseTag)) {
            // Searches every level reached through the server, not only the caster's level, and
            // discards each horse whose tags contain horseTag.
            if (player.m_20194_() != null) {
                player.m_20194_().m_129785_().forEach(serverLevel ->
                        serverLevel.m_143280_(EntityType.f_20457_, entity -> entity.m_19880_().contains(horseTag))
                                .forEach(entity -> entity.m_142687_(Entity.RemovalReason.DISCARDED)));
            }
            MethodCreationFactory.displayPlayerMessage(player, "Your previous steed has been dismissed.", net.minecraft.ChatFormatting.GOLD);
        }
        // Spawn point found by a 15-block raycast, with a 5-block fallback distance and a 0.5
        // height offset.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleRing(level, spawnPos, ParticleTypes.f_123796_, DUST_RING_RADIUS, DUST_PARTICLE_COUNT, 0.1);
            MethodCreationFactory.playSound(player, SoundEvents.f_11971_, 0.5f, 1.0f);
        }
        // The name becomes the player's display name plus "'s Horse"; processHorseSummon later
        // applies it to the spawned horse.
        String horseName = player.m_7755_().getString() + "'s Horse";
        startHorseSummonSequence(player, spawnPos, SUMMON_DURATION, NEIGH_VOLUME, (float) NEIGH_VOLUME,
                DUST_RING_RADIUS, DUST_PARTICLE_COUNT, horseName, horseTag);
    }

    /**
     * Passive effect checked on each tick; it keeps Bound Hooves in line with the boundHooves
     * cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack" + ":bound_hooves", ticking = true)
    @AbilityFormat(targetString = SUMMON_STEED_STRING, color = SUMMON_STEED_COLOR)
    public static void applyBoundHoovesEffect(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "boundHooves")) {
            return;
        }
        // The rest of the method runs only on ticks where the 20-tick throttle allows it.
        if (!MethodCreationFactory.shouldProcessTick(player, 20)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "boundHooves");
        boolean hasEffect = player.m_21023_(BOUND_HOOVES.get());

        // Of the four cooldown/effect combinations, only two act. Off cooldown without the effect,
        // it applies an effect lasting Integer.MAX_VALUE ticks. On cooldown with the effect, it
        // removes it. The other two leave things as they are, so the effect is never stacked or
        // reapplied.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, BOUND_HOOVES.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BOUND_HOOVES.get());
        }
    }

    /**
     * Creates the caster's activeEffects map on first use. Putting under "horseSummon" replaces
     * any running summon, so casting again mid-sequence restarts from step 0.
     */
    public static void startHorseSummonSequence(Player player, Vec3 spawnPos, int duration,
                                                float neighVolume, float finalNeighVolume, float dustRingRadius, int dustParticleCount,
                                                String horseName, String horseTag) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }
        HorseSummonState summonState = new HorseSummonState(spawnPos, duration, player,
                neighVolume, finalNeighVolume, dustRingRadius, dustParticleCount, horseName, horseTag);
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("horseSummon", summonState);
    }

    /**
     * Progress record for one summon: currentStep and horseSpawned change as it runs, and every
     * other field is fixed at creation.
     */
    public static class HorseSummonState {
        public int currentStep = 0;
        public final Vec3 spawnPos;
        public final int totalSteps;
        public final Player caster;
        public boolean horseSpawned = false;
        public final float neighVolume;
        public final float finalNeighVolume;
        public final float dustRingRadius;
        public final int dustParticleCount;
        public final String horseName;
        public final String horseTag;

        public HorseSummonState(Vec3 spawnPos, int totalSteps, Player caster,
                                float neighVolume, float finalNeighVolume, float dustRingRadius, int dustParticleCount,
                                String horseName, String horseTag) {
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
         * With totalSteps 25, this becomes true on the 25th call to processHorseSummon.
         */
        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }
    }

    /**
     * Performs one step of the summon sequence. It casts the player's level to ServerLevel, so it
     * must only be called on the server, and it increments before testing, so the first call sees
     * step 1.
     */
    static void processHorseSummon(Player player, HorseSummonState state) {
        ServerLevel level = (ServerLevel) player.f_19853_;
        state.incrementStep();

        // The milestones use SUMMON_DURATION rather than state.totalSteps, so a different duration
        // passed to startHorseSummonSequence changes only when the sequence ends.
        if (state.currentStep == 1) {
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123796_, 15);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11971_, SoundSource.NEUTRAL, state.neighVolume * 0.5f, 0.8f);
        } else if (state.currentStep == SUMMON_DURATION / 5) {
            EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123796_,
                    state.dustRingRadius * 0.7f, state.dustParticleCount, 0.1);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.5f, 1.0f);
        } else if (state.currentStep == SUMMON_DURATION * 2 / 5) {
            // Draws three shrinking rings with radii 2.0, 1.7 and 1.4 when dustRingRadius is 2.0.
            for (int i = 0; i < 3; i++) {
                EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123762_,
                        state.dustRingRadius - (i * 0.3f), 12, 0.05);
            }
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11977_, SoundSource.NEUTRAL, 0.8f, 1.0f);
        } else if (state.currentStep == SUMMON_DURATION * 3 / 5) {
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos, ParticleTypes.f_123755_, 20);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11971_, SoundSource.NEUTRAL, state.neighVolume, 1.0f);
        } else if (state.currentStep == SUMMON_DURATION * 4 / 5 && !state.horseSpawned) {
            EffectCreationFactory.createParticleExplosion(level, state.spawnPos.m_82520_(0, 1, 0), ParticleTypes.f_123796_, 30);
            level.m_6263_(null, state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_,
                    SoundEvents.f_11971_, SoundSource.NEUTRAL, state.finalNeighVolume, 1.0f);
            // If creation returns null, horseSpawned stays false, so the trailing rings are
            // skipped and the sequence simply ends at step 25.
            Horse horse = (Horse) EntityType.f_20457_.m_20615_(level);
            if (horse != null) {
                horse.m_6034_(state.spawnPos.f_82479_, state.spawnPos.f_82480_, state.spawnPos.f_82481_);
                horse.m_30651_(true);
                horse.m_30586_(player.m_142081_());
                horse.m_6593_(new TextComponent(state.horseName));
                // This tag is what boundHooves and onHorseInteract use to find and discard the
                // steed.
                horse.m_20049_(state.horseTag);
                horse.m_5853_(null);
                level.m_7967_(horse);
                MethodCreationFactory.displayPlayerMessage(player, SUCCESS_MESSAGE, net.minecraft.ChatFormatting.GOLD);
                state.horseSpawned = true;
            }
        } else if (state.currentStep > SUMMON_DURATION * 4 / 5 && state.horseSpawned) {
            // After the spawn, steps 22 and 24 draw a small ring; odd steps draw nothing.
            if (state.currentStep % 2 == 0) {
                EffectCreationFactory.createParticleRing(level, state.spawnPos, ParticleTypes.f_123796_, 0.8f, 5, 0.5);
            }
        }
        // Removes the finished state from the per-player map; the effect processor also returns
        // false on this same step.
        if (state.isComplete()) {
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("horseSummon");
        }
    }

    /**
     * Runs only on the server. Sneak-right-clicking a horse that carries this player's summon tag
     * discards it, then cancels the event with SUCCESS so the normal horse interaction does not
     * follow.
     */
    @SubscribeEvent
    public static void onHorseInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (MethodCreationFactory.isClientSide(player)) {
            return;
        }

        if (MethodCreationFactory.isPlayerSneaking(player) && event.getTarget() instanceof Horse horse) {
            String horseTag = "summoned_steed_" + player.m_142081_();
            // Tags are keyed by UUID, so a player can only dismiss their own summoned steed.
            if (horse.m_19880_().contains(horseTag)) {
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    EffectCreationFactory.createParticleExplosion(level, horse.m_20182_(), ParticleTypes.f_123796_, 20);
                    MethodCreationFactory.playSound(player, SoundEvents.f_11975_, 0.5f, 1.2f);
                }
                MethodCreationFactory.displayPlayerMessage(player, DISMISS_MESSAGE, net.minecraft.ChatFormatting.GOLD);
                horse.m_142687_(Entity.RemovalReason.DISCARDED);
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
            }
        }
    }
}
