// Stand-in for Minecraft (net.minecraft): the raids of a level, found by position.

package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;

public class Raids {
    private final List<Raid> raids = new ArrayList<>();
    private int nextId = 1;

    /** Starts a raid centred there (the host's hook; the game starts one when a player with Bad Omen enters a village). */
    public Raid createRaid(BlockPos center) {
        Raid raid = new Raid(this.nextId++, center);
        this.raids.add(raid);
        return raid;
    }

    /** getNearbyRaid: the closest raid whose centre is within that squared distance, or null. */
    @Nullable
    public Raid m_37970_(BlockPos pos, int maxDistanceSqr) {
        Raid best = null;
        double bestDist = maxDistanceSqr;
        for (Raid raid : this.raids) {
            double d = raid.m_37780_().m_123331_(pos);
            if (raid.m_37782_() && d < bestDist) {
                best = raid;
                bestDist = d;
            }
        }
        return best;
    }

    /** Every raid the level has had. */
    public List<Raid> all() {
        return this.raids;
    }
}
