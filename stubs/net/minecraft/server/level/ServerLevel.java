// Stand-in for Minecraft (net.minecraft): plain in-memory server level, no world generation.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * A server level. Host hooks: {@code new ServerLevel(server)} (the overworld) or
 * {@code new ServerLevel(server, dimension)} adds itself to the server; {@link #tick()} runs one
 * game tick.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final StructureFeatureManager structureFeatureManager = new StructureFeatureManager();
    private final Set<ChunkPos> forcedChunks = new HashSet<>();
    private final List<Raid> raids = new ArrayList<>();
    private int clearWeatherTime;
    private int rainTime;

    public ServerLevel(MinecraftServer server) {
        this(server, Level.f_46428_);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        server.addLevel(this);
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getServer */
    @Override
    public MinecraftServer m_142572_() {
        return server;
    }

    /**
     * Host hook: one tick. Posts Forge's WorldTickEvent START, advances game and day time, ticks
     * every entity (players post their PlayerTickEvents, living entities their LivingUpdateEvent
     * and tick their effects), then posts WorldTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        gameTime++;
        // Always advances here; Minecraft advances day time only while the doDaylightCycle rule is
        // on.
        dayTime++;
        // Rain here only ends when a timer reaches zero and never starts by itself; Minecraft
        // keeps the weather clear for the whole clear time and starts rain at random.
        if (clearWeatherTime > 0 && --clearWeatherTime == 0) {
            raining = false;
        }
        if (rainTime > 0 && --rainTime == 0) {
            raining = false;
            thundering = false;
        }
        for (Entity e : allEntities()) {
            if (!e.m_146910_() && e.f_19853_ == this) {
                e.levelTick();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        return entityByUuid(id);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return allEntities();
    }

    /**
     * sendParticles: recorded, and sent to the players of this level within 32 blocks of the point;
     * the number of players it went to. The client of this JVM (when its player is one of them)
     * handles the message at its next tick as the game does: with no count, one particle moving at
     * speed times the spread; else count particles, each placed by a gaussian times the spread
     * around the point and moving by a gaussian times the speed on each axis.
     */
    public <T extends ParticleOptions> int m_8767_(T options, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        recordParticle(new Particle(options, x, y, z, count, dx, dy, dz, speed));
        // The message carries the spread and the speed as floats.
        float xDist = (float) dx;
        float yDist = (float) dy;
        float zDist = (float) dz;
        float maxSpeed = (float) speed;
        Minecraft mc = Minecraft.m_91087_();
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            if (p.f_19853_ != this || p.m_20275_(x, y, z) >= 32.0 * 32.0) {
                continue;
            }
            sent++;
            if (mc.f_91074_ == null || !mc.f_91074_.m_142081_().equals(p.m_142081_())) {
                continue;
            }
            mc.m_6937_(() -> {
                ClientLevel level = mc.f_91073_;
                if (level == null) {
                    return;
                }
                Random random = level.f_46441_;
                if (count == 0) {
                    level.m_7106_(options, x, y, z, maxSpeed * xDist, maxSpeed * yDist, maxSpeed * zDist);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    double ox = random.nextGaussian() * xDist;
                    double oy = random.nextGaussian() * yDist;
                    double oz = random.nextGaussian() * zDist;
                    level.m_7106_(options, x + ox, y + oy, z + oz,
                            random.nextGaussian() * maxSpeed, random.nextGaussian() * maxSpeed, random.nextGaussian() * maxSpeed);
                }
            });
        }
        return sent;
    }

    /** getEntities(type, predicate): every entity of the type in this level */
    public <T extends Entity> java.util.List<T> m_143280_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
                                                          java.util.function.Predicate<? super T> predicate) {
        java.util.List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_146910_() && predicate.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** setWeatherParameters(clear time, rain time, raining, thundering) */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** setChunkForced: whether it changed */
    public boolean m_8602_(int x, int z, boolean forced) {
        ChunkPos pos = new ChunkPos(x, z);
        return forced ? forcedChunks.add(pos) : forcedChunks.remove(pos);
    }

    /** unload: chunks stay in memory here */
    public void m_8712_(LevelChunk chunk) {
    }

    /** structureFeatureManager */
    public StructureFeatureManager m_8595_() {
        return structureFeatureManager;
    }

    /** getRaidAt: the raid whose centre is within 96 blocks */
    public Raid m_8832_(BlockPos pos) {
        Raid best = null;
        double bestDist = 96.0 * 96.0;
        for (Raid r : raids) {
            double d = r.m_37780_().m_123331_(pos);
            if (d < bestDist) {
                best = r;
                bestDist = d;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }
}
