package net.eltario.minecraftfamiliarspack.network.ability.hotkey.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side handling for FastDescent: adjusts local vertical velocity while airborne.
 * Does nothing once the player is on the ground or the effect is gone.
 */
public class FastDescentClient {
    public static void handleOnClient() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        if (mc.f_91074_.m_20096_()) return; // safety: do nothing when already on ground
        if (!mc.f_91074_.m_21023_(MobEffects.f_19591_)) return; // effect already gone: do nothing

        Vec3 motion = mc.f_91074_.m_20184_();
        if (mc.f_91066_.f_92090_.m_90857_()) {
            // Accelerate downward until terminal velocity
            double newY = Math.max(motion.f_82480_ - 0.15D, -1.2D);
            mc.f_91074_.m_20334_(motion.f_82479_, newY, motion.f_82481_);
            // Marks the velocity as changed so the new value is applied.
            mc.f_91074_.f_19812_ = true;
        } else if (motion.f_82480_ < -0.05D) {
            // Slow the fall down to near zero
            mc.f_91074_.m_20334_(motion.f_82479_, -0.05D, motion.f_82481_);
            // Without the key held, a fall faster than -0.05 is clamped to -0.05. Slower or upward
            // motion is left untouched.
            mc.f_91074_.f_19812_ = true;
        }
    }
}
