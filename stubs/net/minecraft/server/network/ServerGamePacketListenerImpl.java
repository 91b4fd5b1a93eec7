// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's connection. */
public class ServerGamePacketListenerImpl implements PacketListener {
    /** connection */
    public final Connection f_9742_;
    /** player */
    public ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        connection.m_129505_(this);
    }

    /** getConnection */
    public Connection m_6198_() {
        return f_9742_;
    }

    /** teleport: moves the player and its rotation at once; the client sees the same player object */
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        // Only moves the player; vanilla also sends the client a position packet.
        f_9743_.m_7678_(x, y, z, yRot, xRot);
    }
}
