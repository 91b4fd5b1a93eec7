/*
 * Client handler that brakes the local player, cutting horizontal motion to a tenth and, when
 * m_20096_ reports false, forcing a slow downward motion.
 */
package net.eltario.familiarsminecraftpack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class StopChargeSyncClient {
    public static void handleOnClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            Vec3 motion = mc.f_91074_.m_20184_();
            mc.f_91074_.m_20334_(
                    motion.f_82479_ * 0.1,
                    motion.f_82480_,
                    motion.f_82481_ * 0.1
            );
            // The second call re-reads the already damped motion. So (2.0, 0.5, -1.0) first
            // becomes (0.2, 0.5, -0.1), then (0.2, -0.1, -0.1) when m_20096_ is false.
            if (!mc.f_91074_.m_20096_()) {
                mc.f_91074_.m_20334_(
                        mc.f_91074_.m_20184_().f_82479_,
                        -0.1,
                        mc.f_91074_.m_20184_().f_82481_
                );
            }
            mc.f_91074_.f_19812_ = true;
        }
    }
}
