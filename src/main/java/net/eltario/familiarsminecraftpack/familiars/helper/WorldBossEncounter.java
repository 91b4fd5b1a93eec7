/*
 * Turns a nearby mob, or a mount with its rider, into a temporary boss when a player who passes a
 * quest check throws a matching item near it, then tracks that encounter until it ends. A
 * checkFor...Activation call scans candidates through a caller-supplied finder and activates the
 * first one with a qualifying thrown item near it. Activation raises max health, tags the entities
 * and records the encounter in static maps keyed by entity UUID, with boss bars stored per entity.
 * Repeated process...Encounter calls for a player refresh bars and viewers, revert on flee and
 * drop ended encounters, and handleEntityDeath clears state when a tracked entity dies.
 */
package net.eltario.familiarsminecraftpack.familiars.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;

/**
 * Only static state and static methods; every caller in the server shares the same three maps
 * below.
 */
public class WorldBossEncounter {

    // Health phase configuration
    public static class HealthPhase {
        public final float healthThreshold;  // Percentage (0.0-1.0)
        public final BossEvent.BossBarColor color;
        public final String nameSuffix;  // Optional suffix to add to boss name
        
        /**
         * Values are stored as given: the threshold is not checked against 0.0-1.0, and a null
         * suffix means the bar keeps its current name while this phase is active.
         */
        public HealthPhase(float healthThreshold, BossEvent.BossBarColor color, String nameSuffix) {
            this.healthThreshold = healthThreshold;
            this.color = color;
            this.nameSuffix = nameSuffix;
        }
    }
    
    // Boss bar configuration with phases
    public static class BossBarConfig {
        public final String baseName;
        public final BossEvent.BossBarColor baseColor;
        /**
         * The constructor makes its own copy and sorts it from high to low threshold, and
         * updateBossBarWithPhases relies on that order so that the last match is the lowest
         * threshold still at or above the health fraction.
         */
        public final List<HealthPhase> phases;
        
        /**
         * The constructor is private, so configs come only from Builder.build; copying the list
         * means phases added to the builder later do not change a config that is already built.
         */
        private BossBarConfig(Builder builder) {
            this.baseName = builder.baseName;
            this.baseColor = builder.baseColor;
            this.phases = new ArrayList<>(builder.phases);
            // Sort phases by health threshold descending (high to low)
            this.phases.sort((a, b) -> Float.compare(b.healthThreshold, a.healthThreshold));
        }
        
        public static class Builder {
            private final String baseName;
            /**
             * RED is used whenever baseColor is never called.
             */
            private BossEvent.BossBarColor baseColor = BossEvent.BossBarColor.RED;
            private final List<HealthPhase> phases = new ArrayList<>();
            
            public Builder(String baseName) {
                this.baseName = baseName;
            }
            
            public Builder baseColor(BossEvent.BossBarColor color) {
                this.baseColor = color;
                return this;
            }
            
            /**
             * Phases keep insertion order here and are only sorted in the config constructor.
             * List.sort is stable, so with two phases at the same threshold the one added later
             * comes last and wins in the phase loop.
             */
            public Builder addPhase(float healthPercent, BossEvent.BossBarColor color, String nameSuffix) {
                phases.add(new HealthPhase(healthPercent, color, nameSuffix));
                return this;
            }
            
            /**
             * Each call creates a new config from the builder's current state, so one builder can
             * produce several configs.
             */
            public BossBarConfig build() {
                return new BossBarConfig(this);
            }
        }
    }
    
    /**
     * One running single-boss encounter, stored in activeSingleEncounters under bossUUID;
     * playerUUID and encounterType decide which processSingleBossEncounter call handles it.
     */
    public static class SingleEncounterData {
        public final UUID playerUUID;
        public final UUID bossUUID;
        /**
         * The m_21233_ value read before boosting, restored by revertSingleBoss when the player
         * flees.
         */
        public final float originalHP;
        /**
         * The boosted value, used as the denominator of the bar progress, e.g. 150 health of 300
         * gives 0.5.
         */
        public final float bossHP;
        public final String encounterType;
        public final BossBarConfig barConfig;
        
        public SingleEncounterData(UUID playerUUID, UUID bossUUID, float originalHP, float bossHP, String encounterType, BossBarConfig barConfig) {
            this.playerUUID = playerUUID;
            this.bossUUID = bossUUID;
            this.originalHP = originalHP;
            this.bossHP = bossHP;
            this.encounterType = encounterType;
            this.barConfig = barConfig;
        }
    }
    
    /**
     * Stored in activeDualEncounters under the mount's UUID only, so a rider is found by scanning
     * riderUUID values, as handleEntityDeath and isInActiveEncounter do.
     */
    public static class DualEncounterData {
        public final UUID playerUUID;
        public final UUID mountUUID;
        public final UUID riderUUID;
        public final float originalMountHP;
        public final float originalRiderHP;
        public final float bossMountHP;
        public final float bossRiderHP;
        public final String encounterType;
        public final BossBarConfig mountBarConfig;
        public final BossBarConfig riderBarConfig;
        
        public DualEncounterData(UUID playerUUID, UUID mountUUID, UUID riderUUID, float originalMountHP, float originalRiderHP, 
                                 float bossMountHP, float bossRiderHP, String encounterType, 
                                 BossBarConfig mountBarConfig, BossBarConfig riderBarConfig) {
            this.playerUUID = playerUUID;
            this.mountUUID = mountUUID;
            this.riderUUID = riderUUID;
            this.originalMountHP = originalMountHP;
            this.originalRiderHP = originalRiderHP;
            this.bossMountHP = bossMountHP;
            this.bossRiderHP = bossRiderHP;
            this.encounterType = encounterType;
            this.mountBarConfig = mountBarConfig;
            this.riderBarConfig = riderBarConfig;
        }
    }
    
    public static class SingleBossConfig {
        public final String encounterType;
        public final BossBarConfig barConfig;
        public final float bossHP;
        /**
         * Used as the size of the box built around each candidate entity in which thrown items are
         * searched.
         */
        public final double activationRadius;
        /**
         * Only read when revertOnFlee is true; once the player is farther than this from the boss,
         * the boss is reverted and the encounter ends.
         */
        public final double maxEncounterRange;
        public final boolean requireNetherStar;
        public final boolean revertOnFlee;
        /**
         * In activateSingleBoss, null skips the particles and sound as well as the chat line,
         * while an empty string keeps the effects and shows no text.
         */
        public final String activationMessage;
        public final String fleeMessage;
        
        public SingleBossConfig(String encounterType, BossBarConfig barConfig, float bossHP, 
                               double activationRadius, double maxEncounterRange, 
                               boolean requireNetherStar, boolean revertOnFlee,
                               String activationMessage, String fleeMessage) {
            this.encounterType = encounterType;
            this.barConfig = barConfig;
            this.bossHP = bossHP;
            this.activationRadius = activationRadius;
            this.maxEncounterRange = maxEncounterRange;
            this.requireNetherStar = requireNetherStar;
            this.revertOnFlee = revertOnFlee;
            this.activationMessage = activationMessage;
            this.fleeMessage = fleeMessage;
        }
    }
    
    public static class DualBossConfig {
        public final String encounterType;
        public final BossBarConfig mountBarConfig;
        public final BossBarConfig riderBarConfig;
        public final float bossMountHP;
        public final float bossRiderHP;
        public final double activationRadius;
        public final double maxEncounterRange;
        public final boolean requireNetherStar;
        public final boolean revertOnFlee;
        /**
         * checkForDualBossActivation shows this after activateDualBoss without checking it for
         * null or empty, unlike the single path.
         */
        public final String activationMessage;
        public final String fleeMessage;
        
        public DualBossConfig(String encounterType, BossBarConfig mountBarConfig, BossBarConfig riderBarConfig,
                             float bossMountHP, float bossRiderHP, double activationRadius, double maxEncounterRange,
                             boolean requireNetherStar, boolean revertOnFlee, String activationMessage, String fleeMessage) {
            this.encounterType = encounterType;
            this.mountBarConfig = mountBarConfig;
            this.riderBarConfig = riderBarConfig;
            this.bossMountHP = bossMountHP;
            this.bossRiderHP = bossRiderHP;
            this.activationRadius = activationRadius;
            this.maxEncounterRange = maxEncounterRange;
            this.requireNetherStar = requireNetherStar;
            this.revertOnFlee = revertOnFlee;
            this.activationMessage = activationMessage;
            this.fleeMessage = fleeMessage;
        }
    }
    
    /**
     * The config-based activation passes a fixed range of 32 to findNearbyEntities, and the
     * overload passes the caller's searchRadius; isValidTarget then filters each returned entity.
     */
    public interface SingleFinder<E extends LivingEntity> {
        List<E> findNearbyEntities(Player player, ServerLevel serverLevel, double range);
        boolean isValidTarget(E entity);
    }
    
    /**
     * Replaces activateSingleBoss in the overload that takes it, so the handler alone decides what
     * activation does; it receives the item's thrower, not the player who triggered the scan.
     */
    public interface SingleActivationHandler<E extends LivingEntity> {
        void onActivate(E entity, Player player, ServerLevel serverLevel);
    }
    
    /**
     * getRider may return null, and such mounts are skipped before isValidJockey is asked.
     */
    public interface JockeyFinder<M extends LivingEntity, R extends LivingEntity> {
        List<M> findNearbyMounts(Player player, ServerLevel serverLevel, double range);
        R getRider(M mount);
        boolean isValidJockey(M mount, R rider);
    }
    
    /**
     * Called only when both mount and rider are at or below the absolute low-health threshold;
     * returning true ends the encounter, and false keeps it, so the handler is asked again on the
     * next processing pass.
     */
    public interface DualLowHPHandler {
        boolean onLowHP(LivingEntity mount, LivingEntity rider, DualEncounterData encounterData, Player player, ServerLevel serverLevel);
    }
    
    /**
     * Keyed by the boss entity's UUID; a second activation of the same entity replaces its entry.
     */
    private static final Map<UUID, SingleEncounterData> activeSingleEncounters = new HashMap<>();
    private static final Map<UUID, DualEncounterData> activeDualEncounters = new HashMap<>();
    /**
     * Holds single-boss bars plus separate mount and rider bars, all keyed by entity UUID; an
     * entry exists only when the activating player was a ServerPlayer.
     */
    private static final Map<UUID, ServerBossEvent> bossBars = new HashMap<>();

    /**
     * Progress is current health divided by maxHP, the stored boss HP rather than the entity's own
     * value. With a maxHP of zero the float division gives Infinity or NaN, and that value is
     * passed to the bar as is.
     */
    private static void updateBossBarWithPhases(ServerBossEvent bossBar, LivingEntity entity, float maxHP, BossBarConfig barConfig) {
        if (bossBar == null) return;
        
        float healthPercent = entity.m_21223_() / maxHP;
        bossBar.m_142711_(healthPercent);
        
        // Check which phase we're currently in based on health percentage
        HealthPhase activePhase = null;
        // Phases are sorted high to low, so the last threshold at or above the health fraction
        // wins. With phases at 0.5 and 0.25 and health at 0.3, the 0.5 phase applies. A later,
        // lower phase takes over once health drops to its threshold.
        for (HealthPhase phase : barConfig.phases) {
            if (healthPercent <= phase.healthThreshold) {
                activePhase = phase;
            }
        }
        
        // With no phase matched, the base color and name are written again on every call, so a
        // boss healed back above all thresholds loses its phase look.
        if (activePhase != null) {
            // Apply the phase configuration
            bossBar.m_6451_(activePhase.color);
            
            // Update name if this phase has a suffix
            if (activePhase.nameSuffix != null) {
                // The suffix is appended with no separator, e.g. "Golem" + " II" gives "Golem II".
                // A phase with a null suffix leaves whatever name an earlier phase set.
                bossBar.m_6456_(new net.minecraft.network.chat.TextComponent(barConfig.baseName + activePhase.nameSuffix));
            }
        } else {
            // Fall back to base configuration (health above all phase thresholds)
            bossBar.m_6451_(barConfig.baseColor);
            bossBar.m_6456_(new net.minecraft.network.chat.TextComponent(barConfig.baseName));
        }
    }
    
    /**
     * Keeps the viewers of a bar in line with the ServerPlayers inside the box built from the
     * entity and range that pass the m_6084_ filter: missing ones are added and everyone else is
     * removed.
     */
    private static void manageBossBarPlayers(ServerBossEvent bossBar, LivingEntity entity, ServerLevel serverLevel, double range) {
        if (bossBar == null) return;
        List<net.minecraft.server.level.ServerPlayer> nearbyPlayers = serverLevel.m_6443_(net.minecraft.server.level.ServerPlayer.class, entity.m_142469_().m_82400_(range), player -> player.m_6084_());
        for (net.minecraft.server.level.ServerPlayer player : nearbyPlayers) {
            // The contains check keeps a player from being added twice on repeated calls.
            if (!bossBar.m_8324_().contains(player)) {
                bossBar.m_6543_(player);
            }
        }
        // Removals are gathered first so the bar's own player collection is not changed while it
        // is being iterated.
        List<net.minecraft.server.level.ServerPlayer> playersToRemove = new ArrayList<>();
        for (net.minecraft.server.level.ServerPlayer player : bossBar.m_8324_()) {
            if (!nearbyPlayers.contains(player)) {
                playersToRemove.add(player);
            }
        }
        for (net.minecraft.server.level.ServerPlayer player : playersToRemove) {
            bossBar.m_6539_(player);
        }
    }

    /**
     * Registers the encounter and boosts the entity. The original max must be read before the
     * attribute is overwritten, or originalHP would hold the boss value and a revert would restore
     * nothing. Persistent tags mark the entity and its owner's UUID for other code.
     */
    public static void activateSingleBoss(LivingEntity entity, Player player, ServerLevel serverLevel, SingleBossConfig config) {
        UUID entityId = entity.m_142081_();
        float originalHP = entity.m_21233_();
        activeSingleEncounters.put(entityId, new SingleEncounterData(player.m_142081_(), entityId, originalHP, config.bossHP, config.encounterType, config.barConfig));
        entity.getPersistentData().m_128379_("BossEnhanced", true);
        entity.getPersistentData().m_128362_("boss_owner", player.m_142081_());
        entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(config.bossHP);
        entity.m_21153_(config.bossHP);
        // Without a ServerPlayer no bar is created, and processing then skips all bar updates for
        // this entity.
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            ServerBossEvent bossBar = new ServerBossEvent(new net.minecraft.network.chat.TextComponent(config.barConfig.baseName), config.barConfig.baseColor, BossEvent.BossBarOverlay.PROGRESS);
            bossBar.m_6543_(serverPlayer);
            bossBars.put(entityId, bossBar);
        }
        if (config.activationMessage != null) {
            EffectCreationFactory.createParticleExplosion(serverLevel, entity.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123808_, 20);
            MethodCreationFactory.playSound(player, SoundEvents.f_12563_, 0.5f, 1.5f);
            if (!config.activationMessage.isEmpty()) {
                MethodCreationFactory.displayPlayerMessage(player, config.activationMessage, net.minecraft.ChatFormatting.GOLD);
            }
        }
    }
    
    /**
     * Walks every single encounter but only acts on those owned by this player with the same
     * encounterType; returning true from the lambda removes the map entry, which is how ended
     * encounters leave activeSingleEncounters.
     */
    public static SingleEncounterData processSingleBossEncounter(Player player, ServerLevel serverLevel, SingleBossConfig config) {
        final SingleEncounterData[] result = new SingleEncounterData[1];
        activeSingleEncounters.entrySet().removeIf(entry -> {
            UUID entityId = entry.getKey();
            SingleEncounterData data = entry.getValue();
            if (!data.playerUUID.equals(player.m_142081_())) return false;
            if (!data.encounterType.equals(config.encounterType)) return false;
            Entity bossEntity = serverLevel.m_8791_(entityId);
            // A null or non-living lookup result, or one failing the m_6084_ check, ends the
            // encounter without restoring stats, since there is nothing left to revert.
            if (!(bossEntity instanceof LivingEntity boss) || !boss.m_6084_()) {
                // The map entry itself is removed by removeIf
                removeBossBar(entityId);
                return true;
            }
            // Example: with maxEncounterRange 64 and the player 70 away, the boss is reverted, its
            // bar cleared and the flee message shown. With revertOnFlee false the distance is
            // never checked and the encounter lasts until the boss is gone.
            if (config.revertOnFlee) {
                double distance = player.m_20270_(boss);
                if (distance > config.maxEncounterRange) {
                    revertSingleBoss(boss, data, serverLevel);
                    removeBossBar(entityId);
                    if (config.fleeMessage != null && !config.fleeMessage.isEmpty()) {
                        MethodCreationFactory.displayPlayerMessage(player, config.fleeMessage, net.minecraft.ChatFormatting.RED);
                    }
                    return true; // Encounter ended due to fleeing
                }
            }
            ServerBossEvent bossBar = bossBars.get(entityId);
            if (bossBar != null) {
                updateBossBarWithPhases(bossBar, boss, data.bossHP, data.barConfig);
                // Viewers are kept within a fixed 96 around the boss, independent of the config
                // ranges.
                manageBossBarPlayers(bossBar, boss, serverLevel, 96.0);
            }
            return false;
        });
        return result[0]; // Return the completed encounter data (always null for single bosses)
    }

    /**
     * Health is capped rather than reset: with an original max of 20, a boss at 150 drops to 20,
     * while one at 12 stays at 12.
     */
    private static void revertSingleBoss(LivingEntity entity, SingleEncounterData data, ServerLevel serverLevel) {
        entity.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(data.originalHP);
        entity.m_21153_(Math.min(entity.m_21223_(), data.originalHP));
        entity.getPersistentData().m_128473_("BossEnhanced");
        entity.getPersistentData().m_128473_("boss_owner");
        EffectCreationFactory.createParticleExplosion(serverLevel, entity.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_123762_, 10);
    }
    
    /**
     * Clears both the encounter entry and its bar and does nothing for an unknown id.
     */
    public static void cleanupSingleBoss(UUID entityId) {
        activeSingleEncounters.remove(entityId);
        ServerBossEvent bossBar = bossBars.remove(entityId);
        if (bossBar != null) {
            bossBar.m_7706_();
        }
    }
    
    // Removes and clears only the boss bar, leaving the encounter map untouched
    private static void removeBossBar(UUID entityId) {
        ServerBossEvent bossBar = bossBars.remove(entityId);
        if (bossBar != null) {
            bossBar.m_7706_();
        }
    }
    
    /**
     * Activates at most one entity per call and returns true when it does. Candidates are skipped
     * if the finder rejects them, if they carry the RitualEntity tag, or if they are already in an
     * encounter.
     */
    public static <E extends LivingEntity> boolean checkForSingleBossActivation(Player player, ServerLevel serverLevel,
                                                                               SingleBossConfig config, String questName,
                                                                               SingleFinder<E> finder) {
        List<E> nearbyEntities = finder.findNearbyEntities(player, serverLevel, 32.0);
        
        for (E entity : nearbyEntities) {
            if (!finder.isValidTarget(entity)) continue;
            if (entity.getPersistentData().m_128441_("RitualEntity")) continue;
            if (activeSingleEncounters.containsKey(entity.m_142081_())) continue;
            
            AABB searchBox = entity.m_142469_().m_82400_(config.activationRadius);
            // Only item entities that match the item test and pass m_6084_ count, searched
            // separately around each candidate.
            List<ItemEntity> nearbyItems = serverLevel.m_6443_(ItemEntity.class, 
                searchBox, item -> item.m_32055_().m_150930_(Items.f_42686_) && item.m_6084_());
            
            for (ItemEntity netherStar : nearbyItems) {
                // Items with no recorded thrower can never activate anything.
                if (netherStar.m_32057_() == null) continue;
                // The thrower must be found as a player in this same level; otherwise the item is
                // ignored.
                Player thrower = serverLevel.m_46003_(netherStar.m_32057_());
                if (thrower == null) continue;
                // The thrower, not the scanning player, must pass the quest check and becomes the
                // owner, so later processSingleBossEncounter calls must be made for the thrower.
                if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(thrower, questName)) {
                    // The item is consumed before activation, so the same item cannot trigger a
                    // second activation.
                    netherStar.m_146870_();
                    activateSingleBoss(entity, thrower, serverLevel, config);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Same scan with caller-chosen radii, but this overload does not consult
     * activeSingleEncounters, so skipping entities that are already active is left to the finder
     * or the handler.
     */
    public static <E extends LivingEntity> boolean checkForSingleBossActivation(Player player, ServerLevel serverLevel,
                                                                               double searchRadius, double activationRadius,
                                                                               String questName, SingleFinder<E> finder,
                                                                               SingleActivationHandler<E> onActivate) {
        List<E> nearbyEntities = finder.findNearbyEntities(player, serverLevel, searchRadius);
        
        for (E entity : nearbyEntities) {
            if (!finder.isValidTarget(entity)) continue;
            if (entity.getPersistentData().m_128441_("RitualEntity")) continue;
            
            AABB searchBox = entity.m_142469_().m_82400_(activationRadius);
            List<ItemEntity> nearbyItems = serverLevel.m_6443_(ItemEntity.class,
                searchBox, item -> item.m_32055_().m_150930_(Items.f_42686_) && item.m_6084_());
            
            for (ItemEntity netherStar : nearbyItems) {
                if (netherStar.m_32057_() == null) continue;
                Player thrower = serverLevel.m_46003_(netherStar.m_32057_());
                if (thrower == null) continue;
                if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(thrower, questName)) {
                    netherStar.m_146870_();
                    onActivate.onActivate(entity, thrower, serverLevel);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Mount-first variant: each mount must have a rider that isValidJockey accepts, and mounts
     * already keyed in activeDualEncounters or carrying the RitualEntity tag are skipped. At most
     * one pair is activated per call.
     */
    public static <M extends LivingEntity, R extends LivingEntity> boolean checkForDualBossActivation(Player player, ServerLevel serverLevel, 
                                                                                                      DualBossConfig config, String questName,
                                                                                                      JockeyFinder<M, R> jockeyFinder) {
        List<M> nearbyMounts = jockeyFinder.findNearbyMounts(player, serverLevel, 32.0);
        
        for (M mount : nearbyMounts) {
            R rider = jockeyFinder.getRider(mount);
            if (rider == null) continue;
            if (!jockeyFinder.isValidJockey(mount, rider)) continue;
            if (mount.getPersistentData().m_128441_("RitualEntity")) continue;
            if (activeDualEncounters.containsKey(mount.m_142081_())) continue;
            
            AABB searchBox = mount.m_142469_().m_82400_(config.activationRadius);
            List<ItemEntity> nearbyItems = serverLevel.m_6443_(ItemEntity.class, 
                searchBox, item -> item.m_32055_().m_150930_(Items.f_42686_) && item.m_6084_());
            
            for (ItemEntity netherStar : nearbyItems) {
                if (netherStar.m_32057_() == null) continue;
                Player thrower = serverLevel.m_46003_(netherStar.m_32057_());
                if (thrower == null) continue;
                if (FamiliarDataFactory.zInitializePreemptiveQuestChecks(thrower, questName)) {
                    netherStar.m_146870_();
                    activateDualBoss(mount, rider, thrower, serverLevel, config);
                    MethodCreationFactory.displayPlayerMessage(thrower, config.activationMessage, net.minecraft.ChatFormatting.GOLD);
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Reads both original max values before overwriting them, tags both entities with the owner,
     * and creates one bar per entity keyed by its own UUID. Particles and sound always play, and
     * the chat message is left to the caller.
     */
    public static void activateDualBoss(LivingEntity mount, LivingEntity rider, Player player, ServerLevel serverLevel, DualBossConfig config) {
        UUID mountId = mount.m_142081_();
        UUID riderId = rider.m_142081_();
        float originalMountHP = mount.m_21233_();
        float originalRiderHP = rider.m_21233_();
        activeDualEncounters.put(mountId, new DualEncounterData(player.m_142081_(), mountId, riderId, 
        originalMountHP, originalRiderHP, config.bossMountHP, config.bossRiderHP, config.encounterType, 
        config.mountBarConfig, config.riderBarConfig));
        mount.getPersistentData().m_128379_("BossEnhanced", true);
        rider.getPersistentData().m_128379_("BossEnhanced", true);
        mount.getPersistentData().m_128362_("boss_owner", player.m_142081_());
        rider.getPersistentData().m_128362_("boss_owner", player.m_142081_());
        mount.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(config.bossMountHP);
        mount.m_21153_(config.bossMountHP);
        rider.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(config.bossRiderHP);
        rider.m_21153_(config.bossRiderHP);
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            // Create mount boss bar
            ServerBossEvent mountBar = new ServerBossEvent(new net.minecraft.network.chat.TextComponent(config.mountBarConfig.baseName), 
            config.mountBarConfig.baseColor, BossEvent.BossBarOverlay.PROGRESS);
            mountBar.m_6543_(serverPlayer);
            bossBars.put(mountId, mountBar);
            
            // Create rider boss bar
            ServerBossEvent riderBar = new ServerBossEvent(new net.minecraft.network.chat.TextComponent(config.riderBarConfig.baseName), 
            config.riderBarConfig.baseColor, BossEvent.BossBarOverlay.PROGRESS);
            riderBar.m_6543_(serverPlayer);
            bossBars.put(riderId, riderBar);
        }
        EffectCreationFactory.createParticleExplosion(serverLevel, mount.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_123808_, 20);
        MethodCreationFactory.playSound(player, SoundEvents.f_12563_, 0.5f, 1.5f);
    }
    
    /**
     * Runs like processSingleBossEncounter but for pairs: the mount's map entry is removed by
     * returning true, while cleanupDualBoss only disposes of the two bars.
     */
    public static DualEncounterData processDualBossEncounter(Player player, ServerLevel serverLevel, DualBossConfig config, 
                                                            float lowHPThreshold, DualLowHPHandler lowHPHandler) {
        DualEncounterData completedEncounter = null;
        activeDualEncounters.entrySet().removeIf(entry -> {
            UUID mountId = entry.getKey();
            DualEncounterData data = entry.getValue();
            if (!data.playerUUID.equals(player.m_142081_())) return false;
            if (!data.encounterType.equals(config.encounterType)) return false;
            Entity mountEntity = serverLevel.m_8791_(mountId);
            Entity riderEntity = serverLevel.m_8791_(data.riderUUID);
            // If either entity is missing or fails m_6084_, the encounter ends without reverting
            // the survivor here; handleEntityDeath restores the survivor when a death event
            // arrives.
            if (!(mountEntity instanceof LivingEntity mount) || !mount.m_6084_()) {
                cleanupDualBoss(mountId, data.riderUUID);
                return true;
            }
            if (!(riderEntity instanceof LivingEntity rider) || !rider.m_6084_()) {
                cleanupDualBoss(mountId, data.riderUUID);
                return true;
            }
            if (config.revertOnFlee) {
                double distance = player.m_20270_(mount);
                // Distance is measured to the mount only, so a rider that has moved apart does not
                // affect the flee check.
                if (distance > config.maxEncounterRange) {
                    revertDualBoss(mount, rider, data, serverLevel);
                    cleanupDualBoss(mountId, data.riderUUID);
                    if (config.fleeMessage != null && !config.fleeMessage.isEmpty()) {
                        MethodCreationFactory.displayPlayerMessage(player, config.fleeMessage, net.minecraft.ChatFormatting.RED);
                    }
                    return true; // Encounter ended due to fleeing
                }
            }
            ServerBossEvent mountBar = bossBars.get(mountId);
            ServerBossEvent riderBar = bossBars.get(data.riderUUID);
            if (mountBar != null) {
                updateBossBarWithPhases(mountBar, mount, data.bossMountHP, data.mountBarConfig);
                manageBossBarPlayers(mountBar, mount, serverLevel, 96.0);
            }
            if (riderBar != null) {
                updateBossBarWithPhases(riderBar, rider, data.bossRiderHP, data.riderBarConfig);
                manageBossBarPlayers(riderBar, rider, serverLevel, 96.0);
            }
            // lowHPThreshold compares absolute health, not the bar fraction: with a threshold of
            // 10, a mount at 8 and a rider at 12 do not trigger the handler until the rider also
            // drops to 10 or less.
            boolean mountLowHP = mount.m_21223_() <= lowHPThreshold;
            boolean riderLowHP = rider.m_21223_() <= lowHPThreshold;
            if (mountLowHP && riderLowHP) {
                if (lowHPHandler.onLowHP(mount, rider, data, player, serverLevel)) {
                    cleanupDualBoss(mountId, data.riderUUID);
                    return true;
                }
            }
            return false;
        });
        return completedEncounter; // Return the completed encounter data (always null for dual bosses)
    }
    
    /**
     * Unlike revertSingleBoss, health is set to the full original max rather than capped, so a
     * damaged pair comes back at full health.
     */
    private static void revertDualBoss(LivingEntity mount, LivingEntity rider, DualEncounterData data, ServerLevel serverLevel) {
        mount.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(data.originalMountHP);
        mount.m_21153_(data.originalMountHP);
        rider.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(data.originalRiderHP);
        rider.m_21153_(data.originalRiderHP);
        mount.getPersistentData().m_128473_("BossEnhanced");
        rider.getPersistentData().m_128473_("BossEnhanced");
        mount.getPersistentData().m_128473_("boss_owner");
        rider.getPersistentData().m_128473_("boss_owner");
        EffectCreationFactory.createParticleExplosion(serverLevel, mount.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_123762_, 10);
    }
    
    /**
     * Disposes only of the two bars; the caller removes the map entry itself.
     */
    private static void cleanupDualBoss(UUID mountId, UUID riderId) {
        ServerBossEvent mountBar = bossBars.remove(mountId);
        ServerBossEvent riderBar = bossBars.remove(riderId);
        if (mountBar != null) {
            mountBar.m_7706_();
        }
        if (riderBar != null) {
            riderBar.m_7706_();
        }
    }
    
    /**
     * Returns true when the dead entity belonged to an encounter, checking in turn a single boss,
     * a dual mount key, and then a rider found by scan. For a dual pair, the partner that is still
     * alive is restored to its original max with health capped, and its tags are cleared.
     */
    public static boolean handleEntityDeath(LivingDeathEvent event, ServerLevel serverLevel) {
        UUID entityId = event.getEntity().m_142081_();
        SingleEncounterData singleData = activeSingleEncounters.remove(entityId);
        if (singleData != null) {
            // The entry is already gone, but this call is still needed to dispose of the bar.
            cleanupSingleBoss(entityId);
            return true;
        }
        DualEncounterData dualData = activeDualEncounters.remove(entityId);
        if (dualData != null) {
            Entity riderEntity = serverLevel.m_8791_(dualData.riderUUID);
            if (riderEntity instanceof LivingEntity rider) {
                rider.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(dualData.originalRiderHP);
                rider.m_21153_(Math.min(rider.m_21223_(), dualData.originalRiderHP));
                rider.getPersistentData().m_128473_("BossEnhanced");
                rider.getPersistentData().m_128473_("boss_owner");
            }
            cleanupDualBoss(entityId, dualData.riderUUID);
            return true;
        }
        UUID mountToRemove = null;
        DualEncounterData dataToCleanup = null;
        // Riders are not map keys, so this is a linear scan, and the first mount whose riderUUID
        // matches is used.
        for (Map.Entry<UUID, DualEncounterData> entry : activeDualEncounters.entrySet()) {
            if (entry.getValue().riderUUID.equals(entityId)) {
                mountToRemove = entry.getKey();
                dataToCleanup = entry.getValue();
                break;
            }
        }
        if (mountToRemove != null && dataToCleanup != null) {
            Entity mountEntity = serverLevel.m_8791_(mountToRemove);
            if (mountEntity instanceof LivingEntity mount) {
                mount.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(dataToCleanup.originalMountHP);
                mount.m_21153_(Math.min(mount.m_21223_(), dataToCleanup.originalMountHP));
                mount.getPersistentData().m_128473_("BossEnhanced");
                mount.getPersistentData().m_128473_("boss_owner");
            }
            // The entry is removed after the loop has ended, never during it.
            activeDualEncounters.remove(mountToRemove);
            cleanupDualBoss(mountToRemove, entityId);
            return true;
        }
        return false;
    }

    /**
     * Covers single bosses, dual mounts and, by scan, dual riders, so a rider UUID returns true
     * even though it is not a key.
     */
    public static boolean isInActiveEncounter(UUID entityId) {
        if (activeSingleEncounters.containsKey(entityId)) return true;
        if (activeDualEncounters.containsKey(entityId)) return true;
        for (DualEncounterData data : activeDualEncounters.values()) {
            if (data.riderUUID.equals(entityId)) return true;
        }
        return false;
    }
    
    public static SingleEncounterData getSingleEncounterData(UUID entityId) {
        return activeSingleEncounters.get(entityId);
    }
    
    /**
     * Lookup is by mount UUID only; a rider's UUID returns null.
     */
    public static DualEncounterData getDualEncounterData(UUID mountId) {
        return activeDualEncounters.get(mountId);
    }
}
