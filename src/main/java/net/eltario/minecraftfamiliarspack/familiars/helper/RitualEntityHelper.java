/*
 * Turns a mob into a player-owned ritual entity and later completes the ritual by crediting a
 * quest and turning the mob into a familiar. Shared static maps track which entity UUID each
 * player has for each ritual type, the familiar id last seen for each type, and timed completions
 * keyed by entity UUID. The transform and setup methods register an entity and discard any older
 * one for the same player and type. Interaction handling and a server tick checker both go through
 * completeRitualQuest, which checks ownership before crediting the quest and calling
 * completeRitual; the tick checker has its own path for when the entity cannot be found.
 */
package net.eltario.minecraftfamiliarspack.familiars.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class RitualEntityHelper {
    
    /**
     * Maps ritual type to a map of player UUID to entity UUID, so each player holds at most one
     * registered entity per ritual type. Writers use computeIfAbsent to create the inner map;
     * readers use get or getOrDefault, which leave the outer map unchanged.
     */
    static final Map<String, Map<UUID, UUID>> playerRitualEntityMaps = new HashMap<>();

    /**
     * Holds the last FamiliarId read from any entity transformed for a ritual type, shared across
     * all players; checkPendingRituals uses it as a fallback.
     */
    private static final Map<String, ResourceLocation> ritualTypeToFamiliarId = new HashMap<>();

    /**
     * Keyed by entity UUID, so scheduling a second completion for the same entity replaces the
     * first.
     */
    public static final Map<UUID, AutoRitualCompletion> pendingRitualCompletions = new HashMap<>();

    public static class AutoRitualCompletion {
        public UUID playerUUID;
        public UUID entityUUID;
        public String questId;
        public int targetProgress;
        public String ritualType;
        /**
         * Wall-clock deadline in epoch milliseconds, compared against System.currentTimeMillis in
         * checkPendingRituals.
         */
        public long completionTime;
        
        public AutoRitualCompletion(UUID player, UUID entity, String questId, int targetProgress, String ritualType, long time) {
            this.playerUUID = player;
            this.entityUUID = entity;
            this.questId = questId;
            this.targetProgress = targetProgress;
            this.ritualType = ritualType;
            this.completionTime = time;
        }
    }

    public static Mob transformToRitualEntity(Player player, Mob entity, String ritualType, 
                                              String customName, String notificationMessage,
                                              ParticleOptions particle, SoundEvent sound) {
        // Passes autoComplete false with no quest, so this overload never schedules a timed
        // completion.
        return transformToRitualEntity(player, entity, ritualType, customName, notificationMessage, 
                                      particle, sound, false, null, 0);
    }

    public static Mob transformToRitualEntity(Player player, Mob entity, String ritualType, 
                                              String customName, String notificationMessage,
                                              ParticleOptions particle, SoundEvent sound, 
                                              boolean autoComplete, String questId, int targetProgress) {
        // Any earlier entity this player owns for the same ritual type is discarded before the new
        // one is registered, keeping the one-entity-per-player-and-type rule.
        UUID existingUUID = getRitualEntityUUID(player, ritualType);

        if (existingUUID != null) {
            if (player.m_20194_() != null) {
                // Searches every level of the player's server for the old UUID and discards only
                // the first match; with no server reference the world search is skipped but the
                // mapping is still removed.
                for (ServerLevel level : player.m_20194_().m_129785_()) {
                    Entity e = level.m_8791_(existingUUID);
                    if (e != null) {
                        e.m_142687_(Entity.RemovalReason.DISCARDED);
                        break;
                    }
                }
            }

            playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>()).remove(player.m_142081_());
        }

        entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Integer.MAX_VALUE, 0, false, false));
        entity.getPersistentData().m_128359_("RitualEntity", ritualType);
        entity.getPersistentData().m_128362_("RitualOwner", player.m_142081_());
        
        ResourceLocation familiarId = null;
        // The FamiliarId tag has to be on the entity before this call for the type-to-familiar
        // mapping to be recorded; an id string that fails to parse is ignored, leaving the mapping
        // unchanged.
        if (entity.getPersistentData().m_128441_("FamiliarId")) {
            try {
                String familiarIdStr = entity.getPersistentData().m_128461_("FamiliarId");
                familiarId = new ResourceLocation(familiarIdStr);

                ritualTypeToFamiliarId.put(ritualType, familiarId);
            } catch (Exception e) {

            }
        }

        // Registering after the removal above means a repeat call for the same player and type
        // leaves exactly the new entity mapped.
        playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>()).put(player.m_142081_(), entity.m_142081_());

        entity.m_6593_(new TextComponent(customName));
        entity.m_20340_(true);
        entity.m_21557_(true);
        entity.m_20242_(true);
        entity.m_20331_(true);

        // Both goal collections are emptied and a single LookAtPlayerGoal (priority 1, 8-block
        // range) is added, so the mob has no other goals from these collections.
        entity.f_21345_.m_148096_();
        entity.f_21346_.m_148096_();
        entity.f_21345_.m_25352_(1, new LookAtPlayerGoal(entity, Player.class, 8.0F));

        // The null check lets mobs that lack this attribute pass without an exception.
        if (entity.m_21051_(Attributes.f_22278_) != null) {
            entity.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        }

        // The entity's block position at transform time is stored with a LockPosition flag in its
        // persistent data, alongside the owner and ritual-type tags set above.
        BlockPos exactPos = entity.m_142538_();
        entity.getPersistentData().m_128405_("SpawnX", exactPos.m_123341_());
        entity.getPersistentData().m_128405_("SpawnY", exactPos.m_123342_());
        entity.getPersistentData().m_128405_("SpawnZ", exactPos.m_123343_());
        entity.getPersistentData().m_128379_("LockPosition", true);

        ((ServerLevel) player.f_19853_).m_8767_(particle, 
            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 30, 0.5, 0.5, 0.5, 0.1);
        
        player.f_19853_.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 
            sound, SoundSource.NEUTRAL, 0.5F, 0.5F);

        player.m_5661_(new TextComponent(notificationMessage), true);
        
        // A completion is queued only when autoComplete is set and questId is non-null; created at
        // time t ms, its deadline is t + 3000, and because checkPendingRituals runs every 20 ticks
        // the actual completion happens on the first check at or after that deadline.
        if (autoComplete && questId != null) {
            AutoRitualCompletion completion = new AutoRitualCompletion(
                player.m_142081_(), entity.m_142081_(), questId, targetProgress, ritualType, 
                System.currentTimeMillis() + 3000
            );
            pendingRitualCompletions.put(entity.m_142081_(), completion);
        }
        
        return entity;
    }

    /**
     * Returns true and sets a SUCCESS cancellation result only when the target matches entityType
     * and the player's quest progress is at least targetProgress; additionalChecks runs only for
     * its side effects, since a BiConsumer returns nothing and cannot veto.
     */
    public static boolean handleRitualInteract(PlayerInteractEvent.EntityInteract event, 
                                              String questId, int targetProgress, 
                                              String ritualType, Class<?> entityType,
                                              BiConsumer<Player, Entity> additionalChecks) {
        Player player = event.getPlayer();
        
        // Returns before any work when the level reports client side, so the quest lookup and
        // completion run only on the server.
        if (player.f_19853_.m_5776_() || !entityType.isInstance(event.getTarget())) {
            return false;
        }

        if (additionalChecks != null) {
            additionalChecks.accept(player, event.getTarget());
        }

        boolean isQuestCompleted = QuestConstructors.getQuestProgressForActions(player, questId) >= targetProgress;

        if (isQuestCompleted) {

            // Ownership is not checked here; completeRitualQuest performs it before awarding
            // anything.
            completeRitualQuest(player, event.getTarget(), questId, targetProgress, ritualType,
                new ParticleOptions[]{ParticleTypes.f_123813_, ParticleTypes.f_123810_},
                SoundEvents.f_11913_);
            
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }
        
        return false;
    }

    public static void completeRitualQuest(Player player, Entity entity, String questId, int targetProgress,
                                          String ritualType, ParticleOptions[] particles, SoundEvent sound) {
        // A tagged ritual entity owned by someone else gets a warning message, while an untagged
        // entity is ignored silently.
        if (!isPlayerRitualEntity(player, entity, ritualType)) {
            if (entity.getPersistentData().m_128441_("RitualEntity")) {
                player.m_5661_(new TextComponent("§cThis ritual was started by another player."), true);
            }
            return;
        }

        // Quest credit is given first, then the effects and familiar transform, then the player's
        // mapping for this type is dropped; getOrDefault avoids creating an inner map just to
        // remove from it.
        QuestConstructors.manualCompletionTrackerCheck(player, questId, targetProgress);

        completeRitual(player, entity, particles, sound);

        playerRitualEntityMaps.getOrDefault(ritualType, new HashMap<>()).remove(player.m_142081_());
    }

    /**
     * True only when a RitualOwner UUID is stored, equals the player's UUID, and the stored
     * RitualEntity type equals ritualType; for example an entity tagged for another ritual type
     * fails even for its owner.
     */
    public static boolean isPlayerRitualEntity(Player player, Entity entity, String ritualType) {
        UUID ownerUUID = entity.getPersistentData().m_128403_("RitualOwner") ? 
            entity.getPersistentData().m_128342_("RitualOwner") : null;
        String entityRitualType = entity.getPersistentData().m_128461_("RitualEntity");
        
        return ownerUUID != null && ownerUUID.equals(player.m_142081_()) && ritualType.equals(entityRitualType);
    }

    /**
     * Does the same discard, goal, position-lock, tagging and mapping steps as
     * transformToRitualEntity, but sets no name, plays no effects, sends no message, records no
     * familiar id and never schedules an auto-completion.
     */
    public static void setupRitualEntity(Mob entity, Player player, String ritualType) {
        UUID existingUUID = getRitualEntityUUID(player, ritualType);

        if (existingUUID != null) {
            if (player.m_20194_() != null) {
                for (ServerLevel level : player.m_20194_().m_129785_()) {
                    Entity e = level.m_8791_(existingUUID);
                    if (e != null) {
                        e.m_142687_(Entity.RemovalReason.DISCARDED);
                        break;
                    }
                }
            }

            playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>()).remove(player.m_142081_());
        }

        entity.f_21345_.m_148096_();
        entity.f_21346_.m_148096_();
        entity.f_21345_.m_25352_(1, new LookAtPlayerGoal(entity, Player.class, 8.0F));
        entity.m_20242_(true);
        entity.m_20331_(true);
        entity.m_21051_(Attributes.f_22278_).m_22100_(1.0);

        BlockPos exactPos = entity.m_142538_();
        entity.getPersistentData().m_128405_("SpawnX", exactPos.m_123341_());
        entity.getPersistentData().m_128405_("SpawnY", exactPos.m_123342_());
        entity.getPersistentData().m_128405_("SpawnZ", exactPos.m_123343_());
        entity.getPersistentData().m_128379_("LockPosition", true);
        entity.getPersistentData().m_128359_("RitualEntity", ritualType);
        entity.getPersistentData().m_128362_("RitualOwner", player.m_142081_());

        playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>()).put(player.m_142081_(), entity.m_142081_());

        entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Integer.MAX_VALUE, 0, false, false));
    }

    /**
     * Read-only lookup: returns null when no map exists for the type or the player has no entry,
     * and never creates a map.
     */
    public static UUID getRitualEntityUUID(Player player, String ritualType) {
        Map<UUID, UUID> ritualMap = playerRitualEntityMaps.get(ritualType);
        if (ritualMap != null) {
            return ritualMap.get(player.m_142081_());
        }
        return null;
    }
    
    /**
     * Gets a colored familiar name using global familiar registry
     */
    public static String getColoredFamiliarName(ResourceLocation familiarId) {

        // The rarity picks a section-sign color code that is prefixed to the display name; for
        // example a RARE familiar named Fox yields "§bFox", and any rarity not listed falls back
        // to "§f".
        FamiliarRegistryAPI.FamiliarData data = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        String name = FamiliarRegistryAPI.getGlobalFamiliarDisplayName(familiarId);

        String rarityColor;
        switch (data.getRarity()) {
            case COMMON:
                rarityColor = "§f"; // White
                break;
            case UNCOMMON:
                rarityColor = "§a"; // Green
                break;
            case RARE:
                rarityColor = "§b"; // Light Blue
                break;
            case EPIC:
                rarityColor = "§5"; // Purple
                break;
            case LEGENDARY:
                rarityColor = "§6"; // Gold
                break;
            case UNIQUE:
                rarityColor = "§d"; // Pink
                break;
            case MYTHIC:
                rarityColor = "§c"; // Red
                break;
            default:
                rarityColor = "§f";
                break;
        }
        
        return rarityColor + name;
    }

    /**
     * Plays the sound once and spawns 20 of each non-null particle half a block above the entity
     * before handing the entity to the familiar transform; on the client it does nothing.
     */
    public static void completeRitual(Player player, Entity entity, ParticleOptions[] particles, SoundEvent sound) {
        if (player.f_19853_.m_5776_()) {
            return;
        }
        
        if (sound != null) {
            entity.f_19853_.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), 
                sound, SoundSource.NEUTRAL, 0.5F, 0.5F);
        }

        if (particles != null) {
            for (ParticleOptions particle : particles) {
                if (particle != null) {
                    ((ServerLevel) player.f_19853_).m_8767_(particle, 
                        entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 20, 0.4, 0.4, 0.4, 0.1);
                }
            }
        }

        // The transform runs after the effects, which are positioned using the entity's current
        // coordinates.
        MinecraftFamiliarPackUnlockEffects.transformEntityToFamiliar(player, entity);

        String ritualType = entity.getPersistentData().m_128461_("RitualType");
        playerRitualEntityMaps.getOrDefault(ritualType, new HashMap<>()).remove(player.m_142081_());
    }

    @SubscribeEvent
    public static void checkPendingRituals(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END, then only when the server tick count is a multiple of 20, so
        // pending deadlines are checked about once a second.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        if (server.m_129921_() % 20 != 0) return;
        
        long currentTime = System.currentTimeMillis();

        // Due keys are collected and removed after the loop, because removing from the HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        List<UUID> completed = new ArrayList<>();

        for (Map.Entry<UUID, AutoRitualCompletion> entry : pendingRitualCompletions.entrySet()) {
            AutoRitualCompletion completion = entry.getValue();

            if (currentTime >= completion.completionTime) {
                // The entry is marked done before the player lookup, so a completion whose player
                // is offline at its deadline is dropped rather than retried.
                completed.add(entry.getKey());

                ServerPlayer player = server.m_6846_().m_11259_(completion.playerUUID);
                if (player == null) continue;

                Entity entity = null;
                // Only an entity that still carries the RitualEntity tag counts as found, so a mob
                // that has already lost the tag takes the fallback branch below.
                for (ServerLevel level : server.m_129785_()) {
                    Entity e = level.m_8791_(completion.entityUUID);
                    if (e != null && e.getPersistentData().m_128441_("RitualEntity")) {
                        entity = e;
                        break;
                    }
                }

                ResourceLocation familiarId = ritualTypeToFamiliarId.get(completion.ritualType);

                // Familiar id resolution order is the entity's own FamiliarId tag, then the id
                // recorded for the ritual type, then a name derived from the type; for example
                // "RitualWolf" becomes "familiar_Wolf" and then "familiar_wolf" in the
                // minecraftfamiliarspack namespace.
                if (familiarId == null) {
                    String modId = "minecraftfamiliarspack";
                    String familiarName = completion.ritualType.replace("Ritual", "familiar_").toLowerCase();
                    familiarId = new ResourceLocation(modId, familiarName);
                }

                if (entity != null) {
                    if (entity.getPersistentData().m_128441_("FamiliarId")) {
                        String familiarIdStr = entity.getPersistentData().m_128461_("FamiliarId");
                        try {
                            familiarId = new ResourceLocation(familiarIdStr);
                        } catch (Exception e) {
                        }
                    }

                    // With the entity present, completion follows the same path as a manual
                    // interaction, including the ownership check.
                    completeRitualQuest(player, entity, completion.questId, completion.targetProgress, 
                                       completion.ritualType,
                                       new ParticleOptions[]{ParticleTypes.f_123813_, ParticleTypes.f_123810_},
                                       SoundEvents.f_11913_);
                } else if (familiarId != null) {
                    //If entity was not found, handle ritual completion directly
                    ServerLevel serverLevel = player.m_20194_().m_129880_(player.f_19853_.m_46472_());

                    QuestConstructors.manualCompletionTrackerCheck(player, completion.questId, completion.targetProgress);

                    serverLevel.m_8767_(ParticleTypes.f_123813_, 
                        player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 20, 0.4, 0.4, 0.4, 0.1);
                    
                    serverLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
                        SoundEvents.f_11913_, SoundSource.NEUTRAL, 0.5F, 0.5F);

                    FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), familiarId);

                    String customMessage = "The ritual is complete. {Name} joins you!";
                    // The template's {Name} placeholder is filled by formatFamiliarMessage using
                    // the resolved familiar id.
                    player.m_5661_(new TextComponent(RitualCreationUtil.formatFamiliarMessage(customMessage, familiarId)), true);

                    playerRitualEntityMaps.getOrDefault(completion.ritualType, new HashMap<>()).remove(player.m_142081_());
                }
            }
        }

        // A removal here affects only this tick's snapshot of due keys; completions scheduled for
        // the same entity since then are replaced in place by put rather than added.
        for (UUID uuid : completed) {
            pendingRitualCompletions.remove(uuid);
        }
    }
}
