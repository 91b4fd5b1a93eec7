// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /**
     * Only getType is declared, unlike Minecraft's interface.
     */
    ParticleType<?> m_6012_();
}
