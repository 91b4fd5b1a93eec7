// Stand-in for Forge (net.minecraftforge.common.world): keeps chunks forced by mods, per level; nothing here unloads chunks anyway.
package net.minecraftforge.common.world;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class ForgeChunkManager {
    private static final Map<ServerLevel, Set<Ticket>> TICKETS = new WeakHashMap<>();

    private ForgeChunkManager() {
    }

    /**
     * Adds ({@code add}) or removes the ticket of {@code modId}/{@code owner} on chunk
     * ({@code chunkX}, {@code chunkZ}); returns whether that changed anything.
     */
    public static synchronized boolean forceChunk(ServerLevel level, String modId, BlockPos owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        Set<Ticket> tickets = TICKETS.computeIfAbsent(level, l -> new HashSet<>());
        // Forge also loads the chunk when a ticket is added; here adding only records the ticket.
        Ticket t = new Ticket(modId, owner.m_123341_(), owner.m_123342_(), owner.m_123343_(), chunkX, chunkZ, ticking);
        return add ? tickets.add(t) : tickets.remove(t);
    }

    private record Ticket(String modId, int ownerX, int ownerY, int ownerZ, int chunkX, int chunkZ, boolean ticking) {
        Ticket {
            Objects.requireNonNull(modId);
        }
    }
}
