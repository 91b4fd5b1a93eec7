// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players logged in. Host hooks: {@link #login}, {@link #logout}, {@link #respawn}. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList() {
    }

    /** Host hook: adds the player to its level and posts Forge's PlayerLoggedInEvent. */
    public void login(ServerPlayer player) {
        if (player.m_146910_()) {
            player.m_146912_();
        }
        players.add(player);
        ServerLevel level = player.m_9236_();
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host hook: posts Forge's PlayerLoggedOutEvent, then takes the player out of its level. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    /**
     * Host hook: a dead player comes back (the same object here): full health, no effects, fed,
     * at its respawn position or the level's origin; then Forge's PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer player) {
        player.revive();
        // Falls back to the origin, where vanilla uses the level's shared spawn point.
        net.minecraft.core.BlockPos at = player.m_8961_() != null ? player.m_8961_() : net.minecraft.core.BlockPos.f_121853_;
        player.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        if (!player.m_9236_().allEntities().contains(player)) {
            player.m_9236_().m_7967_(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) {
            if (p.m_142081_().equals(id)) {
                return p;
            }
        }
        return null;
    }
}
