// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells clients that an entity was added; in one JVM nothing is sent. */
public class ClientboundAddEntityPacket implements Packet<Object> {
    /**
     * Entity ignored, unlike Minecraft's.
     */
    public ClientboundAddEntityPacket(Entity entity) {
    }
}
