package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class ChargeSyncClient {
    /**
     * Sets the velocity of mc.f_91074_ from its m_20154_ vector scaled by strength, with the
     * vertical part capped at 0.3. With a y of 0.5 and strength 4, 0.5*4*0.3 = 0.6 is clamped to
     * 0.3, while negative values pass uncapped. Does nothing when mc.f_91074_ is null.
     */
    public static void handleOnClient(float strength) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            System.out.println("ChargeSyncClient: Applying charge with strength " + strength);
            Vec3 lookVec = mc.f_91074_.m_20154_();

            mc.f_91074_.m_20334_(
                    lookVec.f_82479_ * strength,
                    Math.min(0.3, lookVec.f_82480_ * strength * 0.3),
                    lookVec.f_82481_ * strength
            );
            mc.f_91074_.f_19812_ = true;
            mc.f_91074_.f_19864_ = true;
            Vec3 vel = mc.f_91074_.m_20184_();
            System.out.println("New velocity: " + vel.f_82479_ + ", " + vel.f_82480_ + ", " + vel.f_82481_);
        }
    }
}
