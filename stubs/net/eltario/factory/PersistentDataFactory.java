// Stand-in for the familiars API (the mod that loads this one): values kept in an entity's persistent data (CompoundTag), grouped per familiar id in a sub-tag; temporary blocks are keys "block_x,y,z" holding the game time they expire at.
package net.eltario.factory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class PersistentDataFactory {
    public static final String BLOCK_PREFIX = "block_";

    /** The result of trackPlayerMovement. */
    public record MovementTrackingResult(boolean movedEnough) {
    }

    /** The live sub-tag of the entity's persistent data for this familiar. */
    public static CompoundTag getRawPersistentData(Entity entity, ResourceLocation familiarId) {
        CompoundTag root = entity.getPersistentData();
        String key = familiarId.toString();
        if (!root.m_128441_(key)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    public static void setPersistentBoolean(Entity entity, ResourceLocation familiarId, String key, boolean value) {
        getRawPersistentData(entity, familiarId).m_128379_(key, value);
    }

    public static boolean getPersistentBoolean(Entity entity, ResourceLocation familiarId, String key, boolean defaultValue) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        return tag.m_128441_(key) ? tag.m_128471_(key) : defaultValue;
    }

    public static void setPersistentInt(Entity entity, ResourceLocation familiarId, String key, int value) {
        getRawPersistentData(entity, familiarId).m_128405_(key, value);
    }

    public static int getPersistentInt(Entity entity, ResourceLocation familiarId, String key, int defaultValue) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        return tag.m_128441_(key) ? tag.m_128451_(key) : defaultValue;
    }

    public static void setPersistentLong(Entity entity, ResourceLocation familiarId, String key, long value) {
        getRawPersistentData(entity, familiarId).m_128356_(key, value);
    }

    public static long getPersistentLong(Entity entity, ResourceLocation familiarId, String key, long defaultValue) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        return tag.m_128441_(key) ? tag.m_128454_(key) : defaultValue;
    }

    public static void setPersistentString(Entity entity, ResourceLocation familiarId, String key, String value) {
        getRawPersistentData(entity, familiarId).m_128359_(key, value);
    }

    public static String getPersistentString(Entity entity, ResourceLocation familiarId, String key, String defaultValue) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        return tag.m_128441_(key) ? tag.m_128461_(key) : defaultValue;
    }

    public static boolean hasPersistentKey(Entity entity, ResourceLocation familiarId, String key) {
        return getRawPersistentData(entity, familiarId).m_128441_(key);
    }

    public static void removePersistentKeys(Entity entity, ResourceLocation familiarId, String... keys) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        for (String key : keys) {
            tag.m_128473_(key);
        }
    }

    public static void removeKeysWithPrefix(Entity entity, ResourceLocation familiarId, String prefix) {
        removePrefixed(getRawPersistentData(entity, familiarId), prefix);
    }

    public static void storePersistentPosition(Entity entity, ResourceLocation familiarId, String prefix, BlockPos pos) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        tag.m_128405_(prefix + "X", pos.m_123341_());
        tag.m_128405_(prefix + "Y", pos.m_123342_());
        tag.m_128405_(prefix + "Z", pos.m_123343_());
    }

    public static BlockPos getPersistentPosition(Entity entity, ResourceLocation familiarId, String prefix, BlockPos defaultPos) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        if (!tag.m_128441_(prefix + "X") || !tag.m_128441_(prefix + "Y") || !tag.m_128441_(prefix + "Z")) {
            return defaultPos;
        }
        return new BlockPos(tag.m_128451_(prefix + "X"), tag.m_128451_(prefix + "Y"), tag.m_128451_(prefix + "Z"));
    }

    // ---- movement ----------------------------------------------------------------------------

    /** Horizontal distance from the stored x/z (0 when nothing is stored yet). */
    public static double getDistanceToPreviousPosition(Entity entity, ResourceLocation familiarId, String xKey, String zKey) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        if (!tag.m_128441_(xKey) || !tag.m_128441_(zKey)) return 0.0;
        double dx = entity.m_20185_() - tag.m_128459_(xKey);
        double dz = entity.m_20189_() - tag.m_128459_(zKey);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Stores the current x/z when nothing is stored yet or the entity moved at least minDistance; true when stored. */
    public static boolean updatePositionIfMoved(Entity entity, ResourceLocation familiarId, String xKey, String zKey, double minDistance) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        boolean stored = tag.m_128441_(xKey) && tag.m_128441_(zKey);
        if (stored && getDistanceToPreviousPosition(entity, familiarId, xKey, zKey) < minDistance) return false;
        tag.m_128347_(xKey, entity.m_20185_());
        tag.m_128347_(zKey, entity.m_20189_());
        return true;
    }

    /**
     * Measures the horizontal move since the stored x/z; when it is at least minDistance (or
     * nothing was stored yet, which only records the start) the position is stored again.
     */
    public static MovementTrackingResult trackPlayerMovement(Entity entity, ResourceLocation familiarId, String xKey, String zKey, double minDistance) {
        CompoundTag tag = getRawPersistentData(entity, familiarId);
        if (!tag.m_128441_(xKey) || !tag.m_128441_(zKey)) {
            updatePositionIfMoved(entity, familiarId, xKey, zKey, minDistance);
            return new MovementTrackingResult(false);
        }
        if (getDistanceToPreviousPosition(entity, familiarId, xKey, zKey) >= minDistance) {
            tag.m_128347_(xKey, entity.m_20185_());
            tag.m_128347_(zKey, entity.m_20189_());
            return new MovementTrackingResult(true);
        }
        return new MovementTrackingResult(false);
    }

    // ---- temporary blocks (per familiar in a player's data) ----------------------------------

    public static String blockKey(String prefix, BlockPos pos) {
        return prefix + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    /** Tracks a block the familiar placed; it expires durationTicks from now (game time). */
    public static void trackTemporaryBlock(Entity entity, ResourceLocation familiarId, BlockPos pos, int durationTicks) {
        getRawPersistentData(entity, familiarId).m_128356_(blockKey(BLOCK_PREFIX, pos), gameTime(entity) + durationTicks);
    }

    /** Tracked blocks under the prefix with the game time each expires at. */
    public static Map<BlockPos, Long> getAllTrackedBlocks(Entity entity, ResourceLocation familiarId, String prefix) {
        return readBlocks(getRawPersistentData(entity, familiarId), prefix);
    }

    // ---- temporary blocks (directly in an entity's data) -------------------------------------

    public static void trackEntityTemporaryBlock(Entity entity, BlockPos pos, int durationTicks) {
        entity.getPersistentData().m_128356_(blockKey(BLOCK_PREFIX, pos), gameTime(entity) + durationTicks);
    }

    public static void trackEntityTemporaryBlockWithExpiration(Entity entity, BlockPos pos, long expirationTime) {
        entity.getPersistentData().m_128356_(blockKey(BLOCK_PREFIX, pos), expirationTime);
    }

    public static Map<BlockPos, Long> getAllEntityTrackedBlocks(Entity entity, String prefix) {
        return readBlocks(entity.getPersistentData(), prefix);
    }

    /** Removes the entity's expired tracked blocks and returns their positions. */
    public static Set<BlockPos> clearExpiredEntityTrackedBlocks(Entity entity, String prefix) {
        long now = gameTime(entity);
        Set<BlockPos> expired = new HashSet<>();
        CompoundTag tag = entity.getPersistentData();
        for (Map.Entry<BlockPos, Long> entry : readBlocks(tag, prefix).entrySet()) {
            if (entry.getValue() <= now) {
                expired.add(entry.getKey());
                tag.m_128473_(blockKey(prefix, entry.getKey()));
            }
        }
        return expired;
    }

    public static void removeEntityKeysWithPrefix(Entity entity, String prefix) {
        removePrefixed(entity.getPersistentData(), prefix);
    }

    // ---- internals ---------------------------------------------------------------------------

    private static long gameTime(Entity entity) {
        return entity.f_19853_ != null ? entity.f_19853_.m_46467_() : entity.f_19797_;
    }

    private static void removePrefixed(CompoundTag tag, String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : tag.m_128431_()) {
            if (key.startsWith(prefix)) keys.add(key);
        }
        keys.forEach(tag::m_128473_);
    }

    private static Map<BlockPos, Long> readBlocks(CompoundTag tag, String prefix) {
        Map<BlockPos, Long> blocks = new LinkedHashMap<>();
        for (String key : new ArrayList<>(tag.m_128431_())) {
            if (!key.startsWith(prefix)) continue;
            String[] parts = key.substring(prefix.length()).split(",");
            if (parts.length != 3) continue;
            try {
                BlockPos pos = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                blocks.put(pos, tag.m_128454_(key));
            } catch (NumberFormatException e) {
                // not a block key
            }
        }
        return blocks;
    }
}
