/*
 * Keeps the current x and z velocity of mc.f_91074_ and sets only the vertical component to 0.3, a
 * smaller lift than the 1 used by LeapSyncClient; skipped when mc.f_91074_ is null.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;

public class FlapSyncClient {
    public static void handleOnClient() {
        net.minecraft.client.Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ != null) {
            // Get current horizontal movement (preserve forward/backward/strafe)
            double xVel = mc.f_91074_.m_20184_().f_82479_;
            double zVel = mc.f_91074_.m_20184_().f_82481_;

            // Apply upward velocity immediately
            mc.f_91074_.m_20334_(xVel, 0.3, zVel);
            mc.f_91074_.f_19812_ = true;

            System.out.println("Player leaped on client side!");
        }
    }
}
