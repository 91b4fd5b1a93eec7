// Stand-in for Minecraft (net.minecraft): plain in-memory server player, one JVM.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. Host hook: {@code new ServerPlayer(level, name)} (UUID derived from the
 * name as for offline players); the chat and system messages it receives are kept in
 * {@link #receivedMessages()}.
 */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private final List<Component> receivedMessages = new ArrayList<>();
    private BlockPos respawnPosition;

    public ServerPlayer(ServerLevel level, String name) {
        this(level.m_142572_(), level, new GameProfile(
            UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, new Connection(), this);
    }

    /** Host hook: the chat and system messages this player received, in order. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        receivedMessages.add(message);
    }

    @Override
    public void m_6352_(Component message, UUID sender) {
        receivedMessages.add(message);
    }

    /** getLevel */
    public ServerLevel m_9236_() {
        return (ServerLevel) f_19853_;
    }

    @Override
    public ServerLevel m_183503_() {
        return (ServerLevel) f_19853_;
    }

    /** getRespawnPosition: null when no bed or anchor is set */
    public BlockPos m_8961_() {
        return respawnPosition;
    }
}
