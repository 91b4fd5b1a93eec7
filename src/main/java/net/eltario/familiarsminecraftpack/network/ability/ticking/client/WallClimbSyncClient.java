package net.eltario.familiarsminecraftpack.network.ability.ticking.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class WallClimbSyncClient {
    public static void handleOnClient(double verticalVelocity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Get current motion
            Vec3 currentMotion = mc.f_91074_.m_20184_();

            // Read player input and view direction
            boolean isForwardPressed = mc.f_91066_.f_92085_.m_90857_();
            // Per the comments here, negative pitch means looking up. Within 30 degrees of level,
            // neither flag is set.
            boolean isLookingUp = mc.f_91074_.m_146909_() < -30; // Looking up
            boolean isLookingDown = mc.f_91074_.m_146909_() > 30; // Looking down
            boolean isCrouching = mc.f_91074_.m_6144_();

            // Dynamic climbing velocity based on player input
            double finalVerticalVelocity = verticalVelocity;
            // Later checks override earlier ones, so crouching beats looking down, which beats
            // climbing up.
            if (isForwardPressed || isLookingUp) {
                // Climb up
                finalVerticalVelocity = Math.max(0.3, verticalVelocity);
            }
            if (isLookingDown) {
                // Slide down
                finalVerticalVelocity = -0.3;
            }
            if (isCrouching) {
                // Stop vertical movement
                finalVerticalVelocity = 0;
            }

            // Apply wall climbing velocity
            mc.f_91074_.m_20334_(
                currentMotion.f_82479_, 
                finalVerticalVelocity, 
                currentMotion.f_82481_
            );
            mc.f_91074_.f_19812_ = true;
            // Reset fall distance to prevent fall damage
            mc.f_91074_.f_19789_ = 0;
        }
    }
}
