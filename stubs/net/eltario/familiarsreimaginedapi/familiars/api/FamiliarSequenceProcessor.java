// Stand-in for the familiars API (the mod that loads this one): multi-tick ability sequences: per player, named states in activeSequences; each tick the processor registered under the name runs with the state, and the sequence is dropped when it returns false.
package net.eltario.familiarsreimaginedapi.familiars.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarsModLogger;

public class FamiliarSequenceProcessor {
    /** Player -> sequence name -> state object. */
    public static final Map<UUID, Map<String, Object>> activeSequences = new ConcurrentHashMap<>();

    private static final Map<String, SequenceHandler> HANDLERS = new ConcurrentHashMap<>();

    @FunctionalInterface
    public interface SequenceHandler {
        /** Advances the sequence one tick; false ends it. */
        boolean process(Player player, Object state);
    }

    /** A state that can undo what its sequence did to the world (on logout or when stopped by force). */
    public interface EmergencyCleanable {
        void performEmergencyCleanup(Player player);
    }

    /** A state that knows its step and whether it is finished. */
    public interface CompletableState {
        boolean isComplete();

        void incrementStep();

        void forceComplete();
    }

    public static void registerSequence(String name, SequenceHandler handler) {
        HANDLERS.put(name, handler);
    }

    /** Runs one tick of each of the player's sequences (called once per player tick). */
    public static void processPlayer(Player player) {
        Map<String, Object> sequences = activeSequences.get(player.m_142081_());
        if (sequences == null || sequences.isEmpty()) return;
        List<String> names;
        synchronized (sequences) {
            names = new ArrayList<>(sequences.keySet());
        }
        for (String name : names) {
            Object state = sequences.get(name);
            if (state == null) continue;
            SequenceHandler handler = HANDLERS.get(name);
            boolean keep;
            if (handler != null) {
                try {
                    keep = handler.process(player, state);
                } catch (RuntimeException e) {
                    FamiliarsModLogger.logError("Sequence " + name + " failed", e);
                    keep = false;
                }
            } else if (state instanceof CompletableState completable) {
                // No processor: a completable state just counts its steps.
                completable.incrementStep();
                keep = !completable.isComplete();
            } else {
                keep = true;
            }
            if (!keep && sequences.get(name) == state) {
                sequences.remove(name);
            }
        }
    }

    /** Stops every sequence of the player, letting each state clean up. */
    public static void stopAll(Player player) {
        Map<String, Object> sequences = activeSequences.remove(player.m_142081_());
        if (sequences == null) return;
        for (Object state : new ArrayList<>(sequences.values())) {
            try {
                if (state instanceof CompletableState completable) completable.forceComplete();
                if (state instanceof EmergencyCleanable cleanable) cleanable.performEmergencyCleanup(player);
            } catch (RuntimeException e) {
                FamiliarsModLogger.logError("Sequence cleanup failed", e);
            }
        }
    }
}
