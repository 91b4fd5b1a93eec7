/*
 * Client handler that launches the local player along its look direction, scaled by the received
 * strength, with the upward part capped.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class ChargeSyncClient {
    public static void handleOnClient(float strength) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            Vec3 lookVec = mc.f_91074_.m_20154_();
            // Example: look (0.6, 0.8, 0) with strength 2 gives (1.2, min(0.3, 0.48) = 0.3, 0). A
            // downward look is not capped, so y -0.5 gives -0.3.
            mc.f_91074_.m_20334_(
                lookVec.f_82479_ * strength,
                Math.min(0.3, lookVec.f_82480_ * strength * 0.3),
                lookVec.f_82481_ * strength
            );
            mc.f_91074_.f_19812_ = true;
            mc.f_91074_.f_19864_ = true;
            mc.f_91074_.m_20184_();
        }
    }
}
