// Stand-in for the familiars API (the mod that loads this one): tells the client to freeze (or release) its player during an ability sequence; on freezing, the client stops its player's motion.
package net.eltario.familiarsreimaginedapi.network.server.ability.function;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class FreezePlayerPacket {
    private final boolean freeze;

    public FreezePlayerPacket(boolean freeze) {
        this.freeze = freeze;
    }

    public static void encode(FreezePlayerPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.freeze ? 1 : 0);
    }

    public static FreezePlayerPacket decode(FriendlyByteBuf buf) {
        return new FreezePlayerPacket(buf.readInt() != 0);
    }

    public static void handle(FreezePlayerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Player local = Minecraft.m_91087_().f_91074_;
            if (msg.freeze && local != null) {
                local.m_20256_(Vec3.f_82478_);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
