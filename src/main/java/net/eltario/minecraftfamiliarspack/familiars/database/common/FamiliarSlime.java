/*
 * Registers the slime familiar and its slime_regeneration effect, and installs a processor that
 * drives a queued absorption state. Every CHECK_INTERVAL ticks, the gathering quest counts nearby
 * non-magma-cube slimes and writes that count as progress. Once the target is met, one slime is
 * handed to the ritual helper. If a RitualSlime is then recorded, a SlimeAbsorptionState is stored
 * in the shared activeEffects map, and on its 40th processor call it discards the remaining
 * slimes. A separate hurt handler spawns helper minions around the player, on a cooldown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.common.SlimeRegenerationEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.SlimeMinionEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

/**
 * Forge wires slimeGathering and onFamiliarSlimeDamage to the game event bus through this
 * annotation.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSlime {

    public static void register() {
        IEventBus familiarModBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The familiar definition is posted on the mod event bus; 32f and 28 are passed through as
        // they stand.
        familiarModBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_slime"),
                ModEntityTypes.FAMILIAR_SLIME_ENTITY,
                "Ooze, the one with all",
                FamiliarRarity.COMMON,
                32f,
                28,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_slime.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarSlime.description"));
        // The processor returns true while the stored absorption is still running. It returns
        // false once the state completes, or at once when the stored object is not a
        // SlimeAbsorptionState.
        FamiliarEffectRegistration.registerEffectProcessor("slimeAbsorption",
                (player, state) -> {
                    if (!(state instanceof SlimeAbsorptionState))
                        return false;
                    processSlimeAbsorption(player, (SlimeAbsorptionState) state);
                    // Read after processing, so the call that completes the state already returns
                    // false.
                    return !((SlimeAbsorptionState) state).isComplete();
                });
    }

    public static final RegistryObject<MobEffect> SLIME_REGENERATION = ModEffects.MOB_EFFECTS.register("slime_regeneration",
            () -> new SlimeRegenerationEffect(MobEffectCategory.BENEFICIAL, 0x00FF00,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/slime_regeneration.png"),
                    0x00FF00));

    //
    // === QUESTS CONFIGURATION ===
    //

    // Strings
    private static final String SLIME_GATHERING_STRING = "Slimes in Radius";

    // Colors
    private static final int QUEST_COLOR = 0x00FF00;

    // Config Values
    private static final int SLIME_GATHERING_TARGET = 5;
    private static final String QUEST_NAME = "slimeGathering";

    //
    // === RITUALS CONFIGURATION ===
    //

    // IDs
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_slime");

    // Custom Message
    private static final String CUSTOM_MESSAGE = "{Name} has become one with you!";

    // Detection and Parameters
    private static final double SLIME_DETECTION_RADIUS = 2.0;
    /**
     * The interval handed to processTickEveryIntervalPhaseEnd, which decides on which end-phase
     * ticks the slime scan runs.
     */
    private static final int CHECK_INTERVAL = 20;

    // Particles and Sound config
    private static final int SLIME_PARTICLE_COUNT = 5;
    private static final float SLIME_PARTICLE_SPREAD = 0.2f;
    private static final float SLIME_PARTICLE_SPEED = 0.01f;
    private static final int TRANSFORM_PARTICLE_COUNT = 10;
    private static final float TRANSFORM_PARTICLE_SPREAD = 0.3f;
    private static final float TRANSFORM_PARTICLE_SPEED = 0.05f;
    /**
     * processSlimeAbsorption compares its counter with this value by equality, so the absorption
     * fires exactly once, on the 40th call after the state is stored.
     */
    private static final int ABSORPTION_WAIT_TICKS = 40;
    private static final int ABSORPTION_PARTICLE_COUNT = 5;
    private static final float ABSORPTION_SOUND_VOLUME = 0.5f;
    private static final float ABSORPTION_SOUND_PITCH = 1.2f;
    private static final float FINAL_SOUND_VOLUME = 0.8f;
    private static final float FINAL_SOUND_PITCH = 0.9f;
    private static final int FINAL_PARTICLE_COUNT = 10;

    //
    // === ABILITY CONFIGURATION ===
    //

    // Strings
    private static final String SLIME_REGEN_STRING = "Regeneration I";

    // Colors
    private static final int SLIME_REGEN_COLOR = 0x00FF00;

    // Config Values
    private static final int HELPER_SLIME_COUNT = 3;
    /**
     * Radius of the circle the helper slimes spawn on around the player.
     */
    private static final double SPAWN_RADIUS = 1.5;
    /**
     * 200 ticks, which is ten seconds at the standard 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 200;
    /**
     * The same key gates the ability checks and names the cooldown entry.
     */
    private static final String ABILITY_ID = "slimeRegeneration";

    // Effect Config
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_EFFECTS = true;

    // Particle Config
    private static final int SPAWN_PARTICLE_COUNT = 15;

    // Sound Config
    private static final float SPAWN_SOUND_VOLUME = 0.6f;
    private static final float SPAWN_SOUND_PITCH = 1.2f;

    @QuestCategory(
            value = "multiQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(
            targetInt = SLIME_GATHERING_TARGET,
            currentInt = 0,
            targetString = SLIME_GATHERING_STRING
    )
    @SubscribeEvent
    public static void slimeGathering(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // This overload also takes the tick event, and runs before the phase filter.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }

        // Player ticks fire in both START and END phases; handling END only keeps the scan from
        // running twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, CHECK_INTERVAL)) {
            return;
        }

        // In Minecraft MagmaCube extends Slime, so the class search returns magma cubes too; the
        // filter removes them from both the count and the ritual candidates.
        List<Slime> nearbySlimes = MethodCreationFactory.findNearbyEntities(player,
                        Slime.class, SLIME_DETECTION_RADIUS)
                .stream()
                .filter(slime -> !(slime instanceof MagmaCube))
                .collect(Collectors.toList());

        int slimeCount = nearbySlimes.size();
        if (slimeCount > 0) {
            // The count replaces the stored value instead of adding to it, so progress reflects
            // the slimes present at that moment. For example, 3 slimes write 3, and a later scan
            // finding 5 writes 5. An empty scan skips the write and keeps the last value.
            FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(player, QUEST_NAME, slimeCount);
        }

        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        // Slimes must also be present in this scan, because the ritual transforms one of them;
        // progress met earlier with no slimes in range does nothing.
        if (progress >= SLIME_GATHERING_TARGET && !nearbySlimes.isEmpty()) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) {
                return;
            }

            // The copy is taken before nearbySlimes is handed to the ritual helper, so the
            // absorption sequence gets its own list.
            List<Slime> slimesToRemove = new ArrayList<>(nearbySlimes);

            // The predicate slime -> true adds no restriction, so any of the found slimes may be
            // chosen for the transformation.
            RitualCreationUtil.checkProgressAndTransformClosestEntity(
                    player,
                    QUEST_NAME,
                    SLIME_GATHERING_TARGET,
                    nearbySlimes,
                    slime -> true,
                    "RitualSlime",
                    FAMILIAR_ID,
                    ParticleTypes.f_123753_,
                    SoundEvents.f_12388_,
                    CUSTOM_MESSAGE
            );

            // The ritual entity is looked up by the UUID recorded for this player, and the
            // absorption is queued only when both the UUID and the entity are found.
            UUID ritualEntityUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualSlime");
            if (ritualEntityUUID != null) {
                Entity ritualEntity = findRitualEntity(player.f_19853_, ritualEntityUUID);
                if (ritualEntity != null) {
                    startSlimeAbsorptionSequence(player, ritualEntity, slimesToRemove);
                }
            }
        }
    }


    /**
     * Returns the entity with the UUID. On a server level it is looked up directly; otherwise the
     * first match inside a 1000-block box centred on the world origin is returned, or null.
     */
    private static Entity findRitualEntity(Level level, UUID entityUUID) {
        if (level instanceof ServerLevel serverLevel) {
            return serverLevel.m_8791_(entityUUID);
        }
        AABB searchBox = AABB.m_165882_(new Vec3(0, 0, 0), 1000.0, 1000.0, 1000.0);
        for (Entity entity : level.m_6249_(null, searchBox, e -> e.m_142081_().equals(entityUUID))) {
            return entity;
        }
        return null;
    }

    /**
     * Creates the player's entry in the shared activeEffects map on first use. Storing under the
     * fixed key slimeAbsorption replaces any sequence already pending for this player, which
     * restarts its 40-call wait.
     */
    public static void startSlimeAbsorptionSequence(Player player, Entity ritualSlime, List<Slime> slimesToRemove) {
        UUID playerUUID = player.m_142081_();
        if (!FamiliarEffectRegistration.activeEffects.containsKey(playerUUID)) {
            FamiliarEffectRegistration.activeEffects.put(playerUUID, new HashMap<>());
        }
        SlimeAbsorptionState absorptionState =
                new SlimeAbsorptionState(player, ritualSlime, slimesToRemove, ABSORPTION_WAIT_TICKS);
        FamiliarEffectRegistration.activeEffects.get(playerUUID).put("slimeAbsorption", absorptionState);
    }

    /**
     * Mutable per-player progress for one absorption. processSlimeAbsorption increments
     * tickCounter and sets completed; the registered processor reads isComplete to report whether
     * to keep going.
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
            // The list is copied, so later changes to the caller's list do not alter which slimes
            // are absorbed.
            this.slimesToRemove = new ArrayList<>(slimesToRemove);
            this.waitTicks = waitTicks;
        }

        public boolean isComplete() {
            return completed;
        }
    }

    /**
     * Casts the player's level to ServerLevel, so it must only be called with a server-side
     * player; any other level throws ClassCastException.
     */
    static void processSlimeAbsorption(Player player, SlimeAbsorptionState state) {
        state.tickCounter++;
        ServerLevel level = (ServerLevel) player.f_19853_;
        // An equality test rather than >=, so the absorption body runs only on the 40th call.
        if (state.tickCounter == state.waitTicks) {
            // Skips null entries, slimes failing m_6084_, the ritual entity itself, and any slime
            // whose persistent data passes m_128441_ for RitualEntity, so the new familiar is
            // never absorbed.
            List<Slime> slimesToAbsorb = state.slimesToRemove.stream()
                    .filter(slime -> slime != null && slime.m_6084_() && !slime.equals(state.ritualSlime)
                            && !slime.getPersistentData().m_128441_("RitualEntity"))
                    .collect(Collectors.toList());

            for (Slime slime : slimesToAbsorb) {
                // Each particle line runs from the slime, raised by half its m_20206_, to one
                // block above the player.
                EffectCreationFactory.createParticleLine(level,
                        slime.m_20182_().m_82520_(0, slime.m_20206_() / 2, 0),
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123753_, ABSORPTION_PARTICLE_COUNT);

                level.m_6263_(null, slime.m_20185_(), slime.m_20186_(), slime.m_20189_(),
                        SoundEvents.f_12470_, SoundSource.NEUTRAL,
                        ABSORPTION_SOUND_VOLUME, ABSORPTION_SOUND_PITCH);

                // Removed with reason DISCARDED, so the slimes vanish without the usual death
                // handling.
                slime.m_142687_(Entity.RemovalReason.DISCARDED);
            }

            // The final sound and burst play only if at least one slime was absorbed, but
            // completed is set either way, so an empty list still ends the sequence.
            if (!slimesToAbsorb.isEmpty()) {
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12388_, SoundSource.NEUTRAL,
                        FINAL_SOUND_VOLUME, FINAL_SOUND_PITCH);

                EffectCreationFactory.createParticleExplosion(level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123753_, FINAL_PARTICLE_COUNT);
            }
            state.completed = true;
        }
        if (state.isComplete()) {
            // Removing the entry clears the player's slot, and the processor returns false on this
            // same call.
            FamiliarEffectRegistration.activeEffects.get(player.m_142081_()).remove("slimeAbsorption");
        }
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:slime_regeneration"
    )
    @AbilityFormat(
            targetString = SLIME_REGEN_STRING,
            color = SLIME_REGEN_COLOR
    )
    public static void slimeRegeneration(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) {
            return;
        }
    }

    /**
     * HIGHEST priority makes this listener run before normal-priority listeners of
     * LivingHurtEvent.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFamiliarSlimeDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player))
            return;

        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        // Only players whose active familiar is familiar_slime go on; a null id also returns.
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID))
            return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID))
            return;

        if (CooldownFactory.isOnCooldown(player, ABILITY_ID))
            return;

        // The cooldown is set before the existing-helper test, so a hit while helpers are already
        // within 10 blocks still starts the 200-tick cooldown.
        CooldownFactory.setCooldown(player, ABILITY_ID, COOLDOWN_TICKS);

        List<SlimeMinionEntity> existingHelpers = MethodCreationFactory.findNearbyEntities(
                player, SlimeMinionEntity.class, 10.0);

        if (!existingHelpers.isEmpty()) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null)
            return;

        // Spread the helpers evenly on a circle around the player
        for (int i = 0; i < HELPER_SLIME_COUNT; i++) {
            // Angles are evenly spaced around the circle. With 3 helpers they are 0, 2π/3 and
            // 4π/3, giving offsets of about (1.5, 0), (-0.75, 1.30) and (-0.75, -1.30), each
            // spawned 0.1 above the player.
            double angle = i * (2 * Math.PI / HELPER_SLIME_COUNT);
            double offsetX = Math.cos(angle) * SPAWN_RADIUS;
            double offsetZ = Math.sin(angle) * SPAWN_RADIUS;

            Vec3 spawnPos = player.m_20182_().m_82520_(offsetX, 0.1, offsetZ);

            EntityType<SlimeMinionEntity> entityType = ModEntityTypes.SLIME_MINION_ENTITY.get();
            SlimeMinionEntity helperSlime = MethodCreationFactory.spawnEntity(entityType, serverLevel, spawnPos);

            // spawnEntity may return null, so the owner and particles are applied only to helpers
            // that actually spawned.
            if (helperSlime != null) {
                helperSlime.setOwner(player);

                EffectCreationFactory.createParticleExplosion(serverLevel,
                        helperSlime.m_20182_().m_82520_(0, 0.2, 0),
                        ParticleTypes.f_123753_, SPAWN_PARTICLE_COUNT);
            }
        }

        // Played once after the loop, whether or not any helper spawned.
        MethodCreationFactory.playSound(player,
                SoundEvents.f_12387_,
                SPAWN_SOUND_VOLUME,
                SPAWN_SOUND_PITCH);
    }
}
