// Stand-in for Minecraft (net.minecraft): helpers to make the arrow a mob shoots.

package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** getMobArrow: a plain arrow from the shooter, its damage set from how far the bow was drawn. */
    public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack arrowStack, float power) {
        // Always a plain Arrow here. Minecraft asks the stack's arrow item to make it, so a
        // spectral arrow stack gives a spectral arrow.
        Arrow arrow = new Arrow(shooter.f_19853_, shooter);
        arrow.m_36878_(arrowStack);
        arrow.m_36745_(shooter, power);
        return arrow;
    }

    /**
     * getHitResult: what the entity runs into along this tick's motion: the nearest entity the filter
     * accepts before the first solid block, else that block, else a miss at the end of the motion.
     */
    public static HitResult m_37294_(Entity entity, Predicate<Entity> filter) {
        Vec3 from = entity.m_20182_();
        HitResult hit = entity.f_19853_.m_45547_(new ClipContext(from, from.m_82549_(entity.m_20184_()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        Entity struck = firstAlong(entity, from, hit.m_82450_().m_82546_(from), filter);
        return struck == null ? hit : new EntityHitResult(struck);
    }

    /**
     * The entity the filter accepts, nearest to from, whose box grown by 0.3 holds a point of the
     * path from there (checked every quarter block); null when none.
     */
    static Entity firstAlong(Entity mover, Vec3 from, Vec3 path, Predicate<Entity> filter) {
        AABB sweep = mover.m_142469_().m_82369_(path).m_82400_(1.0D);
        Entity hit = null;
        double best = Double.MAX_VALUE;
        int steps = Math.max(1, (int) Math.ceil(path.m_82553_() / 0.25D));
        for (Entity candidate : mover.f_19853_.m_6249_(mover, sweep, filter)) {
            AABB box = candidate.m_142469_().m_82400_(0.3D);
            // This stub samples the path every quarter block. Minecraft clips the path against the
            // grown box exactly and ranks hits by distance to the entry point.
            for (int i = 0; i <= steps; i++) {
                Vec3 point = from.m_82549_(path.m_82490_((double) i / steps));
                if (box.m_82390_(point)) {
                    double d = candidate.m_20275_(from.f_82479_, from.f_82480_, from.f_82481_);
                    if (d < best) {
                        best = d;
                        hit = candidate;
                    }
                    break;
                }
            }
        }
        return hit;
    }

    /** A mob's ranged attack: looses a plain arrow at the target, aimed a little above it for the drop. */
    public static void shootArrowAt(LivingEntity shooter, LivingEntity target, float power) {
        AbstractArrow arrow = m_37300_(shooter, new ItemStack(Items.f_42412_), power);
        double dx = target.m_20185_() - shooter.m_20185_();
        double dz = target.m_20189_() - shooter.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 0.0F);
        shooter.f_19853_.m_7967_(arrow);
    }

    /**
     * getEntityHitResult(shooter, start, end, box, filter, maxDistSqr): the nearest entity in box
     * (other than the shooter, passing filter) whose box the segment start-end crosses closer than
     * maxDistSqr; one whose box holds start wins at distance 0. Null when none.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hitEntity = null;
        Vec3 hitPos = null;
        for (Entity entity : shooter.f_19853_.m_6249_(shooter, box, filter)) {
            AABB bounds = entity.m_142469_();
            Vec3 clip = clip(bounds, start, end);
            if (bounds.m_82390_(start)) {
                if (best >= 0.0D) {
                    hitEntity = entity;
                    hitPos = clip != null ? clip : start;
                    best = 0.0D;
                }
            } else if (clip != null) {
                double distSqr = start.m_82557_(clip);
                if (distSqr < best || best == 0.0D) {
                    if (entity.m_20201_() == shooter.m_20201_()) {
                        if (best == 0.0D) {
                            hitEntity = entity;
                            hitPos = clip;
                        }
                    } else {
                        hitEntity = entity;
                        hitPos = clip;
                        best = distSqr;
                    }
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPos);
    }

    /** AABB.clip: where the segment from-to first enters the box, or null when it misses. */
    private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double[] lo = {b.f_82288_, b.f_82289_, b.f_82290_};
        double[] hi = {b.f_82291_, b.f_82292_, b.f_82293_};
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double tMin = 0.0D, tMax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-7D) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
            } else {
                double t1 = (lo[i] - o[i]) / d[i];
                double t2 = (hi[i] - o[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return null;
            }
        }
        return new Vec3(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin);
    }
}
