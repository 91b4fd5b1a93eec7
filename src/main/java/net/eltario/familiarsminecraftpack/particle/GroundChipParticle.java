package net.eltario.familiarsminecraftpack.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsreimaginedapi.particle.array.BaseGroupParticle;

@OnlyIn(Dist.CLIENT)
public class GroundChipParticle extends BaseGroupParticle {
    protected GroundChipParticle(ClientLevel clientLevel, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Speeds are passed through unscaled, unlike the bone and gunpowder particles, so the
        // spawner controls the initial burst.
        super(clientLevel, x, y, z, xSpeed, ySpeed, zSpeed);

        // Configure particle physics - gravity will pull them down
        this.f_107226_ = 0.15f; // More gravity for faster falling
        // Collision is enabled here so the falling chips come to rest on the ground.
        this.f_107219_ = true; // Enable collisions so they don't fall through floor
        this.f_172258_ = 0.7f; // Some air resistance

        // Configure particle appearance and behavior
        this.m_107257_(25); // Shorter lifetime
        // Only a fade-out is configured, so chips appear at full strength for their short 25-tick
        // life.
        this.setSize(0.8f); // Smaller particles

        // Setup very short fade out
        this.setFadeOut(true, 8);

        // Setup rotation for chips
        this.setRotation(true, 0.25f); // Faster rotation
    }
    @Override
    public ParticleRenderType m_7556_() {
        // This render type differs from the one used by the other particles in this package.
        return ParticleRenderType.f_107430_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider extends BaseProvider<GroundChipParticle> {
        public Provider(SpriteSet spriteSet) {
            super(spriteSet);
        }

        @Override
        protected GroundChipParticle createParticleInstance(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new GroundChipParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }
}
