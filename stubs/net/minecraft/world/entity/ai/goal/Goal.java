// Stand-in for Minecraft (net.minecraft): a mob's goal, run plainly by its GoalSelector.

package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {

    /** The controls a goal claims while it runs; two running goals never share one. */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse: whether the goal may start. */
    public abstract boolean m_8036_();

    /** canContinueToUse: whether a running goal keeps running. */
    public boolean m_8045_() {
        return this.m_8036_();
    }

    /** isInterruptable: whether a goal of higher priority may stop it. */
    public boolean m_6767_() {
        return true;
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick */
    public boolean m_183429_() {
        return false;
    }

    /** tick */
    public void m_8037_() {
    }

    /** setFlags */
    public void m_7021_(EnumSet<Flag> newFlags) {
        this.flags.clear();
        this.flags.addAll(newFlags);
    }

    /** getFlags */
    public EnumSet<Flag> m_7684_() {
        return this.flags;
    }

    /** adjustedTickDelay: ticks are run every tick here, so the delay stays as given. */
    protected int m_183277_(int ticks) {
        return ticks;
    }

    /** reducedTickDelay */
    protected static int m_186073_(int ticks) {
        // Unhalved here; Minecraft's rounds ticks/2 up, because its mobs run most goals every
        // second tick.
        return ticks;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
