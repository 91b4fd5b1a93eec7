/*
 * Client handler that sets the local player's vertical motion to 1.0 and leaves the horizontal
 * parts untouched.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;

public class LeapSyncClient {
    public static void handleOnClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            double xVel = mc.f_91074_.m_20184_().f_82479_;
            double zVel = mc.f_91074_.m_20184_().f_82481_;
            // Motion (0.4, -0.8, 0.1) becomes (0.4, 1.0, 0.1), because the old vertical value is
            // replaced, not added to.
            mc.f_91074_.m_20334_(xVel, 1.0, zVel);
            mc.f_91074_.f_19812_ = true;
        }
    }
}
