/*
 * Client handler that scatters thirty particles around a given block position once a client level
 * is loaded.
 */
package net.eltario.familiarsminecraftpack.network.quest.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;

public class FamiliarMuleUnlockParticleClient {
    public static void handleOnClient(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        
        // Spawn unlock particles around the block
        for (int i = 0; i < 30; i++) {
            // X and Z offsets fall in [-1, 1) and Y in [0, 1.5), added to the block centre. So
            // particles land horizontally from 0.5 below to 1.5 above the block coordinate, and
            // vertically from 0.5 to 2.0 above it.
            double offsetX = (mc.f_91073_.f_46441_.nextDouble() - 0.5) * 2;
            double offsetY = mc.f_91073_.f_46441_.nextDouble() * 1.5;
            double offsetZ = (mc.f_91073_.f_46441_.nextDouble() - 0.5) * 2;
            mc.f_91073_.m_7106_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5 + offsetX, pos.m_123342_() + 0.5 + offsetY, pos.m_123343_() + 0.5 + offsetZ, 0, 0, 0);
        }
    }
}
