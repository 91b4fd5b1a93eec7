package net.eltario.minecraftfamiliarspack.network.ability.general.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only for the client distribution, so the tick handler never runs on a dedicated
 * server.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack", value = Dist.CLIENT)
public class FreezePlayerClient {

    // Track freeze state for client-side movement blocking
    private static boolean playerFrozen = false;
    /**
     * Null whenever the player is not frozen; the tick handler only repositions while this holds a
     * value.
     */
    private static Vec3 frozenPosition = null;

    public static void handleOnClient(boolean freeze) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the request is dropped and the frozen flag keeps its previous
        // value.
        if (mc.f_91074_ == null) return;

        System.out.println("FreezePlayerClient: " + (freeze ? "freezing" : "unfreezing") + " player");

        // Set state for client-side movement blocking
        playerFrozen = freeze;

        if (freeze) {
            // Store current position when freezing
            frozenPosition = mc.f_91074_.m_20182_();

            // Zero out all movement immediately
            mc.f_91074_.m_20334_(0.0, 0.0, 0.0);

            // Mark player as on the ground
            mc.f_91074_.m_6853_(true);
        } else {
            // Clear frozen position when unfreezing
            frozenPosition = null;
            // Flag the velocity change so it gets applied
            mc.f_91074_.f_19812_ = true;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts only in the START phase, so the player is pinned before that tick's movement is
        // processed.
        if (event.phase != TickEvent.Phase.START) return;
        if (!playerFrozen || Minecraft.m_91087_().f_91074_ == null) return;

        Minecraft mc = Minecraft.m_91087_();

        // Continuously zero out movement while frozen
        if (frozenPosition != null) {
            // Set exact position to prevent any movement
            mc.f_91074_.m_6034_(frozenPosition.f_82479_, frozenPosition.f_82480_, frozenPosition.f_82481_);

            // Zero velocity and keep player on the ground
            mc.f_91074_.m_20334_(0.0, 0.0, 0.0);
            mc.f_91074_.m_6853_(true);
        }
    }
}
