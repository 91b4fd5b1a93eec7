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
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. Host hook: {@code new ServerPlayer(level, name)} (UUID derived from the
 * name as for offline players); the chat and system messages it receives are kept in
 * {@link #receivedMessages()}, the boss bars shown to it in {@link #bossBars()}.
 */
public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private final List<Component> receivedMessages = new ArrayList<>();
    private BlockPos respawnPosition;
    final java.util.Set<ServerBossEvent> bossBars = new java.util.LinkedHashSet<>();

    public ServerPlayer(ServerLevel level, String name) {
        this(level, new GameProfile(
            UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    private ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection(), this);
    }

    /** Host hook: the chat and system messages this player received, in order. */
    public List<Component> receivedMessages() {
        return receivedMessages;
    }

    /** Host hook: the boss bars this player's screen shows. */
    public java.util.Collection<ServerBossEvent> bossBars() {
        return java.util.List.copyOf(bossBars);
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

    /**
     * Host hook: the player's thrown ender pearl lands at x, y, z: Forge's
     * EntityTeleportEvent.EnderPearl, then (unless cancelled) the player moves there and takes 5
     * fall damage. True when it teleported.
     */
    public boolean teleportByEnderPearl(double x, double y, double z) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityTeleportEvent.EnderPearl(this))) {
            return false;
        }
        m_6021_(x, y, z);
        m_6469_(net.minecraft.world.damagesource.DamageSource.f_19315_, 5.0F);
        return true;
    }
}
