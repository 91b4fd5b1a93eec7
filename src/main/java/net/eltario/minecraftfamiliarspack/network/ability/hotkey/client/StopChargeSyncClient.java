/*
 * Cuts the horizontal velocity of mc.f_91074_ to a tenth, so 0.8 becomes 0.08, keeps the vertical
 * speed, and overrides the vertical part with -0.1 when m_20096_ returns false.
 */
package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class StopChargeSyncClient {
    public static void handleOnClient() {
        net.minecraft.client.Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ != null) {
            // Dampen velocity
            Vec3 motion = mc.f_91074_.m_20184_();
            mc.f_91074_.m_20334_(motion.f_82479_ * 0.1, motion.f_82480_, motion.f_82481_ * 0.1);

            // Ensure player doesn't stay airborne
            if (!mc.f_91074_.m_20096_()) {
                // Re-reads the velocity so the horizontal values already reduced above are kept.
                mc.f_91074_.m_20334_(mc.f_91074_.m_20184_().f_82479_, -0.1, mc.f_91074_.m_20184_().f_82481_);
            }

            mc.f_91074_.f_19812_ = true;
        }
    }
}
