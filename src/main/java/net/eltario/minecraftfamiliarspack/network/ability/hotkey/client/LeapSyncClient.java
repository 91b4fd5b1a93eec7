/*
 * Works like the flap handler but with vertical velocity 1: the horizontal motion of mc.f_91074_
 * is read and written back unchanged, so sideways movement carries through the jump. Skipped when
 * mc.f_91074_ is null.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;

public class LeapSyncClient {
    public static void handleOnClient() {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ != null) {
            // Get current horizontal movement (preserve forward/backward/strafe)
            double xVel = mc.f_91074_.m_20184_().f_82479_;
            double zVel = mc.f_91074_.m_20184_().f_82481_;

            // Apply upward velocity immediately
            mc.f_91074_.m_20334_(xVel, 1, zVel);
            mc.f_91074_.f_19812_ = true;

            System.out.println("Player leaped on client side!");
        }
    }
}
