/*
 * Creates the mod's one Forge SimpleChannel and binds each packet class to an integer
 * discriminator plus its encode, decode and handle functions. register() must run once at setup,
 * before any of these packets is sent. The discriminators come only from call order, so client and
 * server must register the same classes in the same sequence.
 */
package net.eltario.minecraftfamiliarspack.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.ChargeSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.DashSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.FlapSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.LeapSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.LightSourceSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.StopChargeSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.VolatileVeilEffectPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.WolfJumpPacket;
import net.eltario.minecraftfamiliarspack.network.ability.ticking.WallClimbSyncPacket;
import net.eltario.minecraftfamiliarspack.network.quest.FamiliarMuleUnlockParticlePacket;

public class ModNetworking {
    /**
     * Both the client and server acceptance checks compare against this string, so a peer that
     * announces any other version is not accepted on this channel.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Named by the resource location minecraftfamiliarspack:network; the supplier advertises
     * PROTOCOL_VERSION and the two equals checks accept only an identical string.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("minecraftfamiliarspack", "network"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Post-increment hands out 0, 1, 2 and so on in call order: LeapSyncPacket gets 0 and
        // FamiliarMuleUnlockParticlePacket, the tenth call, gets 9. Inserting or reordering a call
        // shifts every later id, so new packets belong at the end.
        int id = 0;
        INSTANCE.registerMessage(id++, LeapSyncPacket.class,
                LeapSyncPacket::encode,
                LeapSyncPacket::decode,
                LeapSyncPacket::handle);
        INSTANCE.registerMessage(id++, FlapSyncPacket.class,
                FlapSyncPacket::encode,
                FlapSyncPacket::decode,
                FlapSyncPacket::handle);
        INSTANCE.registerMessage(id++, DashSyncPacket.class,
                DashSyncPacket::encode,
                DashSyncPacket::decode,
                DashSyncPacket::handle);
        INSTANCE.registerMessage(id++, LightSourceSyncPacket.class,
                LightSourceSyncPacket::encode,
                LightSourceSyncPacket::decode,
                LightSourceSyncPacket::handle);
        INSTANCE.registerMessage(id++, VolatileVeilEffectPacket.class,
                VolatileVeilEffectPacket::encode,
                VolatileVeilEffectPacket::decode,
                VolatileVeilEffectPacket::handle);
        INSTANCE.registerMessage(id++, WallClimbSyncPacket.class,
                WallClimbSyncPacket::encode,
                WallClimbSyncPacket::decode,
                WallClimbSyncPacket::handle);
        INSTANCE.registerMessage(id++, WolfJumpPacket.class,
                WolfJumpPacket::encode,
                WolfJumpPacket::decode,
                WolfJumpPacket::handle);
        INSTANCE.registerMessage(id++, ChargeSyncPacket.class,
                ChargeSyncPacket::encode,
                ChargeSyncPacket::decode,
                ChargeSyncPacket::handle);
        INSTANCE.registerMessage(id++, StopChargeSyncPacket.class,
                StopChargeSyncPacket::encode,
                StopChargeSyncPacket::decode,
                StopChargeSyncPacket::handle);
        // Same pattern as the calls above, only wrapped across lines; it receives the last id, 9.
        INSTANCE.registerMessage(
                id++,
                FamiliarMuleUnlockParticlePacket.class,
                FamiliarMuleUnlockParticlePacket::encode,
                FamiliarMuleUnlockParticlePacket::decode,
                FamiliarMuleUnlockParticlePacket::handle
        );
    }
}
