// Stand-in for the familiars API (the mod that loads this one): the plain goals of familiar summons (follow the owner, wander near it, pick targets for the owner, chase the target).
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public final class SummonGoals {
    /** Entity -> the living entity that hurt it last (kept by the API's hurt listener). */
    private static final Map<UUID, WeakReference<LivingEntity>> LAST_ATTACKER = new ConcurrentHashMap<>();

    private SummonGoals() {
    }

    /** Called by the API on every hurt: remembers who hurt whom last. */
    public static void recordHurt(LivingEntity victim, Entity attacker) {
        if (victim != null && attacker instanceof LivingEntity living && living != victim) {
            LAST_ATTACKER.put(victim.m_142081_(), new WeakReference<>(living));
        }
    }

    /** The living entity that hurt this one last, while it is alive. */
    public static LivingEntity lastAttackerOf(LivingEntity entity) {
        if (entity == null) return null;
        WeakReference<LivingEntity> ref = LAST_ATTACKER.get(entity.m_142081_());
        LivingEntity attacker = ref == null ? null : ref.get();
        return attacker != null && attacker.m_6084_() ? attacker : null;
    }

    private static void moveTo(Mob mob, double x, double y, double z, double speed, boolean flying) {
        if (flying) {
            mob.m_21566_().m_6849_(x, y, z, speed);
        } else {
            mob.m_21573_().m_26519_(x, y, z, speed);
        }
    }

    /** A moving goal of a summon, walking or flying. */
    private abstract static class SummonMoveGoal extends Goal {
        final Mob mob;
        final IFamiliarSummon summon;
        final boolean flying;

        SummonMoveGoal(Mob mob, IFamiliarSummon summon, boolean flying) {
            this.mob = mob;
            this.summon = summon;
            this.flying = flying;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }
    }

    /** Walks (or flies) to the owner when farther than the start distance, until within the stop distance. */
    static final class FollowOwnerGoal extends SummonMoveGoal {
        FollowOwnerGoal(Mob mob, IFamiliarSummon summon, boolean flying) {
            super(mob, summon, flying);
        }

        @Override
        public boolean m_8036_() {
            Player owner = summon.getOwnerPlayer();
            if (owner == null || mob.m_5448_() != null) return false;
            double start = summon.getFollowStartDistance();
            return mob.m_20280_(owner) > start * start;
        }

        @Override
        public boolean m_8045_() {
            Player owner = summon.getOwnerPlayer();
            if (owner == null) return false;
            double stop = summon.getFollowStopDistance();
            return mob.m_20280_(owner) > stop * stop;
        }

        @Override
        public void m_8037_() {
            Player owner = summon.getOwnerPlayer();
            if (owner != null) {
                moveTo(mob, owner.m_20185_(), owner.m_20186_() + (flying ? 1.5 : 0.0), owner.m_20189_(), summon.getFollowSpeedModifier(), flying);
            }
        }
    }

    /** Now and then walks to a random spot near the owner (or itself when ownerless). */
    static final class WanderNearOwnerGoal extends SummonMoveGoal {
        WanderNearOwnerGoal(Mob mob, IFamiliarSummon summon, boolean flying) {
            super(mob, summon, flying);
        }

        @Override
        public boolean m_8036_() {
            return mob.m_5448_() == null && mob.m_21187_().nextInt(120) == 0;
        }

        @Override
        public boolean m_8045_() {
            return false;
        }

        @Override
        public void m_8056_() {
            Player owner = summon.getOwnerPlayer();
            double cx = owner != null ? owner.m_20185_() : mob.m_20185_();
            double cy = owner != null ? owner.m_20186_() : mob.m_20186_();
            double cz = owner != null ? owner.m_20189_() : mob.m_20189_();
            double x = cx + (mob.m_21187_().nextDouble() - 0.5) * 10.0;
            double z = cz + (mob.m_21187_().nextDouble() - 0.5) * 10.0;
            moveTo(mob, x, cy + (flying ? 2.0 : 0.0), z, summon.getWanderSpeedModifier(), flying);
        }
    }

    public enum TargetSource { OWNER_ATTACKER, OWNER_TARGET, OWN_ATTACKER }

    /** Sets the mob's target from the owner's (or its own) combat, when the summon may attack it. */
    static final class TargetGoalFor extends Goal {
        private final Mob mob;
        private final IFamiliarSummon summon;
        private final TargetSource source;
        private LivingEntity candidate;

        TargetGoalFor(Mob mob, IFamiliarSummon summon, TargetSource source) {
            this.mob = mob;
            this.summon = summon;
            this.source = source;
            this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            Player owner = summon.getOwnerPlayer();
            candidate = switch (source) {
                case OWNER_ATTACKER -> lastAttackerOf(owner);
                case OWNER_TARGET -> owner == null ? null : owner.m_21214_();
                case OWN_ATTACKER -> lastAttackerOf(mob);
            };
            if (candidate == null || candidate == mob.m_5448_() || !summon.canAttackTarget(candidate)) return false;
            return owner == null || candidate.m_20280_(owner) <= summon.getCombatRangeFromOwnerSquared();
        }

        @Override
        public boolean m_8045_() {
            return false;
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(candidate);
        }
    }

    /** Moves to the target and hits it when in reach (once a second). */
    static final class ChaseTargetGoal extends Goal {
        private final Mob mob;
        private final IFamiliarSummon summon;
        private final double speed;
        private int cooldown;

        ChaseTargetGoal(Mob mob, IFamiliarSummon summon, double speed) {
            this.mob = mob;
            this.summon = summon;
            this.speed = speed;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            return target != null && summon.canAttackTarget(target);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) return;
            mob.m_21573_().m_5624_(target, speed);
            if (cooldown > 0) cooldown--;
            double reach = mob.m_20205_() * 2.0 + target.m_20205_();
            if (cooldown == 0 && mob.m_20280_(target) <= reach * reach) {
                mob.m_7327_(target);
                cooldown = 20;
            }
        }
    }
}
