// Stand-in for Minecraft (net.minecraft): plain in-memory level, no world generation.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;

/**
 * A plain in-memory level: entities (added with Forge's EntityJoinWorldEvent, found by class, box
 * and predicate), block states by position (air where none was set), block entities, game and day
 * time, weather, difficulty, a random, and a record of the sounds and particles it was asked for.
 */
public abstract class Level implements LevelAccessor {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.Registry.f_122819_, new ResourceLocation("overworld"));
    /** NETHER */
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.Registry.f_122819_, new ResourceLocation("the_nether"));
    /** END */
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(net.minecraft.core.Registry.f_122819_, new ResourceLocation("the_end"));
    private static final ResourceKey<net.minecraft.core.Registry<Biome>> BIOME_REGISTRY = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome"));

    /** isClientSide */
    public final boolean f_46443_;
    /** random */
    public final Random f_46441_ = new Random();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final Map<BlockPos, Integer> lightEmission = new HashMap<>();
    private ResourceKey<Biome> biome = ResourceKey.m_135785_(BIOME_REGISTRY, new ResourceLocation("plains"));

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
    }

    /** A sound played in this level. */
    public record Sound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** A particle spawned in this level (count 1 for a single one). */
    public record Particle(ParticleOptions options, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
    }

    // ---- host side ----

    /** Host: the sounds played so far. */
    public List<Sound> playedSounds() {
        return sounds;
    }

    /** Host: the particles spawned so far. */
    public List<Particle> spawnedParticles() {
        return particles;
    }

    protected void recordParticle(Particle p) {
        particles.add(p);
    }

    /** Called when an entity is removed (Entity.remove). */
    public void onEntityRemoved(Entity entity) {
        entitiesById.remove(entity.m_142049_());
        if (entitiesByUuid.get(entity.m_142081_()) == entity) {
            entitiesByUuid.remove(entity.m_142081_());
        }
        if (entity.isAddedToWorld()) {
            entity.onRemovedFromWorld();
        }
    }

    /** Whether the block at the position holds water. */
    public boolean isWaterAt(BlockPos pos) {
        FluidState f = m_6425_(pos);
        return f.m_192917_(Fluids.f_76193_) || f.m_192917_(Fluids.f_76192_);
    }

    // ---- identity and time ----

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide() */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getRandom */
    public Random m_5822_() {
        return f_46441_;
    }

    /** getServer */
    public MinecraftServer m_142572_() {
        // Always null; Minecraft's server level returns its server.
        return null;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** isDay: from dawn (0) to dusk (13000) of each 24000-tick day */
    public boolean m_46461_() {
        // Goes by day time in every dimension; Minecraft's is false in fixed-time dimensions and
        // follows sky darkening, rain included.
        return Math.floorMod(dayTime, 24000L) < 13000L;
    }

    /** isNight */
    public boolean m_46462_() {
        return !m_46461_();
    }

    /** isRaining */
    public boolean m_46471_() {
        return raining;
    }

    /** isThundering */
    public boolean m_46470_() {
        return thundering;
    }

    /** getDifficulty */
    public Difficulty m_46791_() {
        return difficulty;
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return Holder.of(biome, new Biome());
    }

    /** getSeaLevel */
    public int m_5736_() {
        return 63;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        // Fixed at -64 everywhere; Minecraft's nether and end start at 0.
        return -64;
    }

    // ---- light ----

    private int emissionAt(BlockPos pos, BlockState state) {
        int e = lightEmission.getOrDefault(pos, 0);
        if (state.m_61138_(net.minecraft.world.level.block.LightBlock.f_153657_)) {
            e = Math.max(e, state.m_61143_(net.minecraft.world.level.block.LightBlock.f_153657_));
        }
        return e;
    }

    /** Block light: the brightest source, less one per block of distance. */
    public int blockLight(BlockPos pos) {
        // Distance here ignores blocks in between; Minecraft's light cannot pass opaque blocks.
        int best = 0;
        Map<BlockPos, Integer> sources = new HashMap<>(lightEmission);
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            int em = emissionAt(e.getKey(), e.getValue());
            if (em > 0) {
                sources.merge(e.getKey(), em, Math::max);
            }
        }
        for (Map.Entry<BlockPos, Integer> s : sources.entrySet()) {
            BlockPos p = s.getKey();
            int d = Math.abs(p.m_123341_() - pos.m_123341_()) + Math.abs(p.m_123342_() - pos.m_123342_())
                + Math.abs(p.m_123343_() - pos.m_123343_());
            best = Math.max(best, s.getValue() - d);
        }
        return best;
    }

    /** Sky light: 15 under open sky in a level that has a sky, else 0. */
    public int skyLight(BlockPos pos) {
        if (!dimension.equals(f_46428_)) {
            return 0;
        }
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()
                && e.getValue().m_60767_().m_76333_()) {
                return 0;
            }
        }
        return 15;
    }

    /** How much the sky light is dimmed now: 11 at night, less in daytime rain or storms. */
    public int skyDarken() {
        // A step; Minecraft's darkening changes smoothly with time and weather.
        if (m_46462_()) {
            return 11;
        }
        return thundering ? 5 : raining ? 3 : 0;
    }

    /** getMaxLocalRawBrightness */
    public int m_46803_(BlockPos pos) {
        return Math.max(skyLight(pos) - skyDarken(), blockLight(pos));
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    /** setBlock(pos, state, flags): false when nothing changed */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: no neighbour updates or block place and remove hooks, unlike
        // Minecraft.
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old.equals(state)) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (old.m_60734_() != state.m_60734_()) {
            BlockEntity be = blockEntities.remove(key);
            if (be != null) {
                be.m_7651_();
            }
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) {
                    blockEntities.put(key, created);
                }
            }
        }
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock: to the fluid's block or air */
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        // Always air here; Minecraft leaves the block of any fluid the old block held.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** getHeightmapPos: on top of the highest block of the column (the bottom of the level if none) */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        // The heightmap type is ignored: any block counts as the top.
        int top = m_141937_();
        for (BlockPos p : blocks.keySet()) {
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() + 1 > top) {
                top = p.m_123342_() + 1;
            }
        }
        return new BlockPos(pos.m_123341_(), top, pos.m_123343_());
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return new LevelChunk(this, new ChunkPos(pos));
    }

    /** getChunk(x, z) */
    public LevelChunk m_6325_(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    /** hasChunk: every chunk is there */
    public boolean m_7232_(int x, int z) {
        return true;
    }

    /** isLoaded */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** noCollision: no solid block inside the box */
    public boolean m_45756_(Entity entity, AABB box) {
        // Ignores the entity; each solid block is a full cube, and Minecraft also checks entities
        // and the world border.
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (e.getValue().m_60767_().m_76334_() && new AABB(p).m_82381_(box)) {
                return false;
            }
        }
        return true;
    }

    /**
     * clip: walks the ray in small steps; the first solid block (or fluid, when the context asks
     * for fluids) is hit, else a miss at the end.
     */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_();
        Vec3 to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        Vec3 dir = len == 0 ? Vec3.f_82478_ : d.m_82490_(1.0 / len);
        BlockPos last = null;
        Vec3 prev = from;
        // 0.05 steps can miss grazed corners; Minecraft visits every crossed block and tests
        // shapes.
        for (double t = 0; t <= len; t += 0.05) {
            Vec3 p = from.m_82549_(dir.m_82490_(t));
            BlockPos bp = new BlockPos(p);
            if (!bp.equals(last)) {
                last = bp;
                BlockState s = m_8055_(bp);
                boolean hitBlock = !s.m_60795_() && (ctx.getBlock() == ClipContext.Block.OUTLINE || s.m_60767_().m_76334_());
                boolean hitFluid = ctx.getFluid() != ClipContext.Fluid.NONE && !s.m_60819_().m_76178_();
                if (hitBlock || hitFluid) {
                    return new BlockHitResult(p, faceEntered(prev, bp), bp, false);
                }
            }
            prev = p;
        }
        Vec3 dd = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, faceEntered(to.m_82549_(dd.m_82490_(0.01)), new BlockPos(to)), new BlockPos(to));
    }

    private static Direction faceEntered(Vec3 outside, BlockPos pos) {
        double cx = pos.m_123341_() + 0.5;
        double cy = pos.m_123342_() + 0.5;
        double cz = pos.m_123343_() + 0.5;
        double dx = outside.f_82479_ - cx;
        double dy = outside.f_82480_ - cy;
        double dz = outside.f_82481_ - cz;
        if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) {
            return dy > 0 ? Direction.UP : Direction.DOWN;
        }
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx > 0 ? Direction.EAST : Direction.WEST;
        }
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** addFreshEntity: Forge's EntityJoinWorldEvent may refuse it */
    public boolean m_7967_(Entity entity) {
        if (entity.m_146910_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) {
            return false;
        }
        entity.f_19853_ = this;
        entitiesById.put(entity.m_142049_(), entity);
        entitiesByUuid.put(entity.m_142081_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Every entity in the level, in the order added. */
    public List<Entity> allEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    /** Host side: the entity with that UUID. */
    public Entity entityByUuid(UUID id) {
        return entitiesByUuid.get(id);
    }

    /** getEntitiesOfClass(class, box, predicate) */
    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (clazz.isInstance(e) && !e.m_146910_() && e.m_142469_().m_82381_(box)) {
                T t = clazz.cast(e);
                if (predicate.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** getEntitiesOfClass(class, box): the living and spectator-free ones */
    public <T extends Entity> List<T> m_45976_(Class<T> clazz, AABB box) {
        // Also drops entities that are not alive; Minecraft's version filters only spectators.
        return m_6443_(clazz, box, e -> e.m_6084_() && !e.m_5833_());
    }

    /** getEntities(except, box, predicate) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_146910_() && e.m_142469_().m_82381_(box) && predicate.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    /** getEntities(except, box) */
    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entitiesById.values()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_142081_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** hasNearbyAlivePlayer */
    public boolean m_45914_(double x, double y, double z, double range) {
        for (Player p : m_6907_()) {
            if (p.m_6084_() && !p.m_5833_() && p.m_20275_(x, y, z) < range * range) {
                return true;
            }
        }
        return false;
    }

    /** broadcastEntityEvent: in one JVM the entity handles it at once */
    public void m_7605_(Entity entity, byte id) {
        // Minecraft's server sends the event to clients rather than handling it.
        entity.m_7822_(id);
    }

    // ---- sounds and particles (recorded) ----

    /** playSound(except, x, y, z, ...) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(except, x, y, z, sound, source, volume, pitch));
    }

    /** playSound(except, pos, ...) */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        m_6263_(null, x, y, z, sound, source, volume, pitch);
    }

    /** addParticle */
    public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        recordParticle(new Particle(options, x, y, z, 1, dx, dy, dz, 0.0));
    }

    // ---- explosions ----

    /**
     * explode(source, x, y, z, radius, fire, interaction): hurts the entities within twice the
     * radius (less with distance) and, unless NONE, removes the blocks within the radius.
     */
    public Explosion m_46518_(Entity source, double x, double y, double z, float radius, boolean fire, Explosion.BlockInteraction interaction) {
        // Forge's ExplosionEvent.Start is not posted and fire is ignored here, unlike Minecraft
        // with Forge.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction);
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }
}
