// Stand-in for the familiars API (the mod that loads this one): a mob summoned by a familiar ability: it belongs to its owner (kept in its persistent data), lives for a number of ticks, follows and defends its owner, spares the owner and the owner's other summons, and is dismissed by its owner.
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;

public interface IFamiliarSummon {
    String LIFETIME_KEY = "FamiliarSummonLifetime";
    /** Default lifetime of a summon in ticks (one minute). */
    int DEFAULT_LIFETIME = 1200;
    /** Distance (blocks) beyond which a summon teleports back to its owner. */
    double TELEPORT_DISTANCE = 24.0;

    /** Summons whose goals are registered (not saved: goals are rebuilt after loading). */
    Map<IFamiliarSummon, Boolean> GOALS_REGISTERED = Collections.synchronizedMap(new WeakHashMap<>());

    private Mob self() {
        return (Mob) this;
    }

    // ---- ownership and lifetime --------------------------------------------------------------

    /** Records the owner and starts the lifetime; the summon is never despawned naturally. */
    default void initializeSummon(Player owner) {
        FamiliarSummonHandler.tagAsSummonedFamiliar(self(), owner);
        setLifetimeTicks(getDefaultLifetime());
        self().m_21530_();
    }

    default UUID getOwnerUUID() {
        return FamiliarSummonHandler.getOwnerUUID(self());
    }

    /** The owner when they are in the summon's level. */
    default Player getOwnerPlayer() {
        UUID owner = getOwnerUUID();
        return owner == null || self().f_19853_ == null ? null : self().f_19853_.m_46003_(owner);
    }

    default int getDefaultLifetime() {
        return DEFAULT_LIFETIME;
    }

    /** Ticks left to live; -1 or less means no limit. */
    default int getLifetimeTicks() {
        CompoundTag tag = self().getPersistentData();
        return tag.m_128441_(LIFETIME_KEY) ? tag.m_128451_(LIFETIME_KEY) : -1;
    }

    default void setLifetimeTicks(int ticks) {
        self().getPersistentData().m_128405_(LIFETIME_KEY, ticks);
    }

    default boolean hasRegisteredCustomGoals() {
        return GOALS_REGISTERED.getOrDefault(this, Boolean.FALSE);
    }

    default void setHasRegisteredCustomGoals(boolean registered) {
        GOALS_REGISTERED.put(this, registered);
    }

    /**
     * A spot near desired where the summon can stand (two free blocks above a solid one): desired
     * itself, else up to attempts random spots within radius; desired when none is found.
     */
    default Vec3 findSafeSpawnLocation(Player player, Vec3 desired, double radius, int attempts) {
        Mob mob = self();
        Level level = player != null ? player.f_19853_ : mob.f_19853_;
        if (level == null) return desired;
        if (isSafeSpot(level, desired)) return desired;
        for (int i = 0; i < Math.max(0, attempts); i++) {
            double angle = mob.m_21187_().nextDouble() * 2 * Math.PI;
            double distance = mob.m_21187_().nextDouble() * radius;
            Vec3 candidate = desired.m_82520_(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
            for (int dy = 0; dy <= 2; dy++) {
                Vec3 shifted = candidate.m_82520_(0.0, dy, 0.0);
                if (isSafeSpot(level, shifted)) return shifted;
            }
        }
        return desired;
    }

    private static boolean isSafeSpot(Level level, Vec3 pos) {
        BlockPos feet = new BlockPos(Math.floor(pos.f_82479_), Math.floor(pos.f_82480_), Math.floor(pos.f_82481_));
        return level.m_8055_(feet).m_60795_() && level.m_8055_(feet.m_7494_()).m_60795_()
                && !level.m_8055_(feet.m_7495_()).m_60795_();
    }

    // ---- per tick ----------------------------------------------------------------------------

    /** Lifetime countdown (dismissed at 0), gone with its owner, and back to the owner when too far. */
    default void handleTick() {
        Mob mob = self();
        if (mob.f_19853_ == null || mob.f_19853_.f_46443_) return;
        int lifetime = getLifetimeTicks();
        if (lifetime > 0) {
            setLifetimeTicks(lifetime - 1);
            if (lifetime - 1 == 0) {
                dismissSummon(null);
                return;
            }
        }
        UUID ownerId = getOwnerUUID();
        if (ownerId == null) return;
        Player owner = getOwnerPlayer();
        if (owner == null || !owner.m_6084_()) {
            mob.m_146870_();
            return;
        }
        if (mob.m_20280_(owner) > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
            Vec3 to = owner.m_20182_().m_82520_(1.0, 0.0, 1.0);
            EffectCreationFactory.spawnParticlesAtEntity(mob, getTeleportParticle(), 10);
            mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            EffectCreationFactory.spawnParticlesAtEntity(mob, getTeleportParticle(), 10);
        }
    }

    /** Drops a target that died. */
    default void clearDeadTarget() {
        LivingEntity target = self().m_5448_();
        if (target != null && !target.m_6084_()) {
            self().m_6710_(null);
        }
    }

    // ---- friend or foe -----------------------------------------------------------------------

    /** The owner, the owner's familiar and the owner's other summons are allies. */
    default boolean isAlliedToEntity(Entity entity) {
        UUID owner = getOwnerUUID();
        if (owner == null || entity == null) return false;
        if (owner.equals(entity.m_142081_())) return true;
        if (entity instanceof BaseFamiliarEntity familiar && owner.equals(familiar.getFamOwnerUUID())) return true;
        return entity instanceof LivingEntity living && owner.equals(FamiliarSummonHandler.getOwnerUUID(living));
    }

    default boolean shouldPreventDamageFrom(Entity attacker) {
        return attacker != null && isAlliedToEntity(attacker);
    }

    default boolean shouldPreventRevengeTarget(LivingEntity entity) {
        return entity != null && isAlliedToEntity(entity);
    }

    /** Living, not an ally, and not a player. */
    default boolean canAttackTarget(LivingEntity target) {
        return target != null && target.m_6084_() && target != self() && !isAlliedToEntity(target) && !(target instanceof Player);
    }

    /** How far from its owner a summon still fights (squared). */
    default double getCombatRangeFromOwnerSquared() {
        return 16.0 * 16.0;
    }

    // ---- dismissal ---------------------------------------------------------------------------

    default boolean canDismiss(Player player) {
        UUID owner = getOwnerUUID();
        return player != null && owner != null && owner.equals(player.m_142081_());
    }

    default String getDismissMessage(Player player) {
        return "Dismissed your summon.";
    }

    default SoundEvent getDismissSound() {
        return null;
    }

    default ParticleOptions getDismissParticle() {
        return ParticleTypes.f_123759_;
    }

    default ParticleOptions getTeleportParticle() {
        return ParticleTypes.f_123760_;
    }

    /** The owner right-clicking dismisses the summon. */
    default InteractionResult handleInteraction(Player player, Vec3 hitVector, InteractionHand hand) {
        if (!canDismiss(player)) return InteractionResult.PASS;
        if (!self().f_19853_.f_46443_) {
            dismissSummon(player);
        }
        return InteractionResult.SUCCESS;
    }

    /** Removes the summon with its particles, sound and (to the player, if any) message. */
    default void dismissSummon(Player player) {
        Mob mob = self();
        if (mob.f_19853_ instanceof ServerLevel) {
            EffectCreationFactory.spawnParticlesAtEntity(mob, getDismissParticle(), 15);
            if (getDismissSound() != null) MethodCreationFactory.playSound(mob, getDismissSound(), 1.0F, 1.0F);
        }
        if (player != null) {
            player.m_5661_(new TextComponent(getDismissMessage(player)), true);
        }
        mob.m_146870_();
    }

    // ---- save --------------------------------------------------------------------------------

    default void saveAdditionalData(CompoundTag tag) {
        UUID owner = getOwnerUUID();
        if (owner != null) tag.m_128362_(FamiliarSummonHandler.OWNER_KEY, owner);
        tag.m_128405_(LIFETIME_KEY, getLifetimeTicks());
    }

    default void readAdditionalData(CompoundTag tag) {
        CompoundTag data = self().getPersistentData();
        if (tag.m_128403_(FamiliarSummonHandler.OWNER_KEY)) {
            data.m_128379_(FamiliarSummonHandler.SUMMON_TAG, true);
            data.m_128362_(FamiliarSummonHandler.OWNER_KEY, tag.m_128342_(FamiliarSummonHandler.OWNER_KEY));
        }
        if (tag.m_128441_(LIFETIME_KEY)) setLifetimeTicks(tag.m_128451_(LIFETIME_KEY));
    }

    // ---- goals -------------------------------------------------------------------------------

    default double getFollowStartDistance() {
        return 8.0;
    }

    default double getFollowStopDistance() {
        return 3.0;
    }

    default double getFollowSpeedModifier() {
        return 1.0;
    }

    default double getWanderSpeedModifier() {
        return 0.8;
    }

    /**
     * Swim, fight, follow the owner, wander; defend the owner and itself. The plain chase sits at
     * priority 3, behind an attack goal the summon adds of its own (at 2), which fights instead.
     */
    default void registerStandardGoals() {
        Mob mob = self();
        mob.f_21345_.m_25352_(0, new FloatGoal(mob));
        mob.f_21345_.m_25352_(3, new SummonGoals.ChaseTargetGoal(mob, this, 1.2));
        mob.f_21345_.m_25352_(4, createOwnerFollowGoal());
        mob.f_21345_.m_25352_(6, createLimitedWanderGoal());
        mob.f_21346_.m_25352_(1, createOwnerHurtByTargetGoal());
        mob.f_21346_.m_25352_(2, createOwnerHurtTargetGoal());
        mob.f_21346_.m_25352_(3, createHurtByTargetGoal());
        setHasRegisteredCustomGoals(true);
    }

    /** As registerStandardGoals, moving through the air. */
    default void registerFlyingGoals() {
        Mob mob = self();
        mob.f_21345_.m_25352_(0, new FloatGoal(mob));
        mob.f_21345_.m_25352_(4, createFlyingOwnerFollowGoal());
        mob.f_21345_.m_25352_(6, createFlyingWanderGoal());
        mob.f_21346_.m_25352_(1, createOwnerHurtByTargetGoal());
        mob.f_21346_.m_25352_(2, createOwnerHurtTargetGoal());
        mob.f_21346_.m_25352_(3, createHurtByTargetGoal());
        setHasRegisteredCustomGoals(true);
    }

    default Goal createOwnerFollowGoal() {
        return new SummonGoals.FollowOwnerGoal(self(), this, false);
    }

    default Goal createFlyingOwnerFollowGoal() {
        return new SummonGoals.FollowOwnerGoal(self(), this, true);
    }

    default Goal createLimitedWanderGoal() {
        return new SummonGoals.WanderNearOwnerGoal(self(), this, false);
    }

    default Goal createFlyingWanderGoal() {
        return new SummonGoals.WanderNearOwnerGoal(self(), this, true);
    }

    /** Targets whatever hurt the owner. */
    default Goal createOwnerHurtByTargetGoal() {
        return new SummonGoals.TargetGoalFor(self(), this, SummonGoals.TargetSource.OWNER_ATTACKER);
    }

    /** Targets whatever the owner hurt. */
    default Goal createOwnerHurtTargetGoal() {
        return new SummonGoals.TargetGoalFor(self(), this, SummonGoals.TargetSource.OWNER_TARGET);
    }

    /** Targets whatever hurt the summon. */
    default Goal createHurtByTargetGoal() {
        return new SummonGoals.TargetGoalFor(self(), this, SummonGoals.TargetSource.OWN_ATTACKER);
    }
}
