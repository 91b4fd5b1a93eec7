/*
 * Keeps piglins and zombified piglins near a player with this effect from targeting that player
 * until the player attacks one, then turns every such mob in range against the player until all of
 * them are gone. On each server tick m_6742_ reads a per-player peace state from the familiar's
 * persistent data. Under PEACE_ACTIVE it tags nearby mobs with the player's UUID, clears their
 * targets and plays ambient particles and sounds; under PEACE_BROKEN it retargets them and calls
 * checkForPeaceRestoration. Static Forge event handlers drive the state: an attack calls
 * breakPeace, which snapshots nearby mobs into tracked UUID sets, death events prune those sets,
 * and target-change events are canceled while peace holds. Tracked and pacified UUID sets are
 * stored as string lists under the familiar's data keys, and removal of the effect or the player's
 * death releases tagged mobs and clears them.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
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
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarStriderJockey;
import net.eltario.familiarsreimaginedapi.familiars.quest.QuestWorldDataManager;

/**
 * Nether Mastery effect for the Strider Jockey familiar.
 * Pacifies piglins and zombified piglins within a 32-block radius while peace holds,
 * and grants fire resistance.
 * Attacking any of them breaks the peace: all nearby ones are tracked and turn hostile.
 * Peace is restored once every tracked one is dead.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class NetherMasteryEffect extends MobEffectFactory {

    /**
     * Radius for every nearby-mob query: pacifying, the snapshot taken when peace breaks,
     * restoring peace and releasing tags. A mob farther than 32 blocks away is touched by none of
     * them.
     */
    private static final double PEACE_RADIUS = 32.0;
    /**
     * With a value of 1 the modulo check in m_6742_ passes on every tick, so the peace logic runs
     * each tick.
     */
    private static final int PEACE_TICK_INTERVAL = 1;
    /**
     * Ambient particles and sound for a mob fire when that mob's own tick count is a multiple of
     * 40, so mobs of different ages pulse on different ticks.
     */
    private static final int EFFECT_INTERVAL = 40;
    private static final int PEACE_PARTICLE_COUNT = 5;
    /**
     * Compared against a squared distance, so 16.0 means the ambient sound plays only when the mob
     * is closer than 4 blocks.
     */
    private static final double SOUND_DISTANCE_SQR = 16.0;
    private static final float AMBIENT_VOLUME = 0.3f;
    private static final float AMBIENT_PITCH = 1.2f;
    private static final float ANGER_VOLUME = 1.0f;
    private static final float ANGER_PITCH = 0.8f;

    /**
     * Stored in each mob's persistent data as the UUID of the player who pacified it. A mob counts
     * as already pacified only when this UUID matches the current player.
     */
    private static final String TAG_PACIFIED_PIGLIN = "PacifiedByNetherMastery_Piglin";
    private static final String TAG_PACIFIED_ZOMBIFIED = "PacifiedByNetherMastery_Zombified";

    /**
     * Keys into the per-player familiar data from QuestWorldDataManager: the peace state, the UUID
     * lists of mobs tracked after peace broke, the UUID lists of mobs tagged as pacified, and the
     * last message time in seconds.
     */
    private static final String PEACE_STATE_KEY = "NetherMasteryPeaceState";
    private static final String TRACKED_PIGLINS_KEY = "NetherMasteryTrackedPiglins";
    private static final String TRACKED_ZOMBIFIED_KEY = "NetherMasteryTrackedZombified";
    private static final String PACIFIED_PIGLINS_KEY = "NetherMasteryPacifiedPiglins";
    private static final String PACIFIED_ZOMBIFIED_KEY = "NetherMasteryPacifiedZombified";
    private static final String LAST_MESSAGE_TIME_KEY = "NetherMasteryLastMessage";
    /**
     * m_6742_ and the attack handler test only for PEACE_BROKEN, while the target handlers test
     * only for PEACE_ACTIVE.
     */
    private static final int PEACE_ACTIVE = 0;
    private static final int PEACE_BROKEN = 1;

    /**
     * Divided by 1000 in canSendMessage, which gives a 5-second gap between peace messages.
     */
    private static final long MESSAGE_COOLDOWN_MS = 5000;

    private static final String MESSAGE_PEACE_BROKEN = "You've broken the nether peace! Piglins will now attack you.";
    private static final String MESSAGE_PEACE_RESTORED = "Peace with the nether has been restored.";

    public NetherMasteryEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    /**
     * Identifies the familiar whose persistent data holds all of this effect's per-player state.
     */
    private static final ResourceLocation FAMILIAR_ID =
        new ResourceLocation("familiarsminecraftpack", "familiar_strider_jockey");

    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:nether_mastery";
    }

    protected boolean hasFireResistance() {
        return true;
    }

    /**
     * Ignores globalAmplifier and always returns 1, so the fire resistance level does not scale
     * with the effect's amplifier.
     */
    protected int getFireResistanceAmplifier(int globalAmplifier) {
        return 1;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        // Does nothing for non-players or on the client side, so all state changes below happen on
        // the server.
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }

        // The particle schedule is keyed by player UUID, so it is cleared through
        // cleanupEnvironmentalParticles when the effect is removed.
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123744_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }

        if (player.f_19797_ % PEACE_TICK_INTERVAL != 0) {
            return;
        }

        // The state is read once, before the restoration check. If checkForPeaceRestoration
        // restores peace here, the loops below still take the PEACE_BROKEN branch for this tick.
        int peaceState = getPeaceState(player);
        if (peaceState == PEACE_BROKEN) {
            checkForPeaceRestoration(player);
        }

        List<AbstractPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, AbstractPiglin.class, PEACE_RADIUS);
        List<ZombifiedPiglin> nearbyZombified = MethodCreationFactory.findNearbyEntities(player, ZombifiedPiglin.class, PEACE_RADIUS);

        // Returns when no mobs are in range, but only after the restoration check above, so peace
        // can still be restored while the player is alone.
        if (nearbyPiglins.isEmpty() && nearbyZombified.isEmpty()) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // Under broken peace each nearby mob is retargeted at the player on every tick. This
        // includes mobs that were never in the tracked snapshot, such as ones that came into range
        // later.
        for (AbstractPiglin piglin : nearbyPiglins) {
            if (peaceState == PEACE_BROKEN) {
                handleBrokenPeaceForPiglin(player, piglin);
            } else {
                handlePeacefulPiglin(player, piglin, serverLevel);
            }
        }

        for (ZombifiedPiglin zombified : nearbyZombified) {
            if (peaceState == PEACE_BROKEN) {
                handleBrokenPeaceForZombified(player, zombified);
            } else {
                handlePeacefulZombified(player, zombified, serverLevel);
            }
        }
    }

    /**
     * Removal hook. It releases every mob this player pacified before it resets the state to
     * PEACE_ACTIVE and drops the tracked sets. This order keeps the pacified sets readable while
     * resetAllPacifiedEntities walks them.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            resetAllPacifiedEntities(player);
            setPeaceState(player, PEACE_ACTIVE);
            clearAllTrackedEntities(player);
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    /**
     * Returning true for any duration and amplifier makes the tick hook run on every tick.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * Prunes dead or missing mobs from the tracked sets and restores peace once none of them is
     * alive.
     */
    private void checkForPeaceRestoration(Player player) {
        Set<UUID> trackedPiglins = getTrackedPiglins(player);
        Set<UUID> trackedZombified = getTrackedZombified(player);

        // Nothing is left tracked, so every tracked mob is already gone.
        if (trackedPiglins.isEmpty() && trackedZombified.isEmpty()) {
            restorePeace(player);
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        boolean anyTrackedAlive = false;

        Set<UUID> deadPiglins = new java.util.HashSet<>();
        Set<UUID> deadZombified = new java.util.HashSet<>();

        for (UUID piglinUUID : trackedPiglins) {
            // A lookup that returns null counts the same as a dead mob, and its UUID is dropped
            // from tracking.
            LivingEntity piglin = (LivingEntity) level.m_8791_(piglinUUID);
            if (piglin != null && piglin.m_6084_()) {
                anyTrackedAlive = true;
            } else {
                deadPiglins.add(piglinUUID);
            }
        }

        for (UUID zombifiedUUID : trackedZombified) {
            LivingEntity zombified = (LivingEntity) level.m_8791_(zombifiedUUID);
            if (zombified != null && zombified.m_6084_()) {
                anyTrackedAlive = true;
            } else {
                deadZombified.add(zombifiedUUID);
            }
        }

        // Example: the tracked piglins are {A, B}, A is alive and B's lookup returns null. B is
        // removed and {A} is saved. anyTrackedAlive stays true, so peace stays broken until A also
        // fails the check.
        if (!deadPiglins.isEmpty()) {
            trackedPiglins.removeAll(deadPiglins);
            saveTrackedPiglins(player, trackedPiglins);
        }

        if (!deadZombified.isEmpty()) {
            trackedZombified.removeAll(deadZombified);
            saveTrackedZombified(player, trackedZombified);
        }

        if (!anyTrackedAlive) {
            restorePeace(player);
        }
    }

    /**
     * Clears this player's pacified tag only for Piglin instances; every other AbstractPiglin
     * still gets the player as its target.
     */
    private void handleBrokenPeaceForPiglin(Player player, AbstractPiglin piglin) {
        if (piglin instanceof Piglin p) {
            handlePeaceBrokenPiglin(p, player);
        }

        // Setting the target only when it differs avoids a fresh target change on every tick for a
        // mob that is already aimed at the player.
        if (piglin.m_5448_() != player) {
            piglin.m_6710_(player);
        }
    }

    private void handleBrokenPeaceForZombified(Player player, ZombifiedPiglin zombified) {
        handlePeaceBrokenZombified(zombified, player);

        if (zombified.m_5448_() != player) {
            zombified.m_6710_(player);
        }
    }

    /**
     * A mob that is untagged or tagged by another player is retagged with this player's UUID and
     * added to this player's pacified set, with one burst of particles.
     */
    private void handlePeacefulPiglin(Player player, AbstractPiglin piglin, ServerLevel serverLevel) {
        boolean isPacified = piglin.getPersistentData().m_128403_(TAG_PACIFIED_PIGLIN) &&
                            piglin.getPersistentData().m_128342_(TAG_PACIFIED_PIGLIN).equals(player.m_142081_());

        if (!isPacified) {
            piglin.getPersistentData().m_128362_(TAG_PACIFIED_PIGLIN, player.m_142081_());
            addToPacifiedPiglins(player, piglin.m_142081_());

            EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);
        }

        // These memories are erased on every tick while peace holds, not only on first
        // pacification, so a memory the mob gains between ticks is wiped on the next one.
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26334_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26335_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26381_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26382_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26373_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_148206_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26345_);
        piglin.m_6274_().m_21936_(MemoryModuleType.f_26333_);

        // Only a target equal to this player is dropped; a mob fighting something else keeps its
        // target.
        if (piglin.m_5448_() == player) {
            piglin.m_6710_(null);
        }

        if (piglin.f_19797_ % EFFECT_INTERVAL == 0) {
            EffectCreationFactory.spawnParticlesAtEntity(piglin, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);

            if (player.m_20280_(piglin) < SOUND_DISTANCE_SQR) {
                serverLevel.m_6263_(null, piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(),
                                  SoundEvents.f_12239_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
            }
        }
    }

    private void handlePeacefulZombified(Player player, ZombifiedPiglin zombified, ServerLevel serverLevel) {
        boolean isPacified = zombified.getPersistentData().m_128403_(TAG_PACIFIED_ZOMBIFIED) &&
                            zombified.getPersistentData().m_128342_(TAG_PACIFIED_ZOMBIFIED).equals(player.m_142081_());

        if (!isPacified) {
            zombified.getPersistentData().m_128362_(TAG_PACIFIED_ZOMBIFIED, player.m_142081_());
            addToPacifiedZombified(player, zombified.m_142081_());

            EffectCreationFactory.spawnParticlesAtEntity(zombified, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);
        }

        // These three resets run on every tick while peace holds. The m_21662_ call is also
        // repeated in restorePeace and in the zombified target handler.
        zombified.m_7870_(0);
        zombified.m_6925_(null);
        zombified.m_21662_();

        if (zombified.m_5448_() == player) {
            zombified.m_6710_(null);
        }

        if (zombified.f_19797_ % EFFECT_INTERVAL == 0) {
            EffectCreationFactory.spawnParticlesAtEntity(zombified, ParticleTypes.f_175827_, PEACE_PARTICLE_COUNT);

            if (player.m_20280_(zombified) < SOUND_DISTANCE_SQR) {
                serverLevel.m_6263_(null, zombified.m_20185_(), zombified.m_20186_(), zombified.m_20189_(),
                                  SoundEvents.f_12610_, SoundSource.HOSTILE, AMBIENT_VOLUME, AMBIENT_PITCH);
            }
        }
    }

    /**
     * Sets PEACE_ACTIVE first, so from here on the target handlers cancel any new attempt to
     * target this player.
     */
    private void restorePeace(Player player) {
        setPeaceState(player, PEACE_ACTIVE);
        clearAllTrackedEntities(player);

        List<AbstractPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, AbstractPiglin.class, PEACE_RADIUS);
        List<ZombifiedPiglin> nearbyZombified = MethodCreationFactory.findNearbyEntities(player, ZombifiedPiglin.class, PEACE_RADIUS);

        // Clears the target of every mob in range, whatever it was aimed at, not only mobs that
        // were targeting the player.
        for (AbstractPiglin piglin : nearbyPiglins) {
            piglin.m_6710_(null);
        }

        for (ZombifiedPiglin zombified : nearbyZombified) {
            zombified.m_6710_(null);
            zombified.m_21662_();
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleRing(level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123750_, 3.0f, 20, 0.3);

            MethodCreationFactory.playSound(player, SoundEvents.f_11871_, 0.7f, 1.2f);
        }

        // The restored message shares the 5-second cooldown with the broken message. A restore
        // soon after a break can therefore pass without a message while the particles and sound
        // still play.
        if (canSendMessage(player)) {
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_RESTORED, ChatFormatting.GREEN);
            updateLastMessageTime(player);
        }
    }

    /**
     * Only the first attack under peace breaks it. While peace is broken, further attacks return
     * early and the tracked snapshot is not taken again.
     */
    @SubscribeEvent
    public static void onAttackPiglinKind(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof AbstractPiglin) && !(event.getTarget() instanceof ZombifiedPiglin)) {
            return;
        }

        Player player = event.getPlayer();

        if (!player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
            return;
        }

        // If zInitializePreemptiveAbilityChecks returns false for netherMastery, the attack leaves
        // the peace state unchanged.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "netherMastery")) {
            return;
        }

        // The static handlers reach the private helpers through the registered effect object, cast
        // to this class.
        NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
        int currentPeaceState = effect.getPeaceState(player);

        if (currentPeaceState == PEACE_BROKEN) {
            return;
        }

        effect.breakPeace(player);
    }

    /**
     * Runs for each player in the dying mob's level who has the effect, so a kill updates the sets
     * of every such player, not only the killer's.
     */
    @SubscribeEvent
    public static void onPiglinDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AbstractPiglin)) {
            return;
        }

        // Client-side deaths are skipped, which is also what lets the ServerLevel cast below hold.
        if (event.getEntity().f_19853_.m_5776_()) {
            return;
        }

        ServerLevel level = (ServerLevel) event.getEntity().f_19853_;
        for (Player player : level.m_6907_()) {
            if (player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
                NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
                // Only removes the UUID from the sets. Restoration waits for the next
                // checkForPeaceRestoration run on that player's tick.
                effect.onEntityDeath(player, event.getEntity().m_142081_(), true);
            }
        }
    }

    /**
     * Works like onPiglinDeath for zombified piglins, passing false so that the zombified sets are
     * updated.
     */
    @SubscribeEvent
    public static void onZombifiedPiglinDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ZombifiedPiglin)) {
            return;
        }

        if (event.getEntity().f_19853_.m_5776_()) {
            return;
        }

        ServerLevel level = (ServerLevel) event.getEntity().f_19853_;
        for (Player player : level.m_6907_()) {
            if (player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
                NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
                effect.onEntityDeath(player, event.getEntity().m_142081_(), false);
            }
        }
    }

    /**
     * Performs the same release and reset as the removal hook, in the same order, so pacified mobs
     * are released before the sets are cleared.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (!player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
            return;
        }

        NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
        effect.resetAllPacifiedEntities(player);
        effect.setPeaceState(player, PEACE_ACTIVE);
        effect.clearAllTrackedEntities(player);
    }

    /**
     * While peace holds, any attempt by an AbstractPiglin to target the player is canceled, and
     * its target and three brain memories are cleared. Under broken peace the change goes through
     * untouched.
     */
    @SubscribeEvent
    public static void onPiglinSetTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof AbstractPiglin piglin)) {
            return;
        }

        LivingEntity target = event.getNewTarget();
        if (!(target instanceof Player player)) {
            return;
        }

        if (!player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
            return;
        }

        NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
        int peaceState = effect.getPeaceState(player);

        if (peaceState == PEACE_ACTIVE) {
            event.setCanceled(true);
            piglin.m_6710_(null);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26372_);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26334_);
            piglin.m_6274_().m_21936_(MemoryModuleType.f_26335_);
        }
    }

    /**
     * Mirrors onPiglinSetTarget for zombified piglins, resetting with m_21662_ instead of brain
     * memories.
     */
    @SubscribeEvent
    public static void onZombifiedPiglinSetTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof ZombifiedPiglin zombified)) {
            return;
        }

        LivingEntity target = event.getNewTarget();
        if (!(target instanceof Player player)) {
            return;
        }

        if (!player.m_21023_(FamiliarStriderJockey.NETHER_MASTERY.get())) {
            return;
        }

        NetherMasteryEffect effect = (NetherMasteryEffect) FamiliarStriderJockey.NETHER_MASTERY.get();
        int peaceState = effect.getPeaceState(player);

        if (peaceState == PEACE_ACTIVE) {
            event.setCanceled(true);
            zombified.m_6710_(null);
            zombified.m_21662_();
        }
    }

    /**
     * The message is sent first, under its cooldown. The state is then set to PEACE_BROKEN before
     * snapshotNearbyEntities runs, so the target handlers no longer cancel the retargeting done in
     * the snapshot.
     */
    private void breakPeace(Player player) {
        if (canSendMessage(player)) {
            MethodCreationFactory.displayPlayerMessage(player, MESSAGE_PEACE_BROKEN, ChatFormatting.RED);
            updateLastMessageTime(player);
        }

        setPeaceState(player, PEACE_BROKEN);

        snapshotNearbyEntities(player);

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123792_, 15);

            MethodCreationFactory.playSound(player, SoundEvents.f_12240_, 1.0f, 0.8f);
        }
    }

    /**
     * Builds new tracked sets from the mobs in range at this moment, replacing any earlier ones,
     * and aims each of them at the player. Mobs that arrive later are retargeted by m_6742_ but
     * never tracked, so they do not hold back restoration.
     */
    private void snapshotNearbyEntities(Player player) {
        Set<UUID> trackedPiglins = new java.util.HashSet<>();
        Set<UUID> trackedZombified = new java.util.HashSet<>();

        List<AbstractPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, AbstractPiglin.class, PEACE_RADIUS);
        List<ZombifiedPiglin> nearbyZombified = MethodCreationFactory.findNearbyEntities(player, ZombifiedPiglin.class, PEACE_RADIUS);

        for (AbstractPiglin piglin : nearbyPiglins) {
            trackedPiglins.add(piglin.m_142081_());

            if (piglin instanceof Piglin p) {
                handlePeaceBrokenPiglin(p, player);
            }

            piglin.m_6710_(player);
        }

        for (ZombifiedPiglin zombified : nearbyZombified) {
            trackedZombified.add(zombified.m_142081_());

            handlePeaceBrokenZombified(zombified, player);

            zombified.m_6710_(player);
        }

        // Saved only after both loops. With no mobs in range, both sets are saved empty and the
        // next tick's check restores peace at once.
        saveTrackedPiglins(player, trackedPiglins);
        saveTrackedZombified(player, trackedZombified);
    }

    /**
     * isPiglin picks which pair of sets to edit, and each set is saved only if the UUID was
     * actually in it.
     */
    private void onEntityDeath(Player player, UUID entityUUID, boolean isPiglin) {
        if (isPiglin) {
            Set<UUID> trackedPiglins = getTrackedPiglins(player);
            if (trackedPiglins.remove(entityUUID)) {
                saveTrackedPiglins(player, trackedPiglins);
            }

            Set<UUID> pacifiedPiglins = getPacifiedPiglins(player);
            if (pacifiedPiglins.remove(entityUUID)) {
                savePacifiedPiglins(player, pacifiedPiglins);
            }
        } else {
            Set<UUID> trackedZombified = getTrackedZombified(player);
            if (trackedZombified.remove(entityUUID)) {
                saveTrackedZombified(player, trackedZombified);
            }

            Set<UUID> pacifiedZombified = getPacifiedZombified(player);
            if (pacifiedZombified.remove(entityUUID)) {
                savePacifiedZombified(player, pacifiedZombified);
            }
        }
    }

    /**
     * Releases in two passes: first every UUID in the pacified sets that resolves to an entity,
     * then every tagged mob in range, which also catches tagged mobs missing from the sets. The
     * sets are cleared only at the end, and a null server level returns before clearing them.
     */
    private void resetAllPacifiedEntities(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        Set<UUID> pacifiedPiglins = getPacifiedPiglins(player);
        Set<UUID> pacifiedZombified = getPacifiedZombified(player);

        for (UUID piglinUUID : pacifiedPiglins) {
            LivingEntity entity = (LivingEntity) level.m_8791_(piglinUUID);
            // Only Piglin instances are released here. Any other AbstractPiglin in the set is
            // skipped, but its UUID is still cleared with the set at the end.
            if (entity instanceof Piglin piglin) {
                removePlayerPacificationPiglin(piglin, player);
            }
        }

        for (UUID zombifiedUUID : pacifiedZombified) {
            LivingEntity entity = (LivingEntity) level.m_8791_(zombifiedUUID);
            if (entity instanceof ZombifiedPiglin zombified) {
                removePlayerPacificationZombified(zombified, player);
            }
        }

        List<AbstractPiglin> nearbyPiglins = MethodCreationFactory.findNearbyEntities(player, AbstractPiglin.class, PEACE_RADIUS);
        for (AbstractPiglin piglin : nearbyPiglins) {
            if (piglin instanceof Piglin p &&
                p.getPersistentData().m_128403_(TAG_PACIFIED_PIGLIN) &&
                p.getPersistentData().m_128342_(TAG_PACIFIED_PIGLIN).equals(player.m_142081_())) {
                removePlayerPacificationPiglin(p, player);
            }
        }

        List<ZombifiedPiglin> nearbyZombified = MethodCreationFactory.findNearbyEntities(player, ZombifiedPiglin.class, PEACE_RADIUS);
        for (ZombifiedPiglin zombified : nearbyZombified) {
            if (zombified.getPersistentData().m_128403_(TAG_PACIFIED_ZOMBIFIED) &&
                zombified.getPersistentData().m_128342_(TAG_PACIFIED_ZOMBIFIED).equals(player.m_142081_())) {
                removePlayerPacificationZombified(zombified, player);
            }
        }

        clearPacifiedPiglins(player);
        clearPacifiedZombified(player);
    }

    /**
     * Besides removing the tag, this sets the player as the mob's target, unlike
     * handlePeaceBrokenPiglin, which only removes the tag.
     */
    private static void removePlayerPacificationPiglin(Piglin piglin, Player player) {
        if (piglin.getPersistentData().m_128441_(TAG_PACIFIED_PIGLIN)) {
            UUID pacifiedBy = piglin.getPersistentData().m_128342_(TAG_PACIFIED_PIGLIN);
            if (pacifiedBy.equals(player.m_142081_())) {
                piglin.getPersistentData().m_128473_(TAG_PACIFIED_PIGLIN);
                piglin.m_6710_(player);
            }
        }
    }

    private static void removePlayerPacificationZombified(ZombifiedPiglin zombified, Player player) {
        if (zombified.getPersistentData().m_128441_(TAG_PACIFIED_ZOMBIFIED)) {
            UUID pacifiedBy = zombified.getPersistentData().m_128342_(TAG_PACIFIED_ZOMBIFIED);
            if (pacifiedBy.equals(player.m_142081_())) {
                zombified.getPersistentData().m_128473_(TAG_PACIFIED_ZOMBIFIED);
                zombified.m_6710_(player);
            }
        }
    }

    /**
     * Drops the tag only when this player set it, so a mob pacified by another player keeps that
     * player's tag.
     */
    private static void handlePeaceBrokenPiglin(Piglin piglin, Player player) {
        if (piglin.getPersistentData().m_128441_(TAG_PACIFIED_PIGLIN)) {
            UUID pacifiedBy = piglin.getPersistentData().m_128342_(TAG_PACIFIED_PIGLIN);
            if (pacifiedBy.equals(player.m_142081_())) {
                piglin.getPersistentData().m_128473_(TAG_PACIFIED_PIGLIN);
            }
        }
    }

    private static void handlePeaceBrokenZombified(ZombifiedPiglin zombified, Player player) {
        if (zombified.getPersistentData().m_128441_(TAG_PACIFIED_ZOMBIFIED)) {
            UUID pacifiedBy = zombified.getPersistentData().m_128342_(TAG_PACIFIED_ZOMBIFIED);
            if (pacifiedBy.equals(player.m_142081_())) {
                zombified.getPersistentData().m_128473_(TAG_PACIFIED_ZOMBIFIED);
            }
        }
    }

    /**
     * Reads from the familiar data that QuestWorldDataManager returns for this player;
     * PEACE_ACTIVE is stored as 0.
     */
    private int getPeaceState(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        return data.m_128451_(PEACE_STATE_KEY);
    }

    /**
     * Writes the value both into the returned tag and through setFamiliarPersistentData.
     */
    private void setPeaceState(Player player, int state) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        data.m_128405_(PEACE_STATE_KEY, state);
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, FAMILIAR_ID, PEACE_STATE_KEY, state);
    }

    private Set<UUID> getTrackedPiglins(Player player) {
        return getUUIDSet(player, TRACKED_PIGLINS_KEY);
    }

    private Set<UUID> getTrackedZombified(Player player) {
        return getUUIDSet(player, TRACKED_ZOMBIFIED_KEY);
    }

    private Set<UUID> getPacifiedPiglins(Player player) {
        return getUUIDSet(player, PACIFIED_PIGLINS_KEY);
    }

    private Set<UUID> getPacifiedZombified(Player player) {
        return getUUIDSet(player, PACIFIED_ZOMBIFIED_KEY);
    }

    /**
     * Returns a new HashSet on each call, so callers must pass an edited set to a save method for
     * the change to be stored. List type 8 matches the StringTag entries that saveUUIDSet writes.
     */
    private Set<UUID> getUUIDSet(Player player, String key) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        Set<UUID> uuids = new java.util.HashSet<>();

        if (data.m_128441_(key)) {
            net.minecraft.nbt.ListTag list = data.m_128437_(key, 8);
            for (int i = 0; i < list.size(); i++) {
                try {
                    uuids.add(UUID.fromString(list.m_128778_(i)));
                } catch (IllegalArgumentException e) {
                    // skip malformed entries
                }
            }
        }

        return uuids;
    }

    private void saveTrackedPiglins(Player player, Set<UUID> uuids) {
        saveUUIDSet(player, TRACKED_PIGLINS_KEY, uuids);
    }

    private void saveTrackedZombified(Player player, Set<UUID> uuids) {
        saveUUIDSet(player, TRACKED_ZOMBIFIED_KEY, uuids);
    }

    private void savePacifiedPiglins(Player player, Set<UUID> uuids) {
        saveUUIDSet(player, PACIFIED_PIGLINS_KEY, uuids);
    }

    private void savePacifiedZombified(Player player, Set<UUID> uuids) {
        saveUUIDSet(player, PACIFIED_ZOMBIFIED_KEY, uuids);
    }

    /**
     * Replaces the whole list under the key with the set's UUID strings. An empty set stores an
     * empty list rather than removing the key.
     */
    private void saveUUIDSet(Player player, String key, Set<UUID> uuids) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);

        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (UUID uuid : uuids) {
            list.add(net.minecraft.nbt.StringTag.m_129297_(uuid.toString()));
        }

        data.m_128365_(key, list);

    }

    /**
     * Read, add, then save the whole set; a UUID that is already present leaves the set unchanged.
     */
    private void addToPacifiedPiglins(Player player, UUID uuid) {
        Set<UUID> pacified = getPacifiedPiglins(player);
        pacified.add(uuid);
        savePacifiedPiglins(player, pacified);
    }

    private void addToPacifiedZombified(Player player, UUID uuid) {
        Set<UUID> pacified = getPacifiedZombified(player);
        pacified.add(uuid);
        savePacifiedZombified(player, pacified);
    }

    /**
     * Removes both tracked lists, so a later getUUIDSet finds no key and returns an empty set.
     */
    private void clearAllTrackedEntities(Player player) {
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, new String[]{TRACKED_PIGLINS_KEY});
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, new String[]{TRACKED_ZOMBIFIED_KEY});
    }

    private void clearPacifiedPiglins(Player player) {
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, new String[]{PACIFIED_PIGLINS_KEY});
    }

    private void clearPacifiedZombified(Player player) {
        QuestWorldDataManager.getInstance().clearFamiliarKeys(player, FAMILIAR_ID, new String[]{PACIFIED_ZOMBIFIED_KEY});
    }

    /**
     * Both sides are in whole seconds. Example: a last message at 1000 s and a current time of
     * 1004 s give 4 < 5, so the message is blocked; at 1005 s it passes.
     */
    private boolean canSendMessage(Player player) {
        CompoundTag data = QuestWorldDataManager.getInstance().getFamiliarPersistentData(player, FAMILIAR_ID);
        // the last message time is stored in seconds
        long lastMessageTime = data.m_128454_(LAST_MESSAGE_TIME_KEY);
        long currentTime = System.currentTimeMillis() / 1000;
        return (currentTime - lastMessageTime) >= MESSAGE_COOLDOWN_MS / 1000;
    }

    /**
     * Stores whole seconds as an int, matching the seconds that canSendMessage compares against.
     */
    private void updateLastMessageTime(Player player) {
        long currentTime = System.currentTimeMillis();
        QuestWorldDataManager.getInstance().setFamiliarPersistentData(player, FAMILIAR_ID, LAST_MESSAGE_TIME_KEY, (int)(currentTime / 1000));
    }
}
