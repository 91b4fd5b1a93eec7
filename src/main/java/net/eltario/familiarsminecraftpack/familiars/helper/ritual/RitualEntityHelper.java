package net.eltario.familiarsminecraftpack.familiars.helper.ritual;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class RitualEntityHelper {
    /**
     * Keyed by ritual type, then by owner UUID to entity UUID, so each player holds at most one
     * entity per ritual type.
     */
    static final Map<String, Map<UUID, UUID>> playerRitualEntityMaps = new HashMap<>();
    /**
     * Filled from the first entity seen with a valid FamiliarId tag for a ritual type and never
     * cleared, so later entities of that type keep the first mapping.
     */
    private static final Map<String, ResourceLocation> ritualTypeToFamiliarId = new HashMap<>();
    
    // Pending automatic completion of a ritual, usable for any ritual type
    public static class AutoRitualCompletion {
        public UUID playerUUID;
        public UUID entityUUID;
        public String questId;
        public int targetProgress;
        public String ritualType;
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
    
    /**
     * Keyed by entity UUID; entries are added in transformToRitualEntity and removed by
     * checkPendingRituals or when the lifetime runs out.
     */
    public static final Map<UUID, AutoRitualCompletion> pendingRitualCompletions = new HashMap<>();
    /**
     * At 20 ticks per second, 300 ticks is 15 seconds; after that onEntityTick discards the entity
     * and drops its map entries.
     */
    private static final int RITUAL_ENTITY_MAX_LIFETIME = 300; // 15 seconds (300 ticks)
    /**
     * Replaces any earlier ritual entity this player owns for the same ritualType, then tags,
     * freezes and registers the given mob. When autoComplete is set and questId is non-null,
     * completion is queued for 3 seconds later.
     */
    public static Mob transformToRitualEntity(Player player, Mob entity, String ritualType, 
                                            String customName, String notificationMessage,
                                            ParticleOptions particle, SoundEvent sound, 
                                            boolean autoComplete, String questId, int targetProgress) {
        
        // Get existing ritual entity UUID for the player
        UUID existingEntityUUID = getRitualEntityUUID(player, ritualType);
        
        // Directly remove existing ritual entity if found
        if (existingEntityUUID != null) {
            // Without a server reference the old entity is not discarded, but its mapping is still
            // cleared below, so it remains in the world until its lifetime runs out.
            if (player.m_20194_() != null) {
                // Check all levels for the entity
                for (ServerLevel level : player.m_20194_().m_129785_()) {
                    Entity existingEntity = level.m_8791_(existingEntityUUID);
                    if (existingEntity != null) {
                        existingEntity.m_142687_(Entity.RemovalReason.DISCARDED);
                        break;
                    }
                }
            }
            
            // Clear the old ritual entity mapping
            playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>())
                                .remove(player.m_142081_());
            pendingRitualCompletions.remove(existingEntityUUID);
        }
        
        // Add a persistent, hidden effect
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Integer.MAX_VALUE, 0, false, false));
        
        // Mark entity with its ritual type
        entity.getPersistentData().m_128359_("RitualEntity", ritualType);
        // The owner tag is what isPlayerRitualEntity checks, so a ritual entity without it can
        // never be completed by any player.
        entity.getPersistentData().m_128362_("RitualOwner", player.m_142081_());
        
        // Store the familiar ID for this ritual type if it has one (treat all as familiars)
        ResourceLocation familiarId = null;
        if (entity.getPersistentData().m_128441_("FamiliarId")) {
            try {
                String familiarIdStr = entity.getPersistentData().m_128461_("FamiliarId");
                familiarId = new ResourceLocation(familiarIdStr);
                ritualTypeToFamiliarId.put(ritualType, familiarId);
            } catch (Exception e) {
                // Ignore invalid familiar IDs
            }
        }
        
        // Register the new ritual entity for this player
        playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>())
                            .put(player.m_142081_(), entity.m_142081_());
        
        // Set custom name and visibility
        entity.m_6593_(new TextComponent(customName));
        entity.m_20340_(true);
        
        // Disable AI and gravity and prevent the entity from taking damage
        entity.m_21557_(true); // This completely disables AI
        entity.m_20242_(true);
        entity.m_20331_(true);
        
        // Clear ALL existing AI goals to prevent any movement - FOR ALL RITUALS
        entity.f_21345_.m_148096_();
        entity.f_21346_.m_148096_(); // Also clear target selectors
                
        // Add a minimal look-at-player goal so the entity still looks around but doesn't move
        entity.f_21345_.m_25352_(1, new LookAtPlayerGoal(entity, Player.class, 8.0F));
        
        // The attribute can be absent on some mobs; setupRitualEntity makes the same call without
        // this check.
        if (entity.m_21051_(Attributes.f_22278_) != null) {
            entity.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        }
        
        // Save entity's exact position to prevent movement
        BlockPos exactPos = entity.m_142538_(); // Get current position
        entity.getPersistentData().m_128405_("SpawnX", exactPos.m_123341_());
        entity.getPersistentData().m_128405_("SpawnY", exactPos.m_123342_());
        entity.getPersistentData().m_128405_("SpawnZ", exactPos.m_123343_());
        
        // Mark this entity as locked in position
        entity.getPersistentData().m_128379_("LockPosition", true);
        
        // Visual and audio feedback
        ((ServerLevel)player.f_19853_).m_8767_(particle,
            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
            30, 0.5, 0.5, 0.5, 0.1);
        
        player.f_19853_.m_6263_(null, 
            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
            sound, SoundSource.NEUTRAL, 0.5F, 0.5F);
        
        // Send notification to player
        player.m_5661_(new TextComponent(notificationMessage), true);
        
        // Set up auto-completion if needed
        if (autoComplete && questId != null) {
            AutoRitualCompletion completion = new AutoRitualCompletion(
                player.m_142081_(),
                entity.m_142081_(),
                questId,
                targetProgress,
                ritualType,
                System.currentTimeMillis() + 3000 // Complete after 3 seconds
            );
            pendingRitualCompletions.put(entity.m_142081_(), completion);
        }
        
        return entity;
    }
    
    // Overload without auto-completion
    public static Mob transformToRitualEntity(Player player, Mob entity, String ritualType, 
                                            String customName, String notificationMessage,
                                            ParticleOptions particle, SoundEvent sound) {
        return transformToRitualEntity(player, entity, ritualType, customName, 
                                     notificationMessage, particle, sound, false, null, 0);
    }
    
    // Generic helper method for handling ritual quest interactions
    public static boolean handleRitualInteract(PlayerInteractEvent.EntityInteract event, 
                                            String questId, 
                                            int targetProgress, 
                                            String ritualType, 
                                            Class<?> entityType,
                                            BiConsumer<Player, Entity> additionalChecks) {
        // Returns true only when the quest has already reached targetProgress and this call
        // performed the completion.
        Player player = event.getPlayer();
        
        // Quick checks to avoid processing clicks we don't care about
        if (player.f_19853_.m_5776_() || !entityType.isInstance(event.getTarget())) {
            return false;
        }
        
        // Perform any additional checks specific to this ritual type
        if (additionalChecks != null) {
            // Whatever the callback returns is discarded and it cannot cancel the handling; it may
            // only act on the player or entity.
            additionalChecks.accept(player, event.getTarget());
        }
        
        // Check if quest is already completed
        boolean isQuestCompleted = QuestConstructors.getQuestProgressForActions(player,
                questId) >= targetProgress;
        
        // If quest is completed, proceed with manual completion
        if (isQuestCompleted) {
            // Generic particles for all ritual types
            ParticleOptions[] particles = new ParticleOptions[]{
                ParticleTypes.f_123813_, ParticleTypes.f_123810_
            };
            
            // Complete the ritual
            completeRitualQuest(player, event.getTarget(), questId, targetProgress,
                ritualType, particles, SoundEvents.f_11913_);
            
            // Sets the result only; the event itself is not cancelled here.
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }
        
        // Not in the right state to handle this interaction
        return false;
    }
    
    /**
     * Completes a ritual interaction, handling entity removal, effects, and familiar transformation
     */
    public static void completeRitualQuest(Player player, Entity entity, String questId, 
                                        int targetProgress, String ritualType, 
                                        ParticleOptions[] particles, SoundEvent sound) {
        // Check if this entity belongs to the player
        if (!isPlayerRitualEntity(player, entity, ritualType)) {
            // If entity belongs to another player, show a message
            if (entity.getPersistentData().m_128441_("RitualEntity")) {
                player.m_5661_(new TextComponent("§cThis ritual was started by another player."), true);
            }
            return;
        }
        
        // Complete the quest
        pendingRitualCompletions.remove(entity.m_142081_());
        QuestConstructors.manualCompletionTrackerCheck(player, questId, targetProgress);
        
        // Quest progress is recorded before the entity is removed, so the quest counts even if
        // later effects fail.
        completeRitual(player, entity, particles, sound);
        
        // Remove from player's ritual entity map
        playerRitualEntityMaps.getOrDefault(ritualType, new HashMap<>())
                                .remove(player.m_142081_());
    }
    
    // Check if entity belongs to player and has the correct ritual type
    public static boolean isPlayerRitualEntity(Player player, Entity entity, String ritualType) {
        // Requires both a matching owner and an exact ritualType string match; untagged entities
        // give an empty type and never match.
        UUID ownerUUID = entity.getPersistentData().m_128403_("RitualOwner") ? 
                        entity.getPersistentData().m_128342_("RitualOwner") : null;
        String entityRitualType = entity.getPersistentData().m_128461_("RitualEntity");
        
        return ownerUUID != null && ownerUUID.equals(player.m_142081_()) && ritualType.equals(entityRitualType);
    }
    
    // Setup a ritual entity with common properties
    public static void setupRitualEntity(Mob entity, Player player, String ritualType) {
        UUID existingEntityUUID = getRitualEntityUUID(player, ritualType);
        
        // Directly remove existing ritual entity if found
        if (existingEntityUUID != null) {
            if (player.m_20194_() != null) {
                // Check all levels for the entity
                for (ServerLevel level : player.m_20194_().m_129785_()) {
                    Entity existingEntity = level.m_8791_(existingEntityUUID);
                    if (existingEntity != null) {
                        existingEntity.m_142687_(Entity.RemovalReason.DISCARDED);
                        break;
                    }
                }
            }
            
            // Clear the old ritual entity mapping
            playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>())
                                .remove(player.m_142081_());
            pendingRitualCompletions.remove(existingEntityUUID);
        }
        
        // Clear AI goals so the entity stays in place
        entity.f_21345_.m_148096_();
        entity.f_21346_.m_148096_();
        
        // Add minimal look goal
        entity.f_21345_.m_25352_(1, new LookAtPlayerGoal(entity, Player.class, 8.0F));
        
        // Disable gravity and make the entity invulnerable
        entity.m_20242_(true);
        entity.m_20331_(true);
        // Unlike the guarded call in transformToRitualEntity, this throws if the mob has no such
        // attribute.
        entity.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        
        // Save exact position to prevent any movement
        BlockPos exactPos = entity.m_142538_();
        entity.getPersistentData().m_128405_("SpawnX", exactPos.m_123341_());
        entity.getPersistentData().m_128405_("SpawnY", exactPos.m_123342_());
        entity.getPersistentData().m_128405_("SpawnZ", exactPos.m_123343_());
        entity.getPersistentData().m_128379_("LockPosition", true);
        
        // Store ritual creature data
        entity.getPersistentData().m_128359_("RitualEntity", ritualType);
        entity.getPersistentData().m_128362_("RitualOwner", player.m_142081_());
        
        // Register in the ritual map
        playerRitualEntityMaps.computeIfAbsent(ritualType, k -> new HashMap<>())
                           .put(player.m_142081_(), entity.m_142081_());
        
        // Add a persistent, hidden effect
        entity.m_7292_(new MobEffectInstance(
                MobEffects.f_19619_,
                Integer.MAX_VALUE,
                0,
                false,
                false
            ));
    }
    
    // Get the UUID of a player's ritual entity
    public static UUID getRitualEntityUUID(Player player, String ritualType) {
        Map<UUID, UUID> ritualMap = playerRitualEntityMaps.get(ritualType);
        if (ritualMap != null) {
            return ritualMap.get(player.m_142081_());
        }
        return null;
    }
    
    // Generate colored familiar name string based on rarity
    public static String getColoredFamiliarName(ResourceLocation familiarId) {
        // Get the SHARED registry instance to ensure we see all registered familiars
        FamiliarRegistryAPI.FamiliarData familiarData = FamiliarRegistryAPI.getGlobalFamiliarData(familiarId);
        
        String registryName = FamiliarRegistryAPI.getGlobalFamiliarDisplayName(familiarId);
        
        // Get rarity color using Minecraft color codes
        String colorCode;
        // Throws if the registry has no data for familiarId.
        switch (familiarData.getRarity()) {
            case COMMON:
                colorCode = "§f"; // White
                break;
            case UNCOMMON:
                colorCode = "§a"; // Green
                break;
            case RARE:
                colorCode = "§b"; // Cyan
                break;
            case EPIC:
                colorCode = "§5"; // Dark Purple
                break;
            case LEGENDARY:
                colorCode = "§6"; // Gold
                break;
            case UNIQUE:
                colorCode = "§d"; // Light Purple/Pink for Unique
                break;
            case MYTHIC:
                colorCode = "§c"; // Red
                break;
            default:
                colorCode = "§f"; // White
                break;
        }
        
        // Apply color to the registry name
        return colorCode + registryName;
    }
    
    // Universal method to handle ritual completion with particles and sounds
    public static void completeRitual(Player player, Entity entity, ParticleOptions[] particles, SoundEvent sound) {
        // Both completeRitual and transformEntityToFamiliar need a server level for their
        // ServerLevel casts, so client calls return early.
        if (player.f_19853_.m_5776_()) return;
        
        if (sound != null) {
            entity.f_19853_.m_6263_(null, 
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                sound, SoundSource.NEUTRAL, 0.5F, 0.5F);
        }
        
        if (particles != null) {
            for (ParticleOptions particle : particles) {
                if (particle != null) {
                    ((ServerLevel)player.f_19853_).m_8767_(particle, 
                        entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(),
                        20, 0.4, 0.4, 0.4, 0.1);
                }
            }
        }
        
        // Transform the entity
        transformEntityToFamiliar(player, entity);
        
        // Remove from player's ritual entity map
        String ritualType = entity.getPersistentData().m_128461_("RitualEntity");
        playerRitualEntityMaps.getOrDefault(ritualType, new HashMap<>())
                            .remove(player.m_142081_());
    }
    
    @SubscribeEvent
    public static void checkPendingRituals(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The tick counter is checked only when it is a multiple of 20, so a pending completion
        // fires up to about one second after its completionTime.
        if (server == null || server.m_129921_() % 20 != 0) return; // Check once per second
        
        // Due times use wall-clock milliseconds, not ticks, so the 3000 ms delay set in
        // transformToRitualEntity still elapses while the server is paused or lagging.
        long currentTime = System.currentTimeMillis();
        // Keys are collected and removed after the loop; the loop walks a copy of the entries
        // because completeRitualQuest also removes from the HashMap.
        List<UUID> completed = new ArrayList<>();
        
        for (Map.Entry<UUID, AutoRitualCompletion> entry : new ArrayList<>(pendingRitualCompletions.entrySet())) {
            AutoRitualCompletion completion = entry.getValue();
            if (currentTime >= completion.completionTime) {
                // The entry is queued for removal before the player lookup, so an owner who is
                // offline when it comes due loses the completion for good.
                completed.add(entry.getKey());
                
                Player player = server.m_6846_().m_11259_(completion.playerUUID);
                if (player == null) continue;
                
                // Try to find the entity across all levels
                Entity entity = null;
                for (ServerLevel level : server.m_129785_()) {
                    Entity foundEntity = level.m_8791_(completion.entityUUID);
                    // A UUID match alone is not enough; the entity must still carry the
                    // RitualEntity tag, otherwise the fallback branch below runs instead.
                    if (foundEntity != null && foundEntity.getPersistentData().m_128441_("RitualEntity")) {
                        entity = foundEntity;
                        break;
                    }
                }
                
                // Try to get the familiar ID from our mapping
                ResourceLocation familiarId = ritualTypeToFamiliarId.get(completion.ritualType);
                
                // If not found, derive an ID from the ritual type
                if (familiarId == null) {
                    String modId = "familiarsminecraftpack";
                    // Fallback ID from the ritual type name, e.g. "BeeRitual" becomes "bee
                    // familiar_" then "beefamiliar_"; only the first-seen mapping from
                    // ritualTypeToFamiliarId takes priority.
                    String familiarName = completion.ritualType.replace("Ritual", "familiar_").toLowerCase();
                    familiarId = new ResourceLocation(modId, familiarName);
                }
                
                if (entity != null) {
                    // Check if entity has a FamiliarId override
                    if (entity.getPersistentData().m_128441_("FamiliarId")) {
                        String familiarIdStr = entity.getPersistentData().m_128461_("FamiliarId");
                        try {
                            // This override is local to the tick and is not passed to
                            // completeRitualQuest, which removes the entity through
                            // transformEntityToFamiliar.
                            familiarId = new ResourceLocation(familiarIdStr);
                        } catch (Exception e) {
                            // Use the default familiarId if the string is invalid
                        }
                    }
                    
                    completeRitualQuest(
                        player,
                        entity,
                        completion.questId,
                        completion.targetProgress,
                        completion.ritualType,
                        new ParticleOptions[]{ParticleTypes.f_123813_, ParticleTypes.f_123810_},
                        SoundEvents.f_11913_
                    );
                } else {
                    // If the entity is not found but we have a familiarId, give the familiar
                    if (familiarId != null) {
                        // Get the server level for effects
                        ServerLevel level = player.m_20194_().m_129880_(player.f_19853_.m_46472_());
                        
                        // Mark quest as complete
                        QuestConstructors.manualCompletionTrackerCheck(player, completion.questId, completion.targetProgress);
                        
                        // Add completion effects
                        level.m_8767_(ParticleTypes.f_123813_, 
                            player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                            20, 0.4, 0.4, 0.4, 0.1);
                        level.m_6263_(null, 
                            player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_11913_, 
                            SoundSource.NEUTRAL, 0.5F, 0.5F);
                        
                        // Give familiar to player
                        FamiliarRegistryAPI.unlockFamiliar(player.m_142081_(), familiarId);
                        
                        // Send notification
                        String customMessage = "The ritual is complete. {Name} joins you!";
                        player.m_5661_(new TextComponent(
                            RitualCreationUtil.formatFamiliarMessage(customMessage, familiarId)), true);
                        
                        // Remove from player's ritual entity map
                        playerRitualEntityMaps.getOrDefault(completion.ritualType, new HashMap<>())
                                            .remove(player.m_142081_());
                    }
                }
            }
        }
        
        // Clean up completed rituals
        for (UUID uuid : completed) {
            pendingRitualCompletions.remove(uuid);
        }
    }
    
    // Generic familiar transformation method for ANY entity type
    public static void transformEntityToFamiliar(Player player, Entity targetEntity) {
        // Exit if called on client side
        if (player.f_19853_.m_5776_()) return;
        
        // Store entity position for effects
        Vec3 entityPos = targetEntity.m_20182_();
        
        // Remove the original entity
        targetEntity.m_146870_();
        
        // Add visual effects
        ((ServerLevel)player.f_19853_).m_8767_(
            ParticleTypes.f_123759_,
            entityPos.f_82479_, entityPos.f_82480_ + 0.5, entityPos.f_82481_,
            15, 0.3, 0.3, 0.3, 0.05);
        
        // Play transformation sound
        player.f_19853_.m_6263_(null, entityPos.f_82479_, entityPos.f_82480_, entityPos.f_82481_,
            SoundEvents.f_12052_, SoundSource.NEUTRAL, 1.0F, 1.0F);
    }
    
    // Entity tick event to enforce immobilized ritual creatures
    @SubscribeEvent
    public static void onEntityTick(LivingEvent.LivingUpdateEvent event) {
        LivingEntity entity = event.getEntityLiving();
        
        // Skip processing on client side
        if (entity == null || entity.f_19853_.m_5776_()) return;
        
        // Only entities frozen by this helper carry LockPosition, so every other living entity
        // leaves here.
        if (!entity.getPersistentData().m_128471_("LockPosition")) return;
        
        // The counter is kept in persistent data, so the 300-tick limit survives chunk reloads
        // instead of restarting.
        int lifetimeTicks = entity.getPersistentData().m_128451_("RitualLifetimeTicks") + 1;

        // Check if entity has lived too long
        if (lifetimeTicks >= RITUAL_ENTITY_MAX_LIFETIME) {
            String ritualType = entity.getPersistentData().m_128461_("RitualEntity");
            UUID ownerUUID = entity.getPersistentData().m_128403_("RitualOwner") ?
                    entity.getPersistentData().m_128342_("RitualOwner") : null;

            // Clean up references
            if (ownerUUID != null) {
                playerRitualEntityMaps.getOrDefault(ritualType, new HashMap<>())
                        .remove(ownerUUID);
            }

            // Dropping the pending completion here keeps an expired entity from being completed
            // later through the fallback branch.
            pendingRitualCompletions.remove(entity.m_142081_());
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
            return;
        }

        // Update counter
        entity.getPersistentData().m_128405_("RitualLifetimeTicks", lifetimeTicks);

        // Restore position if needed
        int x = entity.getPersistentData().m_128451_("SpawnX");
        int y = entity.getPersistentData().m_128451_("SpawnY");
        int z = entity.getPersistentData().m_128451_("SpawnZ");

        // Only block coordinates are compared, so drift inside the same block is tolerated; the
        // entity is snapped back to the block centre and its velocity cleared.
        if (entity.m_142538_().m_123341_() != x ||
                entity.m_142538_().m_123342_() != y ||
                entity.m_142538_().m_123343_() != z) {
            entity.m_6021_(x + 0.5, y, z + 0.5);
            entity.m_20334_(0.0, 0.0, 0.0);
        }
    }
}
