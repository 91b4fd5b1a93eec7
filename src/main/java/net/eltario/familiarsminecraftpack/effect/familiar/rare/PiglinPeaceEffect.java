/*
 * Gives a player with this effect peace with piglins and manages what happens when that peace is
 * broken. While peace holds, m_6742_ tags each piglin within 32 blocks with the player's UUID,
 * clears its hostile memories and drops the player as its target, and onLivingSetTarget cancels
 * any new targeting of the player. Attacking a piglin calls breakPeace, which stores PEACE_BROKEN
 * and records the UUIDs of nearby piglins. Later passes make those piglins target the player until
 * none of the recorded ones is alive, and then restorePeace runs. The state and both UUID lists
 * live in per-player familiar data under FAMILIAR_ID, and player death and m_6386_ both reset
 * them.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarZombifiedPiglin;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class PiglinPeaceEffect extends BaseEmptyEffect {

    // ---------------------- Constants ----------------------
    private static final double PEACE_RADIUS = 32.0;
    /**
     * With this at 1, any tick count modulo 1 is 0, so the guard in m_6742_ never returns early.
     */
    private static final int PEACE_TICK_INTERVAL = 1;
    /**
     * Ambient particles and sound play only when the piglin's own f_19797_ is a multiple of 40,
     * for example at 0, 40 and 80, and not on every pass.
     */
    private static final int EFFECT_INTERVAL = 40;
    private static final int PEACE_PARTICLE_COUNT = 5;
    /**
     * Compared as it stands with player.m_20280_(piglin), so the piglin sound plays only when that
     * value is below 16.0.
     */
    private static final double SOUND_DISTANCE_SQR = 16.0;
    private static final float AMBIENT_VOLUME = 0.3F;
    private static final float AMBIENT_PITCH = 1.2F;
    private static final float ANGER_VOLUME = 1.0F;
    private static final float ANGER_PITCH = 0.8F;

    // ---------------------- NBT Tags ----------------------
    private static final String TAG_PACIFIED = "PacifiedByPiglinPeace";

    // ---------------------- Keys ----------------------
    private static final String PEACE_STATE_KEY = "PeaceState";
    /**
     * Each key names an entry in the player's familiar data for FAMILIAR_ID, and both list keys
     * hold UUID strings.
     */
    private static final String TRACKED_PIGLINS_KEY = "TrackedPiglins";
    private static final String PACIFIED_PIGLINS_KEY = "PacifiedPiglins";
    private static final String LAST_MESSAGE_TIME_KEY = "LastMessageTime";

    // ---------------------- Peace States ----------------------
    private static final int PEACE_ACTIVE = 0;
    /**
     * Stored as an int under PEACE_STATE_KEY, and only these two values are ever written.
     */
    private static final int PEACE_BROKEN = 1;

    // ---------------------- Time ----------------------
    private static final long MESSAGE_COOLDOWN_MS = 5000L;

    // ---------------------- Messages ----------------------
    private static final String MESSAGE_PEACE_BROKEN = "You've broken the piglin peace! They will now attack you.";
    /**
     * Shown at most once per cooldown window, shared with the broken message through
     * LAST_MESSAGE_TIME_KEY.
     */
    private static final String MESSAGE_PEACE_RESTORED = "Peace with the piglins has been restored.";

    public PiglinPeaceEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * Every read and write of peace state, tracked lists, pacified lists and message time goes
     * through this id, so all of them share one data compound per player.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_zombified_piglin");

// ---------------------- Overrides ----------------------
    @Override
    public void m_6385_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        // After super runs, only a player whose server level resolves gets the burst of 10
        // particles one block above its position and the sound, and any other entity gets nothing
        // extra.
        super.m_6385_(entity, attributeMap, amplifier);

        if (entity instanceof Player player) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_175827_, 10);
                MethodCreationFactory.playSound(player, SoundEvents.f_11887_, 0.5F, 1.5F);
            }
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Piglin handling is keyed to a player, so any entity that is not a player returns here.
        if(!(entity instanceof Player player)) return;
        if (entity.f_19797_ % PEACE_TICK_INTERVAL != 0) return;

        // The state is read once, before restoration runs. On a pass where
        // checkForPeaceRestoration restores peace, the loop below still takes the broken branch,
        // and the next pass sees PEACE_ACTIVE.
        int peaceState = getPeaceState(player);

        // Check for peace restoration when peace is broken
        if (peaceState == PEACE_BROKEN) {
            checkForPeaceRestoration(player);
        }

        List<Piglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, Piglin.class, PEACE_RADIUS);
        if (nearbyPiglins.isEmpty()) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        for (Piglin piglin : nearbyPiglins) {
            if (peaceState == PEACE_BROKEN) {
                handleBrokenPeaceForPiglin(player, piglin);
            } else {
                handlePeacefulPiglin(player, piglin, serverLevel);
            }
        }
    }

    /**
     * Restores peace once no recorded piglin remains alive. A piglin that is alive keeps peace
     * broken even if it has moved out of the 32-block radius.
     */
    private void checkForPeaceRestoration(Player player) {
        // Empty means nothing is left to wait for, so peace is restored.
        Set<UUID> trackedPiglins = getTrackedPiglins(player);
        if (trackedPiglins.isEmpty()) {
            restorePeace(player);
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Check if any tracked piglins are still alive
        boolean anyTrackedAlive = false;
        Set<UUID> deadPiglins = new HashSet<>();

        for (UUID piglinUUID : trackedPiglins) {
            // A UUID that this level's lookup does not resolve, or one that resolves to an entity
            // that is not alive, is treated as dead.
            LivingEntity piglin = (LivingEntity) level.m_8791_(piglinUUID);
            if (piglin != null && piglin.m_6084_()) {
                anyTrackedAlive = true;
            } else {
                deadPiglins.add(piglinUUID);
            }
        }

        // Clean up dead piglins from tracking
        if (!deadPiglins.isEmpty()) {
            // Dead UUIDs are gathered first and removed after the loop, because removing them
            // inside the loop would change the set while it is being iterated.
            trackedPiglins.removeAll(deadPiglins);
            saveTrackedPiglins(player, trackedPiglins);
        }

        // If no tracked piglins are alive, restore peace
        if (!anyTrackedAlive) {
            // Runs even if every UUID was just pruned, so a list of three dead piglins leads
            // straight to restoration in this same call.
            restorePeace(player);
        }
    }

    /**
     * The pacification tag is removed only when it holds this player's UUID. The target is set
     * only when it differs, so a piglin already chasing the player is left alone.
     */
    private void handleBrokenPeaceForPiglin(Player player, Piglin piglin) {
        handlePeaceBroken(piglin, player);
        if (piglin.m_5448_() != player) {
            piglin.m_6710_(player);
        }
    }

    /**
     * A piglin counts as pacified only when its tag holds this player's UUID. A tag holding
     * another player's UUID is overwritten and the piglin is added to this player's list.
     */
    private void handlePeacefulPiglin(Player player, Piglin piglin, ServerLevel serverLevel) {
        boolean isPacified = piglin.getPersistentData().m_128403_(TAG_PACIFIED) &&
            piglin.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_());

        if (!isPacified) {
            piglin.getPersistentData().m_128362_(TAG_PACIFIED, player.m_142081_());
            // The list in player data lets resetAllPacifiedPiglins find this piglin again later,
            // even when it is out of range.
            addToPacifiedPiglins(player, piglin.m_142081_());
            EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);
        }

        // These memories are cleared on every pass, not only when the piglin is first tagged, so
        // anything the piglin AI sets between passes is wiped again.
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26334_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26335_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26381_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26382_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26373_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_148206_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26345_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26333_);

        // Only a target equal to this player is cleared, so a piglin fighting some other entity
        // keeps that target.
        if (piglin.m_5448_() == player) {
            piglin.m_6710_(null);
        }

        // Runs on top of the one-time burst given at tagging, so a newly tagged piglin at a
        // multiple of 40 gets two particle spawns on the same pass.
        if (piglin.f_19797_ % EFFECT_INTERVAL == 0) {
            EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);

            if (player.m_20280_(piglin) < SOUND_DISTANCE_SQR) {
                serverLevel.m_6263_(null, piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(),
                    SoundEvents.f_12610_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
            }
        }
    }

    /**
     * The state is set before the tracked list is cleared, so anything reading during the rest of
     * this call already sees PEACE_ACTIVE.
     */
    private void restorePeace(Player player) {
        // Set back to peace state
        setPeaceState(player, PEACE_ACTIVE);
        
        // Clear tracked piglins
        clearTrackedPiglins(player);
        
        // Clear aggression from all nearby piglins
        List<Piglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, Piglin.class, PEACE_RADIUS);
        // Clears the target of every piglin in range, not only those recorded when peace broke and
        // not only those aiming at this player.
        for (Piglin piglin : nearbyPiglins) {
            piglin.m_6710_(null);
        }
        
        // Play restoration effects
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123750_, 3.0F, 20, 0.3D);
            MethodCreationFactory.playSound(player, SoundEvents.f_11871_, 0.7F, 1.2F);
        }
        
        // Send restoration message
        if (canSendMessage(player)) {
            // The time is stamped only when the message is actually sent, so a call that is
            // blocked does not extend the cooldown.
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_RESTORED, ChatFormatting.GREEN);
            updateLastMessageTime(player);
        }
    }

    @SubscribeEvent
    public static void onAttackPiglin(AttackEntityEvent event) {
        // Only attacks on a piglin matter, and attacks on any other entity fall through untouched.
        if (!(event.getTarget() instanceof Piglin)) return;

        Player player = event.getPlayer();

        if(!player.m_21023_(FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;

        // When this factory check returns false, the attack leaves peace as it is.
        if(!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "piglinPeace")) return;

        // The registered effect object is cast to this class so the static handler can call the
        // instance methods that read and write player data.
        PiglinPeaceEffect effect = (PiglinPeaceEffect)FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get();

        int currentPeaceState = effect.getPeaceState(player);
        
        // If peace is already broken, do nothing (piglins are already aggressive)
        if (currentPeaceState == PEACE_BROKEN) {
            // A second attack while peace is broken does not re-snapshot, so the tracked list
            // stays as it was when peace first broke.
            return;
        }

        // If peace is active, break it
        effect.breakPeace(player);
    }

    @SubscribeEvent
    public static void onPiglinDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Piglin)) return;
        // Returns when the level's f_46443_ flag is set, so the cast to ServerLevel below runs
        // only otherwise.
        if (event.getEntity().f_19853_.f_46443_) return;

        ServerLevel level = (ServerLevel) event.getEntity().f_19853_;

        // Remove this piglin from the lists of every player with the effect
        for (Player player : level.m_6907_()) {
            // Every player in the level who has the effect gets the dead UUID pruned, since each
            // player keeps separate lists.
            if (player.m_21023_(FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) {
                PiglinPeaceEffect effect = (PiglinPeaceEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get();
                effect.onPiglinDeath(player, event.getEntity().m_142081_());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // resetAllPacifiedPiglins must run before the other two calls because it reads the
        // pacified list, retargets those piglins at the player, and only then clears the list.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.m_21023_(FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;

        PiglinPeaceEffect effect = (PiglinPeaceEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get();
        effect.resetAllPacifiedPiglins(player);
        effect.setPeaceState(player, PEACE_ACTIVE); // Reset peace state on death
        effect.clearTrackedPiglins(player); // Clear tracked piglins on death
    }

    @SubscribeEvent
    public static void onLivingSetTarget(LivingChangeTargetEvent event) {
        // Handles only a piglin switching its target to a player who has the effect, and targets
        // of other kinds are left alone.
        if (!(event.getEntity() instanceof Piglin piglin)) return;
        if (!(event.getNewTarget() instanceof Player player)) return;
        if (!player.m_21023_(FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get())) return;

        PiglinPeaceEffect effect = (PiglinPeaceEffect) FamiliarZombifiedPiglin.PIGLIN_PEACE_EFFECT.get();
        int peaceState = effect.getPeaceState(player);

        // If peace is active, prevent targeting
        if (peaceState == PEACE_ACTIVE) {
            // Besides cancelling the event, the current target and three memories are cleared, so
            // the piglin is not left with them.
            event.setCanceled(true);
            piglin.m_6710_(null);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26335_);
        }
    }
// ---------------------- Peace Logic ----------------------

    private void breakPeace(Player player) {
        // Send peace broken message
        if (canSendMessage(player)) {
            // The message is sent before the state changes. A blocked message does not stop peace
            // from breaking.
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_BROKEN, ChatFormatting.RED);
            updateLastMessageTime(player);
        }
        
        // Set peace state to broken
        setPeaceState(player, PEACE_BROKEN);
        
        // Snapshot all nearby piglins into tracked list
        snapshotNearbyPiglins(player);
        
        // Play visual and sound effects
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // The particles and sound are the only step that needs the server level. The state change
        // and snapshot have already run whether or not it resolves.
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123792_, 15);
            MethodCreationFactory.playSound(player, SoundEvents.f_12240_, 1.0F, 0.8F);
        }
    }

    /**
     * Builds a new set instead of merging, so the tracked list becomes exactly the piglins within
     * 32 blocks at this moment. An empty radius stores an empty list, and the next restoration
     * check then restores peace at once.
     */
    private void snapshotNearbyPiglins(Player player) {
        Set<UUID> trackedPiglins = new HashSet<>();
        List<Piglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, Piglin.class, PEACE_RADIUS);
        
        for (Piglin piglin : nearbyPiglins) {
            trackedPiglins.add(piglin.m_142081_());
            // Remove peace status and make them aggressive
            handlePeaceBroken(piglin, player);
            // Unlike handlePeaceBroken alone, this targets the player at once, so every
            // snapshotted piglin turns hostile in the same call.
            piglin.m_6710_(player);
        }
        
        saveTrackedPiglins(player, trackedPiglins);
    }

    /**
     * Each list is written back only when the UUID was in it, so deaths of unrelated piglins cause
     * no writes.
     */
    private void onPiglinDeath(Player player, UUID piglinUUID) {
        Set<UUID> trackedPiglins = getTrackedPiglins(player);
        if (trackedPiglins.remove(piglinUUID)) {
            saveTrackedPiglins(player, trackedPiglins);
        }
        
        // Also remove from pacified list if it exists
        Set<UUID> pacifiedPiglins = getPacifiedPiglins(player);
        if (pacifiedPiglins.remove(piglinUUID)) {
            savePacifiedPiglins(player, pacifiedPiglins);
        }
    }

    /**
     * Runs two passes. The stored list reaches tagged piglins anywhere in this level, and the
     * radius scan catches nearby piglins tagged for this player but missing from the list.
     * Untagging is idempotent, so a piglin found by both passes is handled safely.
     */
    private void resetAllPacifiedPiglins(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        Set<UUID> pacifiedPiglins = getPacifiedPiglins(player);
        
        // Reset each pacified piglin
        for (UUID piglinUUID : pacifiedPiglins) {
            // When the UUID does not resolve to a piglin, including when the lookup finds nothing,
            // that entry is skipped.
            LivingEntity entity = (LivingEntity) level.m_8791_(piglinUUID);
            if (entity instanceof Piglin piglin) {
                removePlayerPacification(piglin, player);
            }
        }

        // Also check nearby piglins that might have this player's pacification tag
        List<Piglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, Piglin.class,
                PEACE_RADIUS);
        
        for (Piglin piglin : nearbyPiglins) {
            if (piglin.getPersistentData().m_128403_(TAG_PACIFIED) &&
                    piglin.getPersistentData().m_128342_(TAG_PACIFIED).equals(player.m_142081_())) {
                removePlayerPacification(piglin, player);
            }
        }
        
        // Clear the pacified piglins list
        clearPacifiedPiglins(player);
    }

    /**
     * Matches handlePeaceBroken, but also makes the piglin target the player once the tag is
     * removed.
     */
    private static void removePlayerPacification(Piglin piglin, Player player) {
        if (piglin.getPersistentData().m_128441_(TAG_PACIFIED)) {
            UUID pacifiedBy = piglin.getPersistentData().m_128342_(TAG_PACIFIED);
            if (pacifiedBy.equals(player.m_142081_())) {
                piglin.getPersistentData().m_128473_(TAG_PACIFIED);
                piglin.m_6710_(player);
            }
        }
    }

    /**
     * Removes only this player's tag. A piglin pacified for another player keeps its tag and stays
     * calm toward that player.
     */
    private static void handlePeaceBroken(Piglin piglin, Player player) {
        if (piglin.getPersistentData().m_128441_(TAG_PACIFIED)) {
            UUID pacifiedBy = piglin.getPersistentData().m_128342_(TAG_PACIFIED);
            if (pacifiedBy.equals(player.m_142081_())) {
                piglin.getPersistentData().m_128473_(TAG_PACIFIED);
                // Don't automatically target - let normal game AI handle it
            }
        }
    }

// ---------------------- Persistence Methods ----------------------
    
    private int getPeaceState(Player player) {
        // Reads the stored int under PEACE_STATE_KEY and compares it against PEACE_ACTIVE and
        // PEACE_BROKEN.
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        return data.m_128451_(PEACE_STATE_KEY);
    }
    
    /**
     * Writes the state both into the fetched compound and through the manager's setter.
     */
    private void setPeaceState(Player player, int state) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        data.m_128405_(PEACE_STATE_KEY, state);
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, FAMILIAR_ID, PEACE_STATE_KEY, state);
    }
    
    /**
     * Returns a new set each call, so changes to it take effect only after saveTrackedPiglins.
     * Strings that are not valid UUIDs are dropped on read instead of failing the whole list.
     */
    private Set<UUID> getTrackedPiglins(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        Set<UUID> piglins = new HashSet<>();
        
        if (data.m_128441_(TRACKED_PIGLINS_KEY)) {
            net.minecraft.nbt.ListTag piglinList = data.m_128437_(TRACKED_PIGLINS_KEY, 8); // 8 = String
            for (int i = 0; i < piglinList.size(); i++) {
                try {
                    UUID uuid = UUID.fromString(piglinList.m_128778_(i));
                    piglins.add(uuid);
                } catch (IllegalArgumentException ignored) {
                    // Invalid UUID string, skip
                }
            }
        }
        
        return piglins;
    }
    
    /**
     * Replaces the whole stored list with the set's contents, in set iteration order. An empty set
     * stores an empty list rather than removing the key.
     */
    private void saveTrackedPiglins(Player player, Set<UUID> piglins) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        net.minecraft.nbt.ListTag piglinList = new net.minecraft.nbt.ListTag();
        
        for (UUID uuid : piglins) {
            piglinList.add(net.minecraft.nbt.StringTag.m_129297_(uuid.toString()));
        }
        
        data.m_128365_(TRACKED_PIGLINS_KEY, piglinList);
    }
    
    /**
     * Removes the key instead of writing an empty list. getTrackedPiglins then returns an empty
     * set, which checkForPeaceRestoration treats as restored.
     */
    private void clearTrackedPiglins(Player player) {
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, TRACKED_PIGLINS_KEY);
    }
    
    /**
     * Parses the stored list the same way as getTrackedPiglins and also skips entries that are not
     * UUIDs.
     */
    private Set<UUID> getPacifiedPiglins(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        Set<UUID> piglins = new HashSet<>();
        
        if (data.m_128441_(PACIFIED_PIGLINS_KEY)) {
            net.minecraft.nbt.ListTag piglinList = data.m_128437_(PACIFIED_PIGLINS_KEY, 8); // 8 = String
            for (int i = 0; i < piglinList.size(); i++) {
                try {
                    UUID uuid = UUID.fromString(piglinList.m_128778_(i));
                    piglins.add(uuid);
                } catch (IllegalArgumentException ignored) {
                    // Invalid UUID string, skip
                }
            }
        }
        
        return piglins;
    }
    
    /**
     * A read, add and write. Adding a UUID that is already stored leaves the list unchanged,
     * because the set removes duplicates.
     */
    private void addToPacifiedPiglins(Player player, UUID piglinUUID) {
        Set<UUID> pacifiedPiglins = getPacifiedPiglins(player);
        pacifiedPiglins.add(piglinUUID);
        savePacifiedPiglins(player, pacifiedPiglins);
    }
    
    /**
     * Overwrites the pacified list wholesale, so callers must pass the full set they read and
     * changed.
     */
    private void savePacifiedPiglins(Player player, Set<UUID> piglins) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        net.minecraft.nbt.ListTag piglinList = new net.minecraft.nbt.ListTag();
        
        for (UUID uuid : piglins) {
            piglinList.add(net.minecraft.nbt.StringTag.m_129297_(uuid.toString()));
        }
        
        data.m_128365_(PACIFIED_PIGLINS_KEY, piglinList);
    }
    
    private void clearPacifiedPiglins(Player player) {
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, PACIFIED_PIGLINS_KEY);
    }
    
    /**
     * The cooldown is compared in whole seconds, 5000 / 1000 = 5. With a stored 1000 and a current
     * 1004 the difference is 4 and the check fails, while 1005 passes. If nothing is stored yet,
     * the difference is large and the first message passes.
     */
    private boolean canSendMessage(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        long lastMessageTime = data.m_128454_(LAST_MESSAGE_TIME_KEY);
        // The last message time is stored in seconds
        long currentTime = System.currentTimeMillis() / 1000L;
        return (currentTime - lastMessageTime) >= MESSAGE_COOLDOWN_MS / 1000L;
    }
    
    private void updateLastMessageTime(Player player) {
        // Stores epoch seconds cast to int, matching the seconds that canSendMessage divides out.
        long currentTime = System.currentTimeMillis();
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, FAMILIAR_ID, LAST_MESSAGE_TIME_KEY, (int) (currentTime / 1000));
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean m_19486_() {
        return true;
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Untags and retargets pacified piglins first, while the pacified list is still
            // present, and then resets the state and tracked list before super runs.
            resetAllPacifiedPiglins(player);
            // Reset peace state and tracked piglins when effect is removed
            setPeaceState(player, PEACE_ACTIVE);
            clearTrackedPiglins(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
