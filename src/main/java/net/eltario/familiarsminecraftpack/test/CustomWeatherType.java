/*
 * Enumerates custom weather kinds, each pairing a particle with tick counts for three phases:
 * fall, freeze and fade. The particle comes through a Supplier that is called on every getParticle
 * call, so registry-backed particles resolve only when they are used.
 */
package net.eltario.familiarsminecraftpack.test;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.eltario.familiarsminecraftpack.particle.ModParticles;

/**
 * Custom weather particle types
 */
public enum CustomWeatherType {
    /**
     * NONE has zero ticks in every phase, so its total lifetime is 0.
     */
    NONE(() -> ParticleTypes.f_123783_, 0, 0, 0),
    /**
     * Total lifetime is 100 + 100 + 2000 = 2200 ticks.
     */
    TIME_FALLING(() -> (ParticleOptions) ModParticles.CUSTOM_WEATHER_END_ROD.get(), 100, 100, 2000); // 5 sec fall, 5 sec freeze, 100 sec fade
    
    private final Supplier<ParticleOptions> particleSupplier;
    private final int fallTicks;
    private final int freezeTicks;
    private final int fadeTicks;
    
    CustomWeatherType(Supplier<ParticleOptions> particleSupplier, int fallTicks, int freezeTicks, int fadeTicks) {
        this.particleSupplier = particleSupplier;
        this.fallTicks = fallTicks;
        this.freezeTicks = freezeTicks;
        this.fadeTicks = fadeTicks;
    }
    
    public ParticleOptions getParticle() {
        return particleSupplier.get();
    }
    
    public int getFallTicks() {
        return fallTicks;
    }
    
    public int getFreezeTicks() {
        return freezeTicks;
    }
    
    public int getFadeTicks() {
        return fadeTicks;
    }
    
    /**
     * Get total particle lifetime (fall + freeze + fade)
     */
    public int getTotalLifetime() {
        // CustomWeatherManager uses this sum as both the group lifetime and each particle's
        // lifetime.
        return fallTicks + freezeTicks + fadeTicks;
    }
}
