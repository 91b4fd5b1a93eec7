/*
 * Replaces the velocity of mc.f_91074_ with the exact x, y, z received, rather than adding to it,
 * then sets f_19812_; does nothing while mc.f_91074_ is null.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class DashSyncClient {
    public static void handleOnClient(double x, double y, double z) {
        net.minecraft.client.Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ != null) {
            // Get the velocity sent by the server

            Vec3 newVelocity = new Vec3(x, y, z);

            // Apply the new velocity
            mc.f_91074_.m_20256_(newVelocity);
            mc.f_91074_.f_19812_ = true;
            System.out.println("Player dashed on client side!");

        }
    }
}
