/*
 * Declares five particle types in a Forge DeferredRegister, each a SimpleParticleType created by
 * its supplier. They become available only after register attaches that register to an event bus.
 */
package net.eltario.familiarsminecraftpack.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    /**
     * Every id below is placed under this namespace, e.g. "bone" becomes
     * familiarsminecraftpack:bone, so ids must not repeat within it.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "familiarsminecraftpack");

    // Custom Weather End Rod Particle
    public static final RegistryObject<SimpleParticleType> CUSTOM_WEATHER_END_ROD =
            PARTICLE_TYPES.register("custom_weather_end_rod", () -> new SimpleParticleType(false));

    // Bone Particle
    public static final RegistryObject<SimpleParticleType> BONE =
            PARTICLE_TYPES.register("bone", () -> new SimpleParticleType(false));

    // Gunpowder Particle
    public static final RegistryObject<SimpleParticleType> GUNPOWDER =
            PARTICLE_TYPES.register("gunpowder", () -> new SimpleParticleType(false));

    // Sanctuary Barrier Particle
    public static final RegistryObject<SimpleParticleType> SANCTUARY_BARRIER =
            PARTICLE_TYPES.register("sanctuary_barrier", () -> new SimpleParticleType(false));

    // Ground Chip Particle
    public static final RegistryObject<SimpleParticleType> GROUND_CHIP =
            PARTICLE_TYPES.register("ground_chip", () -> new SimpleParticleType(false));

    /**
     * Call this once with the mod event bus before registration runs; until then the
     * RegistryObject fields above hold no value.
     */
    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }
}
