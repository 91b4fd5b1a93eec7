// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network;

/** A connection to a player; in one JVM it only knows its listener. */
public class Connection {
    private PacketListener packetListener;

    public Connection() {
    }

    /** getPacketListener */
    public PacketListener m_129538_() {
        return packetListener;
    }

    /** setListener */
    public void m_129505_(PacketListener listener) {
        this.packetListener = listener;
    }
}
