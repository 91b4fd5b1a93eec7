// Stand-in for Minecraft (net.minecraft): plain in-memory server, one JVM.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The in-memory server: its levels, its player list, its tasks, its tick. Host hooks:
 * {@code new MinecraftServer()}, {@link #tick()}.
 */
public class MinecraftServer {
    private static MinecraftServer current;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    /** Queued tasks with the tick count before whose tick they run (a TickTask waits its delay). */
    private final Deque<Scheduled> tasks = new ArrayDeque<>();

    private record Scheduled(long due, Runnable task) {
    }
    private int tickCount;

    public MinecraftServer() {
        current = this;
    }

    /** The server most recently created. */
    public static MinecraftServer current() {
        return current;
    }

    /** Called by ServerLevel's constructor. */
    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /**
     * Host hook: one server tick. Runs the tasks handed to {@link #m_6937_}, posts Forge's
     * ServerTickEvent START, ticks every level, posts ServerTickEvent END.
     */
    public void tick() {
        runTasks();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : new ArrayList<>(levels)) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /**
     * Host hook: stops the server as the game does: Forge's ServerStoppingEvent, every player logged
     * out, then Forge's WorldEvent.Unload for each level.
     */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent());
        for (net.minecraft.server.level.ServerPlayer p : new ArrayList<>(playerList.m_11314_())) {
            playerList.logout(p);
        }
        for (ServerLevel level : new ArrayList<>(levels)) {
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.world.WorldEvent.Unload(level));
        }
    }

    /** Runs the queued tasks that are due before the coming tick (including any they queue), in order. */
    public void runTasks() {
        int guard = 0;
        while (guard++ < 100000) {
            Scheduled next = null;
            for (Scheduled scheduled : tasks) {
                if (scheduled.due() <= tickCount + 1) {
                    next = scheduled;
                    break;
                }
            }
            if (next == null) {
                return;
            }
            tasks.remove(next);
            next.task().run();
        }
    }

    /**
     * execute: queued to run before the next tick; a TickTask (as the program uses it, "n ticks
     * later") waits until n ticks have started.
     */
    public void m_6937_(Runnable task) {
        // The TickTask number is a wait only in this stub; Minecraft's server wraps every task in
        // its own TickTask stamped with the current tick.
        int delay = task instanceof TickTask tickTask ? Math.max(1, tickTask.delay()) : 1;
        tasks.add(new Scheduled(tickCount + delay, task));
    }

    /** execute (the server is an Executor): queued like {@link #m_6937_} */
    public void execute(Runnable task) {
        m_6937_(task);
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Host name for getPlayerList. */
    public PlayerList getPlayerList() {
        return playerList;
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /** getLevel(dimension): null when there is none */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        for (ServerLevel l : levels) {
            if (l.m_46472_().equals(dimension)) {
                return l;
            }
        }
        return null;
    }
}
