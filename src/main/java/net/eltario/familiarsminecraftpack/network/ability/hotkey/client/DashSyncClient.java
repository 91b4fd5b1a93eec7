/*
 * Client handler that replaces the local player's motion with the vector the packet carries.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class DashSyncClient {
    public static void handleOnClient(double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            Vec3 newVelocity = new Vec3(x, y, z);
            // The current motion is discarded entirely, unlike the leap and flap handlers, which
            // keep the horizontal parts.
            mc.f_91074_.m_20256_(newVelocity);
            mc.f_91074_.f_19812_ = true;
        }
    }
}
