// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An explosion at a point: entities within twice the radius are hurt (more when closer) and pushed
 * away; unless NONE, the blocks within the radius are removed.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final DamageSource damageSource;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
        this.damageSource = new net.minecraft.world.damagesource.EntityDamageSource("explosion", source).m_19375_();
    }

    /** explode: picks the blocks and hurts the entities */
    public void m_46061_() {
        if (blockInteraction != BlockInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            BlockPos c = new BlockPos(x, y, z);
            for (BlockPos p : BlockPos.m_121976_(c.m_123341_() - r, c.m_123342_() - r, c.m_123343_() - r,
                c.m_123341_() + r, c.m_123342_() + r, c.m_123343_() + r)) {
                // Any non-air block in the sphere is picked, with none of the game's ray casting
                // or blast resistance.
                if (p.m_123331_(c) <= radius * radius && !level.m_8055_(p).m_60795_()) {
                    toBlow.add(p);
                }
            }
        }
        double reach = radius * 2.0;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        Vec3 centre = new Vec3(x, y, z);
        for (Entity e : level.m_6249_(source, box, en -> true)) {
            double dist = Math.sqrt(e.m_20238_(centre)) / reach;
            if (dist > 1.0) {
                continue;
            }
            Vec3 away = new Vec3(e.m_20185_() - x, e.m_20188_() - y, e.m_20189_() - z);
            if (away.m_82553_() == 0.0) {
                continue;
            }
            away = away.m_82541_();
            // Unlike the game, impact is not scaled by how much of the entity the blast reaches,
            // so cover gives no shelter.
            double impact = 1.0 - dist;
            e.m_6469_(damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0)));
            Vec3 push = away.m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
            if (e instanceof Player p && !p.m_5833_()) {
                hitPlayers.put(p, push);
            }
        }
    }

    /** finalizeExplosion: removes the picked blocks */
    public void m_46075_(boolean spawnParticles) {
        // Picked blocks become air with no drops and no fire, and spawnParticles is ignored.
        for (BlockPos p : toBlow) {
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    public enum BlockInteraction {
        NONE;
    }
}
