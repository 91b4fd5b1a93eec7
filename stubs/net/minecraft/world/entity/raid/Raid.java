// Stand-in for Minecraft (net.minecraft): a raid on a village: its centre, waves and status (no raiders are spawned here).

package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;

public class Raid {
    /** A raid's status. */
    public enum RaidStatus {
        ONGOING,
        VICTORY,
        LOSS,
        STOPPED
    }

    private final int id;
    private final BlockPos center;
    private RaidStatus status = RaidStatus.ONGOING;
    private int groupsSpawned;

    public Raid(int id, BlockPos center) {
        this.id = id;
        this.center = center;
    }

    /** getCenter */
    public BlockPos m_37780_() {
        return this.center;
    }

    /** isActive: still going on. */
    public boolean m_37782_() {
        return this.status == RaidStatus.ONGOING;
    }

    /** isOver: won, lost or stopped. */
    public boolean m_37762_() {
        return this.status != RaidStatus.ONGOING;
    }

    /** isVictory */
    public boolean m_37767_() {
        return this.status == RaidStatus.VICTORY;
    }

    /** isLoss */
    public boolean m_37768_() {
        return this.status == RaidStatus.LOSS;
    }

    /** stop */
    public void m_37774_() {
        this.status = RaidStatus.STOPPED;
    }

    /** getGroupsSpawned */
    public int m_37771_() {
        return this.groupsSpawned;
    }

    /** getNumGroups: waves by difficulty (easy 3, normal 5, hard 7). */
    public int m_37724_(Difficulty difficulty) {
        return switch (difficulty) {
            case EASY -> 3;
            case NORMAL -> 5;
            case HARD -> 7;
            default -> 0;
        };
    }
}
