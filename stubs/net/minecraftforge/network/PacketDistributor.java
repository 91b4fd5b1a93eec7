// Stand-in for Forge (net.minecraftforge.network): who a message sent from the server goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** The server's view distance, in chunks (the game's default). */
    private static final int VIEW_DISTANCE = 10;

    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            (dist, player) -> Collections.singletonList(player.get()), NetworkDirection.PLAY_TO_CLIENT);
    /** Every player near a point, within the point's radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(
            (dist, point) -> {
                TargetPoint tp = point.get();
                return players(p -> tp.dim.equals(p.f_19853_.m_46472_())
                        && sq(p.m_20185_() - tp.x) + sq(p.m_20186_() - tp.y) + sq(p.m_20189_() - tp.z) < tp.r2 * tp.r2);
            }, NetworkDirection.PLAY_TO_CLIENT);
    /** The players who track a chunk: those in its level whose own chunk is within the view distance of it. */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(
            (dist, chunk) -> {
                Level level = chunk.get().m_62953_();
                ChunkPos pos = chunk.get().m_7697_();
                return players(p -> {
                    ChunkPos at = new ChunkPos(p.m_142538_());
                    return p.f_19853_ == level && Math.max(Math.abs(at.f_45578_ - pos.f_45578_),
                            Math.abs(at.f_45579_ - pos.f_45579_)) <= VIEW_DISTANCE;
                });
            }, NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> resolver;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> resolver, NetworkDirection direction) {
        this.resolver = resolver;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(this, input), direction);
    }

    private static double sq(double d) {
        return d * d;
    }

    private static List<ServerPlayer> players(java.util.function.Predicate<ServerPlayer> filter) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> out = new ArrayList<>();
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (filter.test(p)) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    /** A resolved destination: the direction and the receiving players (none for the server). */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> recipients;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> recipients, NetworkDirection direction) {
            this.recipients = recipients;
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The players the message goes to, worked out at the time of sending. */
        public List<ServerPlayer> recipients() {
            return recipients.get();
        }
    }

    public static final class TargetPoint {
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        /** {@code r2} is the radius around the point. */
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }
}
