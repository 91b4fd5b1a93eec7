// Stand-in for the familiars API (the mod that loads this one): ability cooldowns per player and key, counted in game ticks of the player's level.
package net.eltario.factory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class CooldownFactory {
    /** Player -> key -> game time at which the cooldown ends. */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    private static long now(Player player) {
        return player.f_19853_ != null ? player.f_19853_.m_46467_() : player.f_19797_;
    }

    public static synchronized void setCooldown(Player player, String key, int ticks) {
        COOLDOWNS.computeIfAbsent(player.m_142081_(), k -> new HashMap<>()).put(key, now(player) + ticks);
    }

    public static synchronized boolean isOnCooldown(Player player, String key) {
        return getRemainingCooldown(player, key) > 0;
    }

    /** Ticks left, 0 when not cooling down. */
    public static synchronized long getRemainingCooldown(Player player, String key) {
        Map<String, Long> map = COOLDOWNS.get(player.m_142081_());
        if (map == null) return 0;
        Long end = map.get(key);
        if (end == null) return 0;
        long left = end - now(player);
        if (left <= 0) {
            map.remove(key);
            return 0;
        }
        return left;
    }
}
