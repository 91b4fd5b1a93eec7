package net.eltario.familiarsminecraftpack.particle.test;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsreimaginedapi.particle.array.BaseGroupParticle;

/**
 * Client-only particle for the custom weather test. Its fall, freeze and fade phases, drift, size,
 * color and lifetime are all set per member by CustomWeatherManager's particle group, so nothing is
 * configured here.
 */
@OnlyIn(Dist.CLIENT)
public class CustomWeatherEndRodParticle extends BaseGroupParticle {
    /**
     * The constructor is protected, so instances come only from the Provider below.
     */
    protected CustomWeatherEndRodParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    @Override
    public ParticleRenderType m_7556_() {
        // Translucent, so the long fade phase can lower the alpha
        return ParticleRenderType.f_107431_;
    }

    /**
     * One provider exists per registered sprite set. It builds each member of the particle group.
     */
    @OnlyIn(Dist.CLIENT)
    public static class Provider extends BaseProvider<CustomWeatherEndRodParticle> {
        public Provider(SpriteSet spriteSet) {
            super(spriteSet);
        }

        @Override
        protected CustomWeatherEndRodParticle createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new CustomWeatherEndRodParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
