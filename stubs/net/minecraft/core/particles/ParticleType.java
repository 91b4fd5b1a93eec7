// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> extends net.minecraftforge.registries.ForgeRegistryEntry<ParticleType<?>> {
    /**
     * overrideLimiter is ignored here; Minecraft stores it.
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}
