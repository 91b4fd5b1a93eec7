// Stand-in for Minecraft (net.minecraft): keeps a mob's goals by priority and runs them plainly each tick.

package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    /**
     * Nothing in this stub adds to this set, so usesDisabled always returns false; Minecraft's
     * GoalSelector fills it through disableControlFlag.
     */
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** removeAllGoals: stops the running ones, then forgets every goal. */
    public void m_148096_() {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.m_7620_()) {
                wrapped.m_8041_();
            }
        }
        this.availableGoals.clear();
        this.lockedFlags.clear();
    }

    /** removeGoal: stops and forgets that goal. */
    public void m_25363_(Goal goal) {
        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.m_26015_() == goal) {
                if (wrapped.m_7620_()) {
                    wrapped.m_8041_();
                }
                this.availableGoals.remove(wrapped);
            }
        }
        this.lockedFlags.values().removeIf(w -> w.m_26015_() == goal);
    }

    /** getRunningGoals */
    public Stream<WrappedGoal> m_25386_() {
        return new ArrayList<>(this.availableGoals).stream().filter(WrappedGoal::m_7620_);
    }

    /**
     * tick: stops running goals that may not continue, starts goals that may start (by priority,
     * taking over the controls they need from goals of worse priority), then ticks the running ones.
     */
    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(this.availableGoals);
        for (WrappedGoal wrapped : goals) {
            if (wrapped.m_7620_() && (this.usesDisabled(wrapped) || !wrapped.m_8045_())) {
                wrapped.m_8041_();
            }
        }
        this.lockedFlags.values().removeIf(w -> !w.m_7620_());

        // Sorting by priority number, lowest first, lets a better goal claim its flags before a
        // worse one starts; Minecraft goes through the goals in the order they were added.
        goals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        for (WrappedGoal wrapped : goals) {
            if (wrapped.m_7620_() || this.usesDisabled(wrapped) || !this.availableGoals.contains(wrapped)) {
                continue;
            }
            boolean free = true;
            for (Goal.Flag flag : wrapped.m_7684_()) {
                WrappedGoal holder = this.lockedFlags.get(flag);
                if (holder != null && holder.m_7620_() && !holder.m_26002_(wrapped)) {
                    free = false;
                    break;
                }
            }
            if (free && wrapped.m_8036_()) {
                for (Goal.Flag flag : wrapped.m_7684_()) {
                    WrappedGoal holder = this.lockedFlags.get(flag);
                    if (holder != null && holder != wrapped) {
                        holder.m_8041_();
                    }
                    this.lockedFlags.put(flag, wrapped);
                }
                wrapped.m_8056_();
            }
        }

        for (WrappedGoal wrapped : new ArrayList<>(this.availableGoals)) {
            if (wrapped.m_7620_()) {
                wrapped.m_8037_();
            }
        }
    }

    private boolean usesDisabled(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.m_7684_()) {
            if (this.disabledFlags.contains(flag)) {
                return true;
            }
        }
        return false;
    }
}
