package net.eltario.familiarsminecraftpack.network.ability.hotkey;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.client.VolatileVeilEffectClient;

/**
 * Sent from the server to the client with the centre of a volatile veil burst; the client draws
 * the explosion, the expanding ring and the cracked blocks around it.
 */
public class VolatileVeilEffectPacket {
    /**
     * Sent as three doubles, 24 bytes, in x, y, z order. The getters below are how the client
     * handler reads them.
     */
    private final double x, y, z;

    public VolatileVeilEffectPacket(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(VolatileVeilEffectPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }

    public static VolatileVeilEffectPacket decode(FriendlyByteBuf buf) {
        return new VolatileVeilEffectPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Runs on the client's main thread, where the client level may be touched.
        context.enqueueWork(() -> VolatileVeilEffectClient.handleClientSide(this));
        // The packet is marked handled right away. The drawing runs later on the main thread.
        context.setPacketHandled(true);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
