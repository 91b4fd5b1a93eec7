/*
 * Defines the Ooze slime familiar, its unlock quest and a delayed absorption step that follows the
 * ritual. Every CHECK_INTERVAL ticks, slimeGathering collects the non-magma slimes near the player
 * and sets quest progress to their count. When the target is reached, it runs the "RitualSlime"
 * transformation and stores a SlimeAbsorptionState in FamiliarSequenceProcessor.activeSequences
 * under the player's UUID and the key "slimeAbsorption". The sequence callback registered in
 * register() then calls processSlimeAbsorption once per processing step. On the step where the
 * counter reaches ABSORPTION_WAIT_TICKS, it discards the other slimes that were collected and
 * removes the state.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.SlimeRegenerationEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack" + ":familiar_slime",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSlime {
    /**
     * Must run before any absorption state is processed, because the "slimeAbsorption" callback
     * registered here is what advances SlimeAbsorptionState.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID, ModEntityTypes.FAMILIAR_SLIME_ENTITY,
                "Ooze, the one with all",
                FamiliarRarity.COMMON,
                32f, 28, "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_slime.png")),
                "familiar" + "." + "familiarsminecraftpack" + ".FamiliarSlime" + "." + "description"
        ));

        // Register the slimeAbsorption sequence processor
        FamiliarSequenceProcessor.registerSequence("slimeAbsorption", (player, state) -> {
            if (!(state instanceof SlimeAbsorptionState slimeState)) {
                return false; // Sequence not applicable, remove it
            }

            // The state is advanced before completion is read, so the step that sets completed
            // also makes the callback return false.
            processSlimeAbsorption(player, slimeState);

            return !slimeState.isComplete(); // Remove when complete
        });
    }

    public static final RegistryObject<MobEffect> SLIME_REGENERATION = ModEffects.MOB_EFFECTS.register("slime_regeneration",
            () -> new SlimeRegenerationEffect(MobEffectCategory.BENEFICIAL, FamiliarSlime.ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/slime_regeneration.png"), FamiliarSlime.ABILITY_COLOR));

    /* METADATA */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_slime");

    /* CONSTS */
    private static final String QUEST_NAME = "slimeGathering";
    /**
     * Used in the annotation and as the ritual threshold: five slimes, not counting magma cubes.
     */
    private static final int SLIME_GATHERING_TARGET = 5;
    private static final String SLIME_GATHERING_STRING = "Slimes";
    private static final int QUEST_COLOR = 0x00FF00;
    private static final String CUSTOM_MESSAGE = "{Name} has become one with you!";
    /**
     * A small radius, so the slimes must be within 2 blocks at the moment of a check to be
     * counted.
     */
    private static final double SLIME_DETECTION_RADIUS = 2.0;
    private static final int CHECK_INTERVAL = 20;
    private static final int ABILITY_COLOR = 0x00FF00;
    /**
     * processSlimeAbsorption compares its per-call counter with this value, so absorption happens
     * on the 40th call after the state is stored.
     */
    private static final int ABSORPTION_WAIT_TICKS = 40;
    private static final int ABSORPTION_PARTICLE_COUNT = 5;
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * State class for slime absorption sequences
     */
    public static class SlimeAbsorptionState {
        public int tickCounter = 0;
        public final Player player;
        public final Entity ritualSlime;
        public final List<Slime> slimesToRemove;
        public final int waitTicks;
        public boolean completed = false;

        public SlimeAbsorptionState(Player player, Entity ritualSlime, List<Slime> slimesToRemove, int waitTicks) {
            this.player = player;
            this.ritualSlime = ritualSlime;
            // Copies the list so that later changes to the caller's list do not change which
            // slimes are absorbed.
            this.slimesToRemove = new ArrayList<>(slimesToRemove);
            this.waitTicks = waitTicks;
        }

        public boolean isComplete() {
            return completed;
        }
    }

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "radiusQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SLIME_GATHERING_TARGET, currentInt = 0, targetString = SLIME_GATHERING_STRING)
    @SubscribeEvent
    public static void slimeGathering(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // This overload also receives the tick event, unlike the interaction quest, so the gate
        // can take the tick into account.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;

        // Everything below runs only on ticks accepted by the CHECK_INTERVAL filter, which bounds
        // the entity search cost.
        if (!MethodCreationFactory.processTickEveryInterval(event, CHECK_INTERVAL)) {
            return;
        }

        // MagmaCube extends Slime, so it is filtered out here and neither counts toward the quest
        // nor gets absorbed.
        List<Slime> nearbySlimes = MethodCreationFactory.findNearbyEntities(player, Slime.class, SLIME_DETECTION_RADIUS).stream()
                .filter(slime -> !(slime instanceof MagmaCube))
                .collect(Collectors.toList());
        int slimeCount = nearbySlimes.size();

        if (slimeCount > 0) {
            // Sets progress from the present count instead of adding a step of 1; for example, 3
            // slimes in range passes 3.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(player, QUEST_NAME, slimeCount);
            if (progressUpdated) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_123753_, 8);
                }
            }
        }

        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Needs a slime still in range at this check, since the ritual turns one of the nearby
        // slimes into the ritual entity.
        if (progress >= SLIME_GATHERING_TARGET && !nearbySlimes.isEmpty()) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;

            // Taken before the ritual call, so whatever that call does to the contents of
            // nearbySlimes, the absorption list still holds every slime found at this check.
            List<Slime> slimesToRemove = new ArrayList<>(nearbySlimes);

            RitualCreationUtil.checkProgressAndTransformClosestEntity(player, QUEST_NAME, SLIME_GATHERING_TARGET, nearbySlimes, slime -> true, "RitualSlime", FAMILIAR_ID, ParticleTypes.f_123753_, SoundEvents.f_12388_, CUSTOM_MESSAGE);

            // A null UUID means no ritual slime is recorded for this player, so no absorption is
            // scheduled.
            UUID ritualEntityUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualSlime");
            if (ritualEntityUUID != null) {
                Entity ritualEntity = findRitualEntity(player.f_19853_, ritualEntityUUID);
                if (ritualEntity != null) {
                    // Runs on every qualifying check while these conditions hold; each call
                    // replaces the stored state, which restarts its 40-call count.
                    startSlimeAbsorptionSequence(player, ritualEntity, slimesToRemove);
                }
            }
        }
    }

    private static Entity findRitualEntity(Level level, UUID entityUUID) {
        // On the server the entity is looked up by UUID wherever it is loaded; otherwise searches a
        // box of size 1000 on each axis centred on the origin and returns the first match, or null.
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(entityUUID);
        }
        for (Entity entity : level.m_6249_(null,
                AABB.m_165882_(new Vec3(0, 0, 0), 1000, 1000, 1000),
                e -> e.m_142081_().equals(entityUUID))) {
            return entity;
        }
        return null;
    }

    /**
     * Creates the player's inner map on first use; the single "slimeAbsorption" key means each
     * player has at most one pending absorption.
     */
    public static void startSlimeAbsorptionSequence(Player player, Entity ritualSlime, List<Slime> slimesToRemove) {
        UUID playerUUID = player.m_142081_();

        if (!FamiliarSequenceProcessor.activeSequences.containsKey(playerUUID)) {
            FamiliarSequenceProcessor.activeSequences.put(playerUUID, new HashMap<>());
        }

        SlimeAbsorptionState state = new SlimeAbsorptionState(player, ritualSlime, slimesToRemove, ABSORPTION_WAIT_TICKS);
        FamiliarSequenceProcessor.activeSequences.get(playerUUID).put("slimeAbsorption", state);
    }

    static void processSlimeAbsorption(Player player, SlimeAbsorptionState state) {
        state.tickCounter++;
        // The cast requires a server-side player; on any other level it throws a
        // ClassCastException.
        ServerLevel level = (ServerLevel) player.f_19853_;

        // Calls 1 through 39 only advance the counter; the 40th call does all the work. Equality
        // is used, so the block cannot run twice for the same state.
        if (state.tickCounter == state.waitTicks) {
            // Excludes the ritual slime itself and any slime tagged "RitualEntity", so the newly
            // transformed familiar is never discarded along with the others.
            List<Slime> slimesToAbsorb = state.slimesToRemove.stream()
                    .filter(slime -> slime != null && slime.m_6084_() &&
                            !slime.equals(state.ritualSlime) &&
                            !slime.getPersistentData().m_128441_("RitualEntity"))
                    .collect(Collectors.toList());

            for (Slime slime : slimesToAbsorb) {
                EffectCreationFactory.createParticleLine(level,
                        slime.m_20182_().m_82520_(0.0D, slime.m_20206_() / 2.0F, 0.0D),
                        player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        ParticleTypes.f_123753_, ABSORPTION_PARTICLE_COUNT);

                // A particle line is drawn from each slime toward the player before that slime is
                // discarded, while it is still in the level.
                slime.m_142687_(Entity.RemovalReason.DISCARDED);
            }

            // The burst at the player appears only when at least one slime was absorbed.
            if (!slimesToAbsorb.isEmpty()) {
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123753_, 8);
            }

            state.completed = true;
        }

        if (state.isComplete()) {
            // Assumes the player's inner map still exists; the callback in register() also returns
            // false for a completed state, so the entry is dropped by both paths.
            FamiliarSequenceProcessor.activeSequences.get(player.m_142081_()).remove("slimeAbsorption");
        }
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack" + ":slime_regeneration", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void slimeRegeneration(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "slimeRegeneration")) return;

        // Same pattern as the other potion abilities: Integer.MAX_VALUE with the amplifier shared
        // by the annotation.
        EffectCreationFactory.applyPotionEffect(player, SLIME_REGENERATION.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
