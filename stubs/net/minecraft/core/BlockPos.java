// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(double x, double y, double z) {
        super(x, y, z);
    }

    public BlockPos(Vec3 v) {
        this(v.f_82479_, v.f_82480_, v.f_82481_);
    }

    /** asLong: x 26 bits, z 26 bits, y 12 bits */
    public long m_121878_() {
        return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | ((long) m_123342_() & 0xFFFL);
    }

    /** of(long): the reverse of asLong */
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new BlockPos(x, y, z);
    }

    /** offset(x, y, z) */
    public BlockPos m_142082_(int x, int y, int z) {
        return x == 0 && y == 0 && z == 0 ? this : new BlockPos(m_123341_() + x, m_123342_() + y, m_123343_() + z);
    }

    /** relative(direction) */
    public BlockPos m_142300_(Direction d) {
        return m_142082_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** above */
    public BlockPos m_7494_() {
        return m_142082_(0, 1, 0);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_142082_(0, -1, 0);
    }

    /** below(n) */
    public BlockPos m_6625_(int n) {
        return m_142082_(0, -n, 0);
    }

    /** north */
    public BlockPos m_142125_() {
        return m_142300_(Direction.NORTH);
    }

    /** south */
    public BlockPos m_142126_() {
        return m_142300_(Direction.SOUTH);
    }

    /** west */
    public BlockPos m_142127_() {
        return m_142300_(Direction.WEST);
    }

    /** east */
    public BlockPos m_142128_() {
        return m_142300_(Direction.EAST);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** betweenClosed(x1, y1, z1, x2, y2, z2): every position in the box, corners included */
    public static Iterable<BlockPos> m_121976_(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Vanilla yields one reused mutable position lazily, x fastest, then y, then z; this
        // builds a list of new positions up front, x fastest, then z, then y.
        List<BlockPos> list = new ArrayList<>();
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    list.add(new BlockPos(x, y, z));
                }
            }
        }
        return list;
    }

    /** betweenClosed(a, b) */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    /** betweenClosedStream(a, b) */
    public static Stream<BlockPos> m_121990_(BlockPos a, BlockPos b) {
        List<BlockPos> list = new ArrayList<>();
        m_121940_(a, b).forEach(list::add);
        return list.stream();
    }
}
