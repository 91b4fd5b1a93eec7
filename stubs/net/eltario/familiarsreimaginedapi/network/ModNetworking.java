// Stand-in for the familiars API (the mod that loads this one): the API's own channel, carrying FreezePlayerPacket and ParticleGroupPacket (registered when the class loads).
package net.eltario.familiarsreimaginedapi.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;

public class ModNetworking {
    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("familiarsreimaginedapi", "network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    static {
        int id = 0;
        INSTANCE.registerMessage(id++, FreezePlayerPacket.class, FreezePlayerPacket::encode, FreezePlayerPacket::decode, FreezePlayerPacket::handle);
        INSTANCE.registerMessage(id++, ParticleGroupPacket.class, ParticleGroupPacket::encode, ParticleGroupPacket::decode, ParticleGroupPacket::handle);
    }
}
